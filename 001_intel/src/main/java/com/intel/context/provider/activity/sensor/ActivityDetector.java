/*
 * Feeds accelerometer readings into activity recognition and reports each recognized activity by
 * name. onSensorChanged hands each accelerometer sample to a PeriodicSampler, whose callback
 * passes samples on to the ActivityRecognizer. The recognizer calls onActivity back, which maps
 * the numeric event type to a name and gives it to the ActivityReporter. After stop, the sampler
 * is gone and later readings are dropped.
 */
package com.intel.context.provider.activity.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.intel.activity.recognition.ActivityEvent;
import com.intel.activity.recognition.engine.ActivityListener;
import com.intel.activity.recognition.ActivityRecognizer;
import com.intel.context.provider.activity.recognition.publisher.ActivityReporter;
import com.intel.context.provider.sensor.sampling.PeriodicSampler;
import com.intel.context.provider.sensor.sampling.SampleListener;
import com.intel.context.exception.ContextProviderException;

public final class ActivityDetector implements SensorEventListener, ActivityListener {

    private Context context;

    private PeriodicSampler motionFilter = null;

    private ActivityRecognizer motionAnalyzer = null;

    private ActivityReporter listener = null;

    /**
     * Indexed by ActivityEvent.type: type 2 reports biking and type 5 reports random, while values
     * outside 0 to 5 are ignored in onActivity.
     */
    private static final String[] ACTIVITY_NAMES = {
        "sedentary", "walking", "biking", "running", "incar", "random",
    };

    public ActivityDetector(
            Context context, ActivityReporter listener)
            throws ContextProviderException {
        this.context = context;
        // Only a null context is rejected; a null listener is accepted here.
        if (this.context == null) {
            throw new ContextProviderException(
                    "Unable to instantiate ActivityDetector with null parameters");
        }

        this.motionAnalyzer = new ActivityRecognizer(this);

        this.listener = listener;

        // The sampler is built last, and its callback reads motionAnalyzer, which is already set
        // by this point.
        this.motionFilter =
                new PeriodicSampler(100, new SampleListener() {
            @Override
            public void onSample(float x, float y, float z) {
                motionAnalyzer.addSample(x, y, z);
            }
        });
    }

    public void stop() {
        if (motionFilter != null) {
            motionFilter.stop();
            motionFilter = null;
        }
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        stop();
    }


    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        Sensor mySensor = sensorEvent.sensor;
        // Readings from other sensor types are ignored; values 0 to 2 are the accelerometer's x, y
        // and z axes.
        if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER){
            float x = sensorEvent.values[0];
            float y = sensorEvent.values[1];
            float z = sensorEvent.values[2];
            // After stop the sampler is null, so late sensor callbacks are dropped instead of
            // failing.
            if(this.motionFilter != null) {
                this.motionFilter.setValues(x, y, z);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        // intentionally left blank
    }

    @Override
    public void onActivity(ActivityEvent event) {
        if ((event.type >= 0) && (event.type < ACTIVITY_NAMES.length)) {
            this.listener.report(ACTIVITY_NAMES[event.type]);
        }
    }
}
