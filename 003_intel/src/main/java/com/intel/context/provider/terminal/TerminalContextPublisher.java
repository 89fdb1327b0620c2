/*
 * Derives device face and screen orientation from three-axis sensor readings and publishes them as
 * TerminalContext states after a short delay. onSensorChanged smooths the readings, classifies
 * face from the smoothed values and orientation from RotationSource. When either differs from the
 * pending state, it stores the new state and restarts a one-shot timer. The timer callback
 * rebuilds the enums from the stored strings and publishes only if they differ from the last
 * published pair. cancelTimer lets the owner drop a pending publish.
 */
package com.intel.context.provider.terminal;

import android.content.Context;
import android.util.Log;

import com.intel.context.util.timer.ExpiringTimer;
import com.intel.context.util.timer.TimerCallback;
import com.intel.context.util.timer.TimerException;
import com.intel.context.item.TerminalContext;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.internal.terminal.RotationSource;

public final class TerminalContextPublisher
{
    /**
     * Pending state kept as strings; the timer callback passes them to valueOf, which throws
     * unless they are names of Face and Orientation constants.
     */
    String face;
    String orientation;
    /**
     * Last pair actually published, which the callback uses to skip repeats.
     */
    String lastPublishedFace;
    String lastPublishedOrientation;
    /**
     * Smoothed x, y and z, starting at zero, so early readings are pulled toward zero until the
     * filter settles.
     */
    private float[] sensorValues;
    private boolean sensorReady;
    private RotationSource rotationSource;
    private ExpiringTimer timer;
    IProviderPublisher publisher;
    
    public TerminalContextPublisher(final IProviderPublisher publisher, final RotationSource rotationSource, final Context context) {
        this.face = "";
        this.orientation = "";
        this.lastPublishedFace = "";
        this.lastPublishedOrientation = "";
        this.sensorValues = new float[3];
        this.sensorReady = false;
        this.timer = null;
        this.publisher = publisher;
        this.rotationSource = rotationSource;
        this.timer = new ExpiringTimer(context);
    }
    
    /**
     * A failure to cancel is logged and not thrown, so callers can stop without handling
     * TimerException.
     */
    public final void cancelTimer() {
        try {
            this.timer.cancel();
        }
        catch (TimerException e) {
            Log.e("TerminalContextProvider", "When stoping timer: ", e);
        }
    }
    
    public final void onSensorChanged(final float x, final float y, final float z) {
        // Readings are ignored entirely while no publisher is set.
        if (this.publisher != null) {
            this.sensorReady = true;
            // Low-pass filter on the sensor readings
            this.sensorValues[0] = 0.90999997f * this.sensorValues[0] + 0.09f * x;
            this.sensorValues[1] = 0.90999997f * this.sensorValues[1] + 0.09f * y;
            this.sensorValues[2] = 0.90999997f * this.sensorValues[2] + 0.09f * z;
            if (this.sensorReady) {
                final float x2 = this.sensorValues[0];
                final float y2 = this.sensorValues[1];
                final float z2 = this.sensorValues[2];
                TerminalContext.Face face;
                // Face down when -z exceeds the size of both other axes. Examples: (0, 0, -9.8) is
                // face down; (0, 0, 9.8) fails z < 9 and is face up; (0, 0, 5) gives 9 against 0
                // with z below 9 and is unknown.
                if (-z2 > Math.abs(x2) && -z2 > Math.abs(y2)) {
                    face = TerminalContext.Face.FACE_DOWN;
                }
                else if (-z2 + 14.0f > Math.abs(x2) && -z2 + 14.0f > Math.abs(y2) && z2 < 9.0f) {
                    face = TerminalContext.Face.FACE_UNKNOWN;
                }
                else {
                    face = TerminalContext.Face.FACE_UP;
                }
                final RotationSource rotationSource = this.rotationSource;
                final Integer degrees = RotationSource.getRotation();
                TerminalContext.Orientation orientation;
                // Only 0, 90, 180 and 270 map to named orientations; any other value gives
                // ORIENTATION_UNKNOWN.
                switch (degrees) {
                    default: {
                        orientation = TerminalContext.Orientation.ORIENTATION_UNKNOWN;
                        break;
                    }
                    case 0: {
                        orientation = TerminalContext.Orientation.PORTRAIT_UP;
                        break;
                    }
                    case 90: {
                        orientation = TerminalContext.Orientation.LANDSCAPE_UP;
                        break;
                    }
                    case 180: {
                        orientation = TerminalContext.Orientation.PORTRAIT_DOWN;
                        break;
                    }
                    case 270: {
                        orientation = TerminalContext.Orientation.LANDSCAPE_DOWN;
                        break;
                    }
                }
                final TerminalContext.Orientation newOrientation = orientation;
                final TerminalContext.Face newFace = face;
                // When neither the orientation nor the face differs from the pending state,
                // nothing is updated and any pending timer keeps running.
                if ((newOrientation == null || newOrientation.getOrientation() == this.orientation) && (newFace == null || newFace.getFace() == this.face)) {
                    return;
                }
                // Any pending publish for the previous state is dropped before the new state is
                // stored.
                try {
                    this.timer.cancel();
                }
                catch (TimerException e) {
                    Log.e("TerminalContextProvider", "Resetting publishing: ", e);
                }
                this.face = newFace.getFace();
                if (newOrientation != null) {
                    this.orientation = newOrientation.getOrientation();
                }
                else {
                    this.orientation = TerminalContext.Orientation.ORIENTATION_UNKNOWN.getOrientation();
                }
                try {
                    // Publish only after the new state has been stable for the delay
                    this.timer.schedule(1L, new TimerCallback() {
                        @Override
                        public final void onExpired() {
                            // The callback reads the fields when the timer expires, so it
                            // publishes whatever state is pending then, not the state seen when it
                            // was scheduled.
                            if (publisher != null) {
                                final TerminalContext.Face face = TerminalContext.Face.valueOf(TerminalContextPublisher.this.face);
                                final TerminalContext.Orientation orientation = TerminalContext.Orientation.valueOf(TerminalContextPublisher.this.orientation);
                                Log.i("TerminalContextProvider", "Publishing face: " + face.getFace() + ", orient: " + orientation.getOrientation());
                                // Skips publishing when the pending pair equals the last published
                                // one, for example after a brief change that reverted before the
                                // delay expired.
                                if (lastPublishedOrientation.equals(orientation.getOrientation()) && lastPublishedFace.equals(face.getFace())) {
                                    return;
                                }
                                final TerminalContext context = new TerminalContext();
                                context.setOrientation(orientation);
                                context.setFace(face);
                                publisher.updateState(context);
                                lastPublishedFace = face.getFace();
                                lastPublishedOrientation = orientation.getOrientation();
                                Log.i("TerminalContextProvider", "Published");
                            }
                        }
                    });
                }
                catch (TimerException e) {
                    Log.e("TerminalContextProvider", "When publishing an event:", e);
                }
            }
        }
    }
}
