/*
 * Runs activity recognition through an ActivityDataLooper and feeds its results into an
 * ActivityStateTracker, which does the publishing. start builds the tracker before starting the
 * looper, because the looper's callback hands every reported activity to that tracker. stop shuts
 * down the looper first and then the tracker.
 */
package com.intel.context.provider.activity.recognition;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.aware.csp.datalooper.ActivityDataLooper;
import com.intel.aware.csp.datalooper.DataLooper;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.activity.state.ActivityStateListener;
import com.intel.context.provider.activity.state.ActivityStateTracker;
import com.intel.context.provider.activity.recognition2.ActivitySettings;
import com.intel.context.exception.ContextProviderException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Compute on the device whether the user is sedentary, walking, running or biking. 
 */
public final class ActivityLooperProvider implements IStateProvider {
    private DataLooper looper;
    private ActivityStateListener stateTracker;
    /**
     * Each data message is parsed as a JSON object whose "value" array holds objects with an
     * "activity" string, for example {"value":[{"activity":"walking"}]}. Entries are forwarded in
     * array order. A missing key or malformed JSON makes org.json throw a JSONException out of
     * onData.
     */
    private DataLooper.Callback callback = new DataLooper.Callback() {
        @Override
        public void onData(String data) throws Exception {
            Log.i("ActivityRecognition", "data: " + data);
            JSONObject dataObject = new JSONObject(data);
            JSONArray dataArray = dataObject.getJSONArray("value");
            for (int i = 0; i < dataArray.length(); i ++) {
                JSONObject object = dataArray.getJSONObject(i);
                String activity = object.getString("activity");
                stateTracker.onActivity(activity);
            }
        }

        @Override
        public void onError(String data) throws Exception {
            JSONObject dataObject = new JSONObject(data);
            String error = dataObject.getString("error");
            Log.e("ActivityRecognition", "Error in Data Looper for ActivityRecognition:" + error);
        }

    };

    @Override
    public void start(Context context, IProviderPublisher publisher, Bundle settingsBundle) throws ContextProviderException {
        // Read settings
        ActivitySettings activitySettings = new ActivitySettings(settingsBundle);

        looper = new ActivityDataLooper();

        stateTracker = new ActivityStateTracker(context, activitySettings, publisher);

        // Any Throwable from starting the looper becomes a ContextProviderException. Before it is
        // thrown, the tracker is stopped and cleared so the timer it may have started does not
        // keep running for a provider that never started.
        try {
            looper.start(context, callback, "{ }" /*settings*/);
        } catch (Throwable t) {
            Log.e("ActivityRecognition", "Error starting ActivityRecognition provider x86. Maybe the provider is not present in this device.");
            stateTracker.stop();
            stateTracker = null;
            throw new ContextProviderException();
        }
    }

    @Override
    public void stop() {
        // A failure while stopping the looper is only logged and does not prevent the tracker from
        // being stopped.
        try {
            looper.stop();
        } catch (Exception e) {
            Log.e("ActivityRecognition", "Error stopping ActivityRecognition:", e);
        }
        // The null check covers a failed start, where the tracker was already stopped and cleared.
        if (stateTracker != null) {
            stateTracker.stop();
            stateTracker = null;
        }
    }
}
