/*
 * Counts steps from the device accelerometer. start validates the settings into a mode and
 * registers a StepSensorListener at the fastest sensor rate; that listener feeds the samples to
 * the step counter and publishes the totals. stop unregisters and releases the listener and resets
 * the counter, so the same counter instance serves a later start.
 */
package com.intel.context.provider.pedometer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.pedometer.sensor.StepSensorListener;
import com.intel.context.exception.ContextProviderException;

/**
 * Provider to return step counter based on the accelerometer.
 */
public final class SensorPedometerProvider implements IStateProvider
{
    private StepCounter stepCounter = null;

    private IProviderPublisher publisher = null;

    private String mode;

    private SensorManager sensorManager = null;

    private Sensor stepSensor = null;

    private StepSensorListener listener = null;

    /**
     * Default constructor.
     */
    public SensorPedometerProvider()
    {
        // Passes a minimum run length of 10 to PeakStepCounter.
        this(new PeakStepCounter(10));
    }

    private SensorPedometerProvider(final StepCounter stepCounter)
    {
        this.stepCounter = stepCounter;
    }

    @Override
    public final void start(final Context context,
                            final IProviderPublisher publisher,
                            final Bundle settings) throws ContextProviderException
    {
        Log.d("PedometerProvider", "Starting Pedometer Provider");

        // Settings are checked before any sensor work, so an invalid Bundle throws with nothing
        // registered.
        final ModeSettings ms = new ModeSettings(settings);
        mode = ms.getMode();

        this.publisher = publisher;

        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        this.listener = new StepSensorListener(this.publisher, stepCounter, mode, context);

        this.sensorManager.registerListener(this.listener, this.stepSensor,
                                            SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * Stop the provider.
     */
    @Override
    public final void stop()
    {
        Log.d("PedometerProvider", "Stopping Pedometer Provider");

        // This check lets stop run before start, or twice, without touching the unset sensor
        // manager.
        if (this.listener != null) {
            this.sensorManager.unregisterListener(this.listener);
            this.listener.release();
        }

        this.listener = null;

        // Resetting here keeps a partial run and filter state from carrying into the next start.
        this.stepCounter.reset();
    }
}
