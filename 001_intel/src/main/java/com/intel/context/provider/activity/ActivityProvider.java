/*
 * Starts activity recognition by first trying the data-looper-backed provider and, if its start
 * throws a ContextProviderException or hits a missing class, falling back to the
 * accelerometer-based provider. Whichever provider was tried last is kept in delegate, so stop can
 * reach it. If the fallback also fails, the caller receives a ContextProviderException. start has
 * to complete before stop does useful work, since stop calls through delegate.
 */
package com.intel.context.provider.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.provider.ContextProvider;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.activity.sensor.DataLooperActivityProvider;
import com.intel.context.provider.activity.sensor.SensorActivityProvider;
import com.intel.context.exception.ContextProviderException;

public final class ActivityProvider implements ContextProvider {

    /**
     * Holds the provider tried last, even if its start threw; stop clears it only when stopping
     * succeeds.
     */
    private ContextProvider delegate = null;

    private static final String[] ACTIVITY_NAMES = {
      "none", "biking", "walking", "running", "incar", "intrain", "random", "sedentary"
    };

    @Override
    public void start(
            Context context, IProviderPublisher publisher, Bundle settings)
            throws ContextProviderException {
        try {
            // tries our main activityprovider
            try {
                Log.i("ActivityRecognition", "Starting main provider");
                delegate = new DataLooperActivityProvider();
                delegate.start(context, publisher, settings);
            } catch (NoClassDefFoundError ex) {
                // the last path is to fallback to sensor-based activity recognition
                Log.w("ActivityRecognition", "Main Provider - NoClassDefFoundError: "
                        + ex.getMessage());
                // Turning the error into a ContextProviderException is what sends a missing-class
                // failure to the outer catch, and so to the fallback provider.
                throw new ContextProviderException(ex.getMessage());

            } catch (ContextProviderException ex) {
                Log.w("ActivityRecognition", "Main Provider - ContextProviderException: "
                        + ex.getMessage());
                throw ex;
            }

        } catch (ContextProviderException ex) {

            try {
                Log.i("ActivityRecognition", "Starting alternative provider");
                delegate = new SensorActivityProvider();
                delegate.start(context, publisher, settings);

            } catch (UnsatisfiedLinkError ex2) {

                Log.w("ActivityRecognition", "Alternative Provider - UnsatisfiedLinkError: "
                        + ex2.getMessage());
                // A native-library link failure in the fallback is turned into a
                // ContextProviderException, so the caller sees one exception type for each failure
                // path.
                throw new ContextProviderException(ex2.getMessage());

            } catch (ContextProviderException ex2) {
                // device will not support the activity provider, at all

                Log.w("ActivityRecognition", "Alternative Provider - ContextProviderException: "
                        + ex2.getMessage());
                throw ex2;
            }

        } catch (IllegalArgumentException ex) {
            // device will not support the activity provider, at all
            throw new ContextProviderException(ex.getMessage());
        }
    }

    @Override
    public void stop() {
        try {
            Log.i("ActivityRecognition", "Stoping provider");
            // If start never ran, delegate is null and the resulting exception is logged by class
            // name and swallowed, like any other failure here.
            delegate.stop();
            delegate = null;

        } catch (Exception ex) {

            Log.e("ActivityRecognition", "General Exception Stopping provider: "
                    +ex.getClass().getSimpleName());
        }
    }
}
