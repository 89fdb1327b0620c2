/*
 * Starts and stops network monitoring for the context framework. start checks the required
 * permissions and builds a NetworkReceiver around the publisher. It then applies optional
 * MONITOR_INTERVAL and TIME_WINDOW settings, registers the receiver for connectivity changes and a
 * private action, and schedules a repeating alarm that broadcasts that action. timeWindow is
 * static and is read by NetworkReceiver to throttle reports. stop relies on the context, alarm
 * manager and pending intent that start set, so it must run after start.
 */
package com.intel.context.provider.network2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.network.state.NetworkReceiver;
import com.intel.context.util.ValueUtils;
import com.intel.util.Utils;

/**
 * Provides network state information.
 */
public class NetworkProvider implements IStateProvider {

    // Interval at which this provider will be checking network information, in ms.
    private long monitorInterval = 2 * 60 * 60 * 1000; // 2h

    // Time window that is used to check network information.
    public static long timeWindow = 2 * 60 * 1000; // 2m

    /** The NetworkReceiver used to broadcast network updates. */
    private NetworkReceiver receiver = null;
    
    /**
     * The context used in this provider.
     */
    private Context context;

    /**
     * Private TAG for Logging.
     */
    private static final String TAG = NetworkProvider.class.getSimpleName();
    
    /**
     * The alarm manager.
     */
    private AlarmManager alarmManager;

    /**
     * The pending intent.
     */
    private PendingIntent pendingIntent;

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(final Context source, final IProviderPublisher emitter, final Bundle settings)
            throws ContextProviderException {
        context = source;

        Utils.checkPermission(context, android.Manifest.permission.ACCESS_WIFI_STATE);
        Utils.checkPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE);
        Utils.checkPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);


        this.receiver = new NetworkReceiver(emitter);

        if (settings != null) {
            // A value of the wrong type under either key aborts start before the receiver is
            // registered or the alarm set.
            if (!ValueUtils.isTypeCompatible(settings, Long.class, "MONITOR_INTERVAL")) {
	            Log.e(TAG, "MONITOR_INTERVAL setting is an invalid type.");
	            throw new ContextProviderException("MONITOR_INTERVAL setting is an invalid type.");
            }
            // Bundle.getLong returns the current value when the key is absent, so the defaults of
            // 2 h and 2 min remain.
            this.monitorInterval = settings.getLong("MONITOR_INTERVAL", this.monitorInterval);

            if (!ValueUtils.isTypeCompatible(settings, Long.class, "TIME_WINDOW")) {
	            Log.e(TAG, "TIME_WINDOW setting is an invalid type.");
	            throw new ContextProviderException("TIME_WINDOW setting is an invalid type.");
            }
            this.timeWindow = settings.getLong("TIME_WINDOW", this.timeWindow);
        }

        // Create and register the intent filter
        final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Must match the action set on the alarm intent below, or the periodic broadcasts would
        // not reach the receiver.
        intentFilter.addAction("com.intel.context.provider.device.network.NetworkProvider");

        // Register for connectivity changes and for the periodic alarm broadcast.
        this.context.registerReceiver(receiver, intentFilter);

        this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent();
        intent.setAction("com.intel.context.provider.device.network.NetworkProvider");
        // FLAG_CANCEL_CURRENT cancels any earlier matching pending intent before the new one is
        // created.
        this.pendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The first trigger is now, so a check runs at once and then every monitorInterval
        // (7,200,000 ms by default), waking the device.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), monitorInterval, pendingIntent);
        
    }

    @Override
    public void stop() {
        // Undoes both parts of start; calling it before start fails on the unset fields.
        context.unregisterReceiver(receiver);
        alarmManager.cancel(pendingIntent);
        receiver = null;
    }
}
