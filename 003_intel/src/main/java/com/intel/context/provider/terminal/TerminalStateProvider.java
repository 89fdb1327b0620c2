/*
 * Gets face and orientation from a TerminalDataLooper instead of computing them, and publishes
 * each reading as a TerminalContext. The callback built in the constructor parses each JSON
 * message, maps its strings to enums and passes the result to the publisher that start stored.
 * start creates the looper and turns any failure into a ContextProviderException. stop stops the
 * looper and clears the publisher.
 */
package com.intel.context.provider.terminal;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.aware.csp.datalooper.DataLooper;
import com.intel.aware.csp.datalooper.TerminalDataLooper;
import com.intel.context.item.TerminalContext;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.exception.ContextProviderException;

import java.util.Locale;

import org.json.JSONObject;

public final class TerminalStateProvider implements IStateProvider
{
    private DataLooper dataLooper;
    private IProviderPublisher publisher;
    private DataLooper.Callback callback;

    public TerminalStateProvider() {
        // onData expects a JSON object with a value object that holds orient and face strings;
        // onError expects an error string. A message that fails to parse makes the callback throw.
        this.callback = new DataLooper.Callback() {
            @Override
            public final void onData(final String message) throws Exception {
                final JSONObject jsonObj = new JSONObject(message);
                final JSONObject values = jsonObj.getJSONObject("value");
                final String orientation = values.getString("orient");
                final String face = values.getString("face");
                final TerminalContext terminalContext = toTerminalContext(orientation, face);
                TerminalStateProvider.this.publisher.updateState(terminalContext);
            }
            
            @Override
            public final void onError(final String message) throws Exception {
                final JSONObject jsonObj = new JSONObject(message);
                Log.e("TerminalContextProvider", "Error in Data Looper for Terminal Context: " + jsonObj.getString("error"));
            }
        };
    }
    
    /**
     * Upper-casing with Locale.US keeps the conversion independent of the device language, so
     * portrait_up maps to PORTRAIT_UP. A string that names no constant yields the UNKNOWN value
     * for that field instead of failing.
     */
    private static TerminalContext toTerminalContext(final String orientation, final String face) {
        TerminalContext.Orientation orientationEnum;
        try {
            orientationEnum = TerminalContext.Orientation.valueOf(orientation.toUpperCase(Locale.US));
        }
        catch (IllegalArgumentException e) {
            orientationEnum = TerminalContext.Orientation.ORIENTATION_UNKNOWN;
        }
        TerminalContext.Face faceEnum;
        try {
            faceEnum = TerminalContext.Face.valueOf(face.toUpperCase(Locale.US));
        }
        catch (IllegalArgumentException e2) {
            faceEnum = TerminalContext.Face.FACE_UNKNOWN;
        }
        final TerminalContext terminalContext = new TerminalContext();
        terminalContext.setFace(faceEnum);
        terminalContext.setOrientation(orientationEnum);
        return terminalContext;
    }
    
    @Override
    public final void start(final Context context, final IProviderPublisher publisher, final Bundle configuration) throws ContextProviderException {
        this.dataLooper = new TerminalDataLooper();
        this.publisher = publisher;
        try {
            // Any Throwable, errors included, is caught here. The caller only sees a
            // ContextProviderException, with no cause attached.
            this.dataLooper.start(context, this.callback, null);
        }
        catch (Throwable t) {
            Log.e("TerminalContextProvider", "Error starting Terminal Context provider x86. Maybe the provider is not present in this device.");
            throw new ContextProviderException();
        }
    }
    
    @Override
    public final void stop() {
        try {
            this.dataLooper.stop();
        }
        catch (Exception ex) {
            Log.e("TerminalContextProvider", "Error stopping Terminal Context: ", ex);
        }
        // The publisher is cleared even when stopping the looper failed.
        this.publisher = null;
    }
}
