package com.intel.context.provider.network;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.intel.util.Utils;
import com.intel.context.util.ValueUtils;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.network.state.NetworkReceiver;
import com.intel.context.exception.ContextProviderException;

/**
 * Provides network state items, updated on connectivity changes and on a
 * repeating alarm.
 */
public class NetworkProvider implements IStateProvider {

	private Context context;

	/**
	 * This will be used to be notified when network changes.
	 */
	private NetworkReceiver receiver = null;

	/**
	 * Sometimes the network state is not immediately updated by the system
	 * receiver so we give it a short time and then time it out so we keep
	 * getting network updates.
	 */
	public static long timeWindow = 60 * 2 * 1000;

	/**
	 * The interval is in ms and we set it by default on 2 hours.
	 */
	private long monitorInterval = 2 * 3600 * 1000;

	/**
	 * AlarmManager object from OS to set the interval which the provider will
	 * check the network item
	 */
	private AlarmManager alarmManager;

	/**
	 * AlarmManager object from OS to set the pending intent
	 */
	private PendingIntent pendingIntent;

	/** Private LogCat tag for this class. */
	private static final String TAG = NetworkProvider.class.getSimpleName();

	@Override
	public void start(final Context context,
			final IProviderPublisher publisher, final Bundle settings)
			throws ContextProviderException {

		// Kept for stop(), which must unregister the receiver from this same context.
		this.context = context;
		// ensure we have network state permissions
		Utils
				.checkPermission(context, "android.permission.ACCESS_WIFI_STATE");
		Utils.checkPermission(context,
				"android.permission.ACCESS_NETWORK_STATE");
		Utils
				.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION");


		receiver = new NetworkReceiver(publisher);

		/* Process the settings Bundle for any input to replace defaults. */
		if (settings != null) {

			// The settings are only read when a bundle is given. A key rejected by isValidType
			// makes start throw before the receiver is registered or the alarm is set.
			if (ValueUtils.isTypeCompatible(settings,
					Long.class, "MONITOR_INTERVAL")) {
				this.monitorInterval = settings.getLong("MONITOR_INTERVAL",
						this.monitorInterval);
			} else {
				Log.e(TAG, "MONITOR_INTERVAL setting is an invalid type.");
				throw new ContextProviderException(
						"MONITOR_INTERVAL setting is an invalid type.");
			}

			if (ValueUtils.isTypeCompatible(settings,
					Long.class, "TIME_WINDOW")) {
				// timeWindow is static, so this value is shared by every provider instance, and
				// NetworkReceiver reads it to throttle its reports.
				this.timeWindow = settings.getLong("TIME_WINDOW",
						this.timeWindow);
			} else {
				Log.e(TAG, "TIME_WINDOW setting is an invalid type.");
				throw new ContextProviderException(
						"TIME_WINDOW setting is an invalid type.");
			}
		}

		// One filter covers both system connectivity changes and the custom action the alarm
		// broadcasts, so a single receiver handles both triggers.
		final IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("com.intel.context.provider.device.network.NetworkProvider");
		this.context.registerReceiver(receiver, filter);
		
		/* Create an AlarmManager reference. */
		alarmManager = (AlarmManager) this.context
				.getSystemService(this.context.ALARM_SERVICE);

		final Intent baseIntent = new Intent();
		baseIntent
				.setAction("com.intel.context.provider.device.network.NetworkProvider");

		// FLAG_CANCEL_CURRENT replaces any earlier pending intent for this action. The repeating
		// alarm first fires now and then every monitorInterval ms (default 2 * 3600 * 1000 =
		// 7,200,000 ms), waking the device.
		pendingIntent = PendingIntent.getBroadcast(this.context, 0, baseIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		/* Setup a repeating alarm. */
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis(), monitorInterval, pendingIntent);
	}

	/**
	 * This assumes start completed. Otherwise context and alarmManager are null and stop throws.
	 * The receiver is unregistered before the alarm is cancelled.
	 */
	@Override
	public void stop() {

		/* Stop the receiver. */
		context.unregisterReceiver(receiver);

		// Canceling the repeating alarm.
		alarmManager.cancel(pendingIntent);

		/* Get rid of the reference. */
		receiver = null;
	}

}
