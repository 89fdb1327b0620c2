/*
 * Gets recognized activities from an ActivityDataLooper and forwards each activity name to an
 * ActivityPublisher. start validates the settings, creates the looper and the publisher, then
 * starts the looper with the callback. Any failure at that point closes the publisher and is
 * rethrown as ContextProviderException. The callback parses each JSON message and reports every
 * entry in its value array, and stop stops the looper and closes the publisher.
 */
package com.intel.context.provider.activity.sensor;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.aware.csp.datalooper.ActivityDataLooper;
import com.intel.aware.csp.datalooper.DataLooper;
import com.intel.context.provider.ContextProvider;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.activity.ActivitySettings;
import com.intel.context.provider.activity.recognition.publisher.ActivityPublisher;
import com.intel.context.provider.activity.recognition.publisher.ActivityReporter;
import com.intel.context.exception.ContextProviderException;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DataLooperActivityProvider implements ContextProvider {

    private DataLooper looper;

    private ActivityReporter listener;

    @Override
    public final void start(Context context, IProviderPublisher publisher, Bundle settings)
            throws ContextProviderException {

        // Settings are validated before anything is created, so invalid settings throw without
        // opening a publisher.
        ActivitySettings configuration = new ActivitySettings(settings);

        this.looper = new ActivityDataLooper();
        this.listener = new ActivityPublisher(
                context, configuration, publisher);

        try {
            this.looper.start(context, callback, "{ }");
        } catch (Throwable ex) {
            Log.e("ActivityRecognition", "Error starting ActivityRecognition provider x86."
                    + " Maybe the provider is not present in this device.");
            this.listener.close();
            this.listener = null;
            throw new ContextProviderException();
        }
    }

    @Override
    public final void stop() {
        try {

            // A failure to stop the looper is only logged, so the publisher below is still closed.
            this.looper.stop();

        } catch (Exception ex) {
            Log.e("ActivityRecognition", "Error stopping ActivityRecognition:", ex);
        }
        if (this.listener != null) {
            this.listener.close();
            this.listener = null;
        }
    }

    private DataLooper.Callback callback = new DataLooper.Callback() {

        @Override
        public void onData(String data) throws Exception {

            Log.i("ActivityRecognition", "data: " + data);

            // Expects an object whose value array holds objects with an activity string, such as
            // {"value":[{"activity":"walking"}]}, which reports walking once; a malformed message
            // throws out of onData.
            JSONObject json = new JSONObject(data);
            JSONArray activities = json.getJSONArray("value");

            for (int i = 0; i < activities.length(); i++) {
                json = activities.getJSONObject(i);
                listener.report(json.getString("activity"));
            }
        }

        @Override
        public void onError(String data) throws Exception {
            // The message text is read from the error field and only logged.
            JSONObject json = new JSONObject(data);
            Log.e("ActivityRecognition", "Error in Data Looper for ActivityRecognition:"
                    + json.getString("error"));
        }
    };
}
