/*
 * Starts activity recognition through ActivityLooperProvider. If that fails with
 * ContextProviderException or a missing class, it falls back to ActivitySensorProvider with the
 * same context, publisher and settings. The provider that was started last is kept in delegate, so
 * stop() can forward to it.
 */
package com.intel.context.provider.activity.recognition2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.activity.recognition.ActivityLooperProvider;
import com.intel.context.provider.activity.recognition.ActivitySensorProvider;
import com.intel.context.exception.ContextProviderException;

public final class FallbackActivityProvider implements IStateProvider {

    /**
     * Set by start() to the provider being started, and reset to null by a successful stop().
     */
    private IStateProvider delegate = null;

    static {
        String[] activityNames = {
                "none", "biking", "walking", "running", "incar", "intrain", "random", "sedentary"
        };
    }

    @Override
    public final void start(Context context, IProviderPublisher provider,
            Bundle settings) throws ContextProviderException {

        try {
            try {

                Log.i("ActivityRecognition", "Starting main provider");
                delegate = new ActivityLooperProvider();
                delegate.start(context, provider, settings);

            } catch (NoClassDefFoundError e) {
                Log.w("ActivityRecognition",
                        "Main Provider - NoClassDefFoundError: " + e.getMessage());
                // Converting the missing-class error lets the outer catch treat it like any other
                // main-provider failure and try the fallback.
                throw new ContextProviderException(e.getMessage());
            } catch (ContextProviderException e) {
                Log.w("ActivityRecognition",
                        "Main Provider - ContextProviderException: "
                                + e.getMessage());
                // Rethrown so that the outer ContextProviderException catch runs the fallback.
                throw e;
            }
        } catch (ContextProviderException e) {
            try {

                // fall back to sensor activity recognition
                Log.i("ActivityRecognition", "Starting alternative provider");
                delegate = new ActivitySensorProvider();
                delegate.start(context, provider, settings);

            } catch (UnsatisfiedLinkError fe) {
                Log.w("ActivityRecognition",
                        "Alternative Provider - UnsatisfiedLinkError: "
                                + fe.getMessage());
                throw new ContextProviderException(fe.getMessage());
            } catch (ContextProviderException ce) {
                Log.w("ActivityRecognition",
                        "Alternative Provider - ContextProviderException: "
                                + ce.getMessage());
                throw ce;
            }
        } catch (IllegalArgumentException e) {
            throw new ContextProviderException(e.getMessage());
        }
    }

    @Override
    public final void stop() {
        try {
            Log.i("ActivityRecognition", "Stoping provider");
            delegate.stop();
            delegate = null;
        } catch (Exception fe) {
            Log.e("ActivityRecognition",
                    "General Exception Stopping provider: " + fe.getClass().getSimpleName());
        }
    }

}
