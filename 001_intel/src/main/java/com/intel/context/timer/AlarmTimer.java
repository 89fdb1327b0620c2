package com.intel.context.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import java.util.UUID;

/* This class takes care of the Alarm logic */
public class AlarmTimer implements Timer {
	private static String TAG = AlarmTimer.class.getName();
	/* Flag indicating when the timer is running */
	private Boolean running = false;
	/* The id of the timer (uuid) */
	private String timerId = null;
	/* The alarm manager instance */
	private AlarmManager alarmManager = null;
	/* The pending intent to start */
	private PendingIntent pendingIntent = null;
	/* The app context */
	private Context context = null;
	/* The intent action */
	private String action = null;
	/* The broadcast receiver for this timer */
	private BroadcastReceiver receiver = null;

	/**
	 * Creates an instance of the timer
	 */
	public AlarmTimer(Context context) {
		alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		this.context = context;
		// A fresh UUID gives each instance its own broadcast action, so alarms from other timers
		// never reach this receiver.
		timerId = UUID.randomUUID().toString();
		action = timerId + ".ALARM";
	}
	
	@Override
	public final void schedule(long seconds, ExpiryListener listener) throws TimerException {
		// Only one schedule at a time. running is reset only by cancel(), so even after a one-shot
		// alarm fires, cancel() must be called before scheduling again.
		if (running) {
			throw new TimerException("Timer " + timerId + " already in progress");
		}
		Log.v(TAG, "Set timer " + timerId + " to: " + seconds + " seconds");
		running = true;
		pendingIntent = this.createPendingIntent(listener);
		// The delay is in seconds, on the clock that keeps counting during sleep; 30 gives
		// elapsedRealtime() + 30000 ms. The WAKEUP type wakes the device.
		long triggerTime = SystemClock.elapsedRealtime() + (seconds * 1000);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pendingIntent);
	}

	@Override
	public final void scheduleRepeating(long seconds, ExpiryListener listener) throws TimerException {
		if (running) {
			throw new TimerException("Timer " + timerId + " already in progress");
		}
		Log.v(TAG, "Set timer " + timerId + " to: " + seconds + " seconds");
		running = true;
		pendingIntent = this.createPendingIntent(listener);
		long triggerTime = SystemClock.elapsedRealtime() + (seconds * 1000);
		// The interval equals the first delay, so 30 fires at 30 s, 60 s, 90 s and so on.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, seconds * 1000, pendingIntent);
	}

	@Override
	public final void cancel() throws TimerException {		
		// Calling cancel on a timer that is not running throws rather than doing nothing.
		if (!running) {
			throw new TimerException("Timer not set");
		}
		alarmManager.cancel(pendingIntent);
		if (receiver != null) {
			context.unregisterReceiver(receiver);		
			receiver = null;
		}
		running = false;
	}
	
	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
		if (receiver != null) {
			context.unregisterReceiver(receiver);		
			receiver = null;
		}
	}
	
	/**
	 * Creates a pending intent with the action that will be started when the
	 * Alarm expires.
	 * @return the pending intent to execute
	 */
	private PendingIntent createPendingIntent(ExpiryListener listener) {
		// Each schedule replaces the receiver. Because the action is unique per instance, request
		// code 0 still yields a PendingIntent distinct from other timers'.
		receiver = new ExpiryReceiver(listener, timerId);
		context.registerReceiver(receiver, new IntentFilter(action));
		return PendingIntent.getBroadcast(context, 0, new Intent(action), 0);
	}
}
