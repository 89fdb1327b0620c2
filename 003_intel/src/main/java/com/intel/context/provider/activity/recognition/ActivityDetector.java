/*
 * Turns raw accelerometer readings into named activity reports. Readings arrive through
 * onSensorChanged once this object is registered as a sensor listener. They pass to the
 * AccelerometerSampler, whose onSample callback feeds the ActivityClassifier. The classifier
 * reports back through reportActivity, which maps its index to a name and hands that name to the
 * ActivityStateListener. After stop detaches the sampler, incoming readings are dropped.
 */
package com.intel.context.provider.activity.recognition;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.intel.sensing.activity.classifier.ActivityClassifier;
import com.intel.sensing.activity.classifier.ActivityListener;
import com.intel.sensing.activity.classifier.ActivityResult;
import com.intel.context.provider.sensor.sampling.AccelerometerSampler;
import com.intel.context.provider.sensor.sampling.SampleListener;
import com.intel.context.provider.activity.state.ActivityStateListener;
import com.intel.context.exception.ContextProviderException;

/**
 * This class provides access to an accelerometer, and if it is available, runs
 * a classifier to output the user's current activity (e.g., Sedentary,
 * Walking, Biking, or Running).
 *
 */
public final class ActivityDetector implements SensorEventListener, ActivityListener {

    /**
     * Indexed by the classifier's activityIndex, so the order matters: index 0 is "sedentary" and
     * 5 is "random". These strings are what the state listener matches on.
     */
    private static final String[] ACTIVITY_NAMES = {
        "sedentary", "walking", "biking", "running", "incar", "random"
    };

    private ActivityClassifier classifier = null;
    private ActivityStateListener stateListener;
    private Context context;
    private AccelerometerSampler sampler = null;

    /**
     * Constructor.
     * @param c The Android context
     * @param l an ActivityStateListener
     * @throws ContextProviderException If required resources are not available
     */
    public ActivityDetector(Context c, ActivityStateListener l) throws ContextProviderException {
        context = c;
        if (context == null) {
            throw new ContextProviderException("Unable to instantiate ActivityDetector with null parameters");
        }
        // Passing this makes reportActivity the destination for every classification result.
        classifier = new ActivityClassifier(this);
        stateListener = l;
        sampler = new AccelerometerSampler(100, new SampleListener() {
            @Override
			public void onSample(float x, float y, float z) {
                classifier.addSample(x, y, z);
            }
        });
    }

    public void stop() {
        if (sampler != null) {
            sampler.stop();
            // Nulling the sampler makes later calls to stop do nothing and makes onSensorChanged
            // ignore further readings.
            sampler = null;
        }
    }

    @Override
	protected void finalize() throws Throwable {
        super.finalize();
        stop();
    }

    // from SensorEventListener
    @Override
	public void onSensorChanged(SensorEvent event) {
        // Only accelerometer events are used, and values 0 to 2 are read as the x, y and z axes.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            if (sampler != null) {
                sampler.addSample(x, y, z);
            }
        }
    }

    // from SensorEventListener
    @Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // nothing
    }

    // from ActivityListener
    @Override
	public void reportActivity(ActivityResult result) {
        // An index outside ACTIVITY_NAMES, such as -1 or 6, is dropped without notifying the
        // listener.
        if (result.activityIndex >= 0 && result.activityIndex < ACTIVITY_NAMES.length) {
            stateListener.onActivity(ACTIVITY_NAMES[result.activityIndex]);
        }
    }

}
