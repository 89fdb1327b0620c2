/*
 * Gets step counts from a PedometerDataLooper instead of raw sensor events. start validates the
 * mode, turns it into a small JSON configuration string and starts the looper with a callback.
 * Each data event is parsed as JSON, and the "steps" number inside "value" is passed with the
 * current time to a StepStateFactory, whose result is published. Publisher and factory are
 * assigned before the looper starts because the callback reads both.
 */
package com.intel.context.provider.pedometer.sensor;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.aware.csp.datalooper.DataLooper;
import com.intel.aware.csp.datalooper.PedometerDataLooper;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.pedometer.ModeSettings;
import com.intel.context.provider.impl.pedometer.steps.StepStateFactory;
import com.intel.context.exception.ContextProviderException;

import java.util.Date;

import org.json.JSONObject;

/**
 * Provider to return step counter using Data Looper.
 */
public final class DataLooperPedometerProvider implements IStateProvider
{

    private DataLooper dataLooper;

    private IProviderPublisher publisher;

    private StepStateFactory stateFactory;

    /**
     * Default constructor.
     */
    public DataLooperPedometerProvider()
    {
    }

    /**
     * Callback to receive datalooper events.
     */
    private DataLooper.Callback callback = new DataLooper.Callback() {

        // Expects a payload such as {"value":{"steps":42}}; a missing field makes the JSONObject
        // getter throw, and the exception leaves this method as declared.
        @Override
        public final void onData(final String data) throws Exception
        {
            final JSONObject jsonData = new JSONObject(data);

            final JSONObject dataValue = jsonData.getJSONObject("value");

            publisher.updateState(
                stateFactory.update(new Date(),
                                    dataValue.getInt("steps")));
        }

        @Override
        public final void onError(final String err) throws Exception
        {
            // The error payload is itself JSON carrying an "error" string.
            final JSONObject jsonError = new JSONObject(err);
            Log.e("PedometerProvider", "Error in Data Looper for Pedometer:" +
                                       jsonError.getString("error"));
        }
    };

    @Override
    public final void start(final Context context,
                            final IProviderPublisher publisher,
                            final Bundle settings) throws ContextProviderException
    {
        // Built first, so invalid settings raise IllegalArgumentException before any looper
        // exists; FallbackProvider then reports the error without trying its fallback.
        final ModeSettings ms = new ModeSettings(settings);

        dataLooper = new PedometerDataLooper();
        this.publisher = publisher;
        stateFactory = new StepStateFactory();

        // Any Throwable from starting the looper, errors included, becomes a message-less
        // ContextProviderException, which is what makes FallbackProvider switch to the sensor
        // provider.
        try {
            dataLooper.start(
                context,
                callback,
                "{ " + convertSettings(ms.getMode()) + "}");
        }
        catch (final Throwable e) {
            Log.e("PedometerProvider", "Error starting Pedometer provider x86. Maybe the " +
                                       "provider is not present in this device.");
            throw new ContextProviderException();
        }
    }

    /**
     * Stop the provider.
     */
    @Override
    public final void stop()
    {
        try {
            dataLooper.stop();
        }
        catch (final Exception e) {
            Log.e("PedometerProvider", "Error stopping Pedometer:", e);
        }
        publisher = null;
    }

    /**
     * Maps the mode to the looper's "mode" and "logN" fields. For example, "fast" gives "mode":0,
     * "logN":3, which start wraps as { "mode":0, "logN":3}. Only instant uses mode 1, and any
     * unmatched string gets slow's logN 7. The mode is never null here because ModeSettings always
     * defaults it.
     */
    private String convertSettings(final String mode)
    {
        String s1;
        String s2;

        if (mode.equals("instant")) {
            s1 = "\"mode\":1";
            s2 = "\"logN\":0";
        }
        else if (mode.equals("fast")) {
            s1 = "\"mode\":0";
            s2 = "\"logN\":3";
        }
        else if (mode.equals("regular")) {
            s1 = "\"mode\":0";
            s2 = "\"logN\":5";
        }
        else {
            s1 = "\"mode\":0";
            s2 = "\"logN\":7";
        }

        return s1 + ", " + s2;
    }
}
