/*
 * Provides activity recognition from the device accelerometer. start validates settings, opens an
 * ActivityPublisher, builds an ActivityDetector that reports to it, and registers the detector for
 * accelerometer events at the fastest rate. stop unregisters and stops the detector and closes the
 * publisher, with each step guarded by a null check, so a repeated call does nothing more.
 */
package com.intel.context.provider.activity.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.intel.context.provider.ContextProvider;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.activity.ActivitySettings;
import com.intel.context.provider.activity.recognition.publisher.ActivityPublisher;
import com.intel.context.provider.activity.recognition.publisher.ActivityReporter;
import com.intel.context.exception.ContextProviderException;

public final class SensorActivityProvider implements ContextProvider {

    private SensorManager sensorManager;

    private ActivityDetector detector;

    private ActivityReporter listener = null;

    @Override
    public void start(Context context, IProviderPublisher publisher, Bundle settings)
            throws ContextProviderException {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Settings are parsed before the publisher is opened, so invalid settings leave nothing to
        // close.
        ActivitySettings configuration = new ActivitySettings(settings);

        this.listener = new ActivityPublisher(
                context, configuration, publisher);

        detector = new ActivityDetector(context, listener);

        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer, the detector and publisher created so far are stopped and
        // closed before throwing, so a failed start leaves neither open.
        if (accelerometer != null) {
            sensorManager.registerListener(detector, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        } else {
            detector.stop();
            detector = null;
            this.listener.close();
            this.listener = null;
            throw new ContextProviderException("The device does not have" +
                    " the necessary sensors to enable this provider");
        }
    }

    @Override
    public void stop(){
        if (detector != null) {
            // Unregistering first ends sensor callbacks to the detector; the detector's own stop
            // then ends its sampler.
            sensorManager.unregisterListener(detector);
            detector.stop();
            detector = null;
        }
        if (this.listener != null) {
            this.listener.close();
            this.listener = null;
        }
    }
}
