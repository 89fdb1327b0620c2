/*
 * Feeds the device's default accelerometer into an ActivityDetector, whose results go to an
 * ActivityStateTracker that publishes them. start creates the tracker, then the detector, then
 * registers the detector with the sensor. When no accelerometer exists, it tears both objects down
 * and throws ContextProviderException. stop undoes the registration and stops both objects.
 */
package com.intel.context.provider.activity.recognition;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.activity.state.ActivityStateListener;
import com.intel.context.provider.activity.state.ActivityStateTracker;
import com.intel.context.provider.activity.recognition2.ActivitySettings;
import com.intel.context.exception.ContextProviderException;

/**
 * Detect when the device's sensor indicate that the user is sedentary, walking, running or biking.
 */
public final class ActivitySensorProvider implements IStateProvider {

    private SensorManager sensorManager;
    private ActivityDetector detector;
    private ActivityStateListener stateTracker = null;

    /**
     *  Start the Activity Context Provider.
     */
    @Override
	public void start(Context context, IProviderPublisher publisher, Bundle settingsBundle)
            throws ContextProviderException {
        // Set up all the necessary objects
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Read settings
        ActivitySettings activitySettings = new ActivitySettings(settingsBundle);
        stateTracker = new ActivityStateTracker(context, activitySettings, publisher);
        // The detector receives the tracker as its listener, so every activity name it classifies
        // flows into the tracker's timing or instant publishing.
        detector = new ActivityDetector(context, stateTracker);
        // Enable listening
        Sensor sensor;
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // The fastest sensor rate is requested, and every delivered event is passed on to the
            // detector's sampler.
            sensorManager.registerListener(detector, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        } else {
            // Without a sensor, the detector and the tracker's timer are released before throwing.
            // Both fields are left null, so a later stop does nothing.
            detector.stop();
            detector = null;
            stateTracker.stop();
            stateTracker = null;
            throw new ContextProviderException("The device does not have the necessary sensors to enable this provider");
        }
    }

    /**
     * Stop the Activity Context Provider.
     */
    @Override
	public void stop() {
        if (detector != null) {
            // Unregistering first stops new sensor events from reaching the detector before its
            // sampler is released.
            sensorManager.unregisterListener(detector);
            detector.stop();
            detector = null;
        }
        if (stateTracker != null) {
            stateTracker.stop();
            stateTracker = null;
        }
    }
}
