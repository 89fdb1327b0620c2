/*
 * Starts a pedometer state provider by trying DataLooperPedometerProvider first. If that fails
 * with a ContextProviderException or a NoClassDefFoundError, it builds a SensorPedometerProvider
 * and starts it with the same context, publisher and settings. Only the provider built last is
 * kept, and stop forwards to it.
 */
package com.intel.context.provider.pedometer;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.pedometer.sensor.DataLooperPedometerProvider;
import com.intel.context.exception.ContextProviderException;

/**
 * Tries the Data Looper provider first and falls back to the accelerometer based provider.
 */
public final class FallbackProvider implements IStateProvider
{
    /**
     * Provider currently in use; start sets it and a successful stop clears it.
     */
    private IStateProvider provider = null;

    /**
     * Default constructor.
     */
    public FallbackProvider()
    {
    }

    @Override
    public final void start(final Context context,
                            final IProviderPublisher publisher,
                            final Bundle settings) throws ContextProviderException
    {
        // A main-provider failure leads to the fallback path. An IllegalArgumentException, such as
        // the one ModeSettings raises for invalid settings, skips the fallback and reaches the
        // last catch instead.
        try {
            try {
                Log.i("PedometerProvider", "Starting main provider");
                this.provider = new DataLooperPedometerProvider();
                this.provider.start(context, publisher, settings);
            }
            catch (final NoClassDefFoundError e) {
                Log.w("PedometerProvider", "Main Provider - NoClassDefFoundError: " + e.getMessage());
                // Rethrown as ContextProviderException so that the outer catch starts the
                // alternative provider.
                throw new ContextProviderException(e.getMessage());
            }
            catch (final ContextProviderException e) {
                Log.w("PedometerProvider", "Main Provider - ContextProviderException: " + e.getMessage());
                throw e;
            }
        }
        catch (final ContextProviderException e) {
            try {
                Log.i("PedometerProvider", "Starting alternative provider");
                this.provider = new SensorPedometerProvider();
                this.provider.start(context, publisher, settings);
            }
            catch (final RuntimeException ec) {
                Log.w("PedometerProvider", "Alternative Provider - RuntimeException: " + ec.getMessage());
                // Runtime failures of the fallback, including invalid settings, reach the caller
                // as a ContextProviderException.
                throw new ContextProviderException(ec.getMessage());
            }
            catch (ContextProviderException ed) {
                Log.w("PedometerProvider", "Alternative Provider - ContextProviderException: " + ed.getMessage());
                throw ed;
            }
        }
        catch (IllegalArgumentException ea) {
            throw new ContextProviderException(ea.getMessage());
        }
    }

    @Override
    public final void stop()
    {
        try {
            this.provider.stop();
            this.provider = null;
        }
        catch (final Exception e) {
            // Also reached when stop runs with no provider set, because the call on the null field
            // throws a NullPointerException.
            Log.e("PedometerProvider", "General Exception Stopping provider: " + e.getMessage());
        }
    }

}
