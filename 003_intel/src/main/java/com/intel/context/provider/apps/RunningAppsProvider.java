package com.intel.context.provider.apps;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.util.Utils;
import com.intel.context.util.ValueUtils;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.apps.monitor.RunningAppsMonitor;
import com.intel.context.exception.ContextProviderException;

/**
 * Continuous periodic monitoring of the applications running.
 */
public class RunningAppsProvider implements IStateProvider {
    private final static String TAG = RunningAppsProvider.class.getSimpleName();
    private Thread thread;
    private IProviderPublisher publisher = null;
    private RunningAppsMonitor monitor = null;

    @Override
    public final void start(Context context, IProviderPublisher publisher, Bundle settings) throws ContextProviderException {
        this.publisher = publisher;

        // Without a settings bundle, both values stay 0 and are passed to the monitor as they are.
        int monitorInterval = 0;
        int maxTaskQuantity = 0;

        //Validate permissions
        if (context != null) {
            // A null context skips the GET_TASKS permission check and is still handed to the
            // monitor.
            Utils.checkPermission(context, Manifest.permission.GET_TASKS);
        }

        //Validate settings
        if (settings != null) {
            // Both keys are type-checked before any value is read.
            boolean valid = ValueUtils.isTypeCompatible(settings, Integer.class, "MONITOR_INTERVAL")
                    && ValueUtils.isTypeCompatible(settings, Integer.class, "MAX_TASKS_QUANTITY");

            if (!valid) {
                Log.e(TAG, "Settings has an invalid type");
                throw new ContextProviderException("Settings has an invalid type");
            }
            // Bundle.getInt returns 0 for a key that is absent.
            monitorInterval = settings.getInt("MONITOR_INTERVAL");
            maxTaskQuantity = settings.getInt("MAX_TASKS_QUANTITY");
        }

        // Any exception while building the monitor or starting its thread becomes a
        // ContextProviderException, with the original message appended.
        try {
            monitor = new RunningAppsMonitor(context, this.publisher, monitorInterval, maxTaskQuantity);
            thread = new Thread(monitor);
            thread.start();
        } catch (Exception e) {
            throw new ContextProviderException("Error enabling provider, check required permissions." + e.getMessage());
        }
    }

    @Override
    public void stop() {
        // The thread is not joined, so ending the work depends on monitor.stop(). stop must follow
        // a successful start.
        monitor.stop();
        thread = null;
    }

}
