/*
 * Receives accelerometer events and passes their axis values through an AccelerometerSampler to a
 * StepCounter, keeping a running step total that it publishes as step states. In instant mode
 * every counted batch is published at once. In the other modes only the first batch goes out
 * immediately; after that, an ExpiringTimer publishes the total whenever it has changed. Once
 * release has run, incoming sensor events are dropped.
 */
package com.intel.context.provider.pedometer.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import com.intel.context.scheduling.timer.ExpiringTimer;
import com.intel.context.scheduling.timer.TimerCallback;
import com.intel.context.scheduling.timer.TimerException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.common.sampling.AccelerometerSampler;
import com.intel.context.provider.common.sampling.SampleListener;
import com.intel.context.provider.pedometer.StepCounter;
import com.intel.context.provider.impl.pedometer.steps.StepStateFactory;

import java.util.Date;

public final class StepSensorListener implements SensorEventListener
{
    private StepCounter stepCounter;

    private IProviderPublisher publisher;

    /**
     * Sum of every count the step counter has returned since construction; nothing in this class
     * lowers it.
     */
    private int stepTotal = 0;

    /**
     * Last total sent to the publisher. The value -1 means nothing has been sent yet, which forces
     * the first counted steps out immediately in every mode.
     */
    private int lastReportedSteps = -1;

    /**
     * Value passed to ExpiringTimer.start; 0 marks instant mode, in which no timer is created.
     */
    private int samplingRate;

    private StepStateFactory stateFactory;

    private AccelerometerSampler stepBuffer;

    private ExpiringTimer timer = null;

    /**
     * Create an instance to read accelerometer and do step detection.
     *
     * @param publisher Publisher to publish results
     * @param stepCounter Step counter implementation
     * @param mode Mode of execution. Valid values are {@code instant, fast, regular, slow}
     *            (any other value is handled as {@code slow})
     * @param context Application context
     */
    public StepSensorListener(final IProviderPublisher publisher,
                              final StepCounter stepCounter,
                              final String mode,
                              final Context context)
    {
        this.publisher = publisher;
        this.stepCounter = stepCounter;

        // Any string other than the three named modes falls to slow, matching the default that
        // ModeSettings applies.
        if (mode.equals("instant")) {
            Log.d("PedometerProvider", "MODE: instant");
            this.samplingRate = 0;
        }
        else if (mode.equals("fast")) {
            Log.d("PedometerProvider", "MODE: fast");
            this.samplingRate = 16;
        }
        else if (mode.equals("regular")) {
            Log.d("PedometerProvider", "MODE: regular");
            this.samplingRate = 64;
        }
        else {
            Log.d("PedometerProvider", "MODE: slow");
            this.samplingRate = 128;
        }

        stateFactory = new StepStateFactory();

        // Feed the accelerometer samples to the step counter; in instant mode, or before the
        // first report, publish right away
        stepBuffer = new AccelerometerSampler(33, new SampleListener() {

            @Override
            public final void onSample(float x, float y, float z)
            {
                final int steps = StepSensorListener.this.stepCounter.countStep(x, y, z);
                if (steps > 0) {
                    StepSensorListener.this.stepTotal += steps;

                    // Example in fast mode: a first result of 11 makes stepTotal 11 and is
                    // published here because lastReportedSteps is -1. Later results of 1 and 1
                    // raise the total to 13 without publishing, and the next timer expiry sends
                    // 13.
                    if (StepSensorListener.this.samplingRate == 0 ||
                        StepSensorListener.this.lastReportedSteps == -1) {

                        StepSensorListener.this.publisher.updateState(
                            StepSensorListener.this.stateFactory.update(new Date(),
                                                                        StepSensorListener.this.stepTotal));
                        Log.e("PedometerProvider", "Steps: " + StepSensorListener.this.stepTotal);
                        StepSensorListener.this.lastReportedSteps = StepSensorListener.this.stepTotal;
                    }
                }
            }
        });

        // In the other modes, publish changes periodically
        if (this.samplingRate != 0) {
            timer = new ExpiringTimer(context);
            try {
                timer.start(this.samplingRate, new TimerCallback() {

                    @Override
                    public final void onExpired()
                    {
                        // Publishing is skipped when no steps arrived since the last report, so
                        // idle periods send no updates.
                        if (StepSensorListener.this.lastReportedSteps != StepSensorListener.this.stepTotal) {
                            StepSensorListener.this.publisher.updateState(
                                StepSensorListener.this.stateFactory.update(new Date(),
                                                                            StepSensorListener.this.stepTotal));
                            Log.e("PedometerProvider", "Steps: " + StepSensorListener.this.stepTotal);
                            StepSensorListener.this.lastReportedSteps = StepSensorListener.this.stepTotal;
                        }
                    }
                });
            }
            catch (TimerException e) {
                // A timer that fails to start is only logged, and construction still completes.
                Log.e("PedometerProvider", "When starting timer: ", e);
            }
        }
    }

    /**
     * Release expensive resources used by this object.
     */
    public final void release()
    {
        // Because each field is nulled after it is stopped, a second call, for example from
        // finalize after stop, does nothing.
        if (timer != null) {
            try {
                this.timer.stop();
            }
            catch (TimerException e) {
                Log.e("PedometerProvider", "When stoping timer: ", e);
            }
            timer = null;
        }

        if (stepBuffer != null) {
            stepBuffer.stop();
            stepBuffer = null;
        }

    }

    @Override
    protected final void finalize() throws Throwable
    {
        super.finalize();
        this.release();
    }

    @Override
    public final void onAccuracyChanged(final Sensor sensor, final int accuracy)
    {
    }

    @Override
    public final void onSensorChanged(final SensorEvent ev)
    {
        // Events from other sensor types are ignored, and once release has cleared the sampler,
        // accelerometer events are ignored too.
        if (ev.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            if (stepBuffer != null) {
                stepBuffer.addSample(ev.values[0], ev.values[1], ev.values[2]);
            }
        }
    }
}
