/*
 * Schedules one-shot or repeating alarms through the Android AlarmManager and passes each expiry
 * to an ExpiryListener. Scheduling registers a TimerReceiver for this instance's own broadcast
 * action and gives the alarm a matching PendingIntent. Only one alarm may be active per instance,
 * and cancel must run before scheduling again, even after a one-shot alarm has fired.
 */
package com.intel.context.scheduler.timer;

import com.intel.context.timer.ExpiryListener;
import com.intel.context.timer.TimerException;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import java.util.UUID;

public class Timer implements ITimer{
	
	/**
	 * Built from a random identifier, so broadcasts from other Timer instances never match this
	 * instance's receiver.
	 */
	private String mTimerIntent = null;
	
	protected final static String LOG_TAG = Timer.class.getName();
	private final static int SECONDS_TO_MILLIS_FACTOR = 1000;
	
	
	private AlarmManager mAlarmManager = null;
	private PendingIntent mPendingIntent = null;
	
	private Context mContext = null;
	
	private BroadcastReceiver mReceiver = null;
	
	/**
	 * Set by set or setRepeating and cleared only by cancel, so it stays true after a one-shot
	 * alarm fires.
	 */
	private Boolean isAlarmSet = false;
	
	private String mTimerIdentifier = null;
	
	public Timer(Context context) {
		this.mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		this.mContext = context;
		this.mTimerIdentifier = UUID.randomUUID().toString();
		this.mTimerIntent = new StringBuilder(mTimerIdentifier).append(".ALARM").toString();
	}
	
	public final void set(long trigger, ExpiryListener listener) throws TimerException{
		if(isAlarmSet){
			throw new TimerException(new StringBuilder("Timer ").append(this.mTimerIdentifier).append(" already in progress").toString());
		}
		Log.v(LOG_TAG, new StringBuilder("Set timer ").append(this.mTimerIdentifier).append(" to: ").append(trigger).append(" seconds").toString());
		isAlarmSet = true;
		mPendingIntent = buildPendingIntent(listener);
		// Uses the elapsed-realtime clock, which keeps counting while the device sleeps; for
		// example, trigger 30 fires 30000 ms from now and wakes the device.
		long triggerAt = SystemClock.elapsedRealtime() + (trigger * SECONDS_TO_MILLIS_FACTOR); 
		mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, mPendingIntent);
	}
	
	public final void setRepeating(long trigger, ExpiryListener listener) throws TimerException {
		if(isAlarmSet){
			throw new TimerException(new StringBuilder("Timer ").append(this.mTimerIdentifier).append(" already in progress").toString());
		}
		Log.v(LOG_TAG, new StringBuilder("Set timer ").append(this.mTimerIdentifier).append(" to: ").append(trigger).append(" seconds").toString());
		isAlarmSet = true;
		mPendingIntent = buildPendingIntent(listener);
		long triggerAt = SystemClock.elapsedRealtime() + (trigger * SECONDS_TO_MILLIS_FACTOR); 
		// The repeat interval equals the first delay, so trigger 60 fires at 60000 ms and then
		// every 60000 ms.
		mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, (trigger*SECONDS_TO_MILLIS_FACTOR), mPendingIntent);
	}
	
	public final void cancel() throws TimerException {
		if(!isAlarmSet) {
			throw new TimerException("Timer not set");
		}
		
		mAlarmManager.cancel(mPendingIntent);
		if(this.mReceiver != null){
			mContext.unregisterReceiver(mReceiver);
			this.mReceiver = null;
		}
		isAlarmSet = false;
	}
	
	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
		if(mReceiver != null){
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * Replaces mReceiver with a newly registered receiver and returns a broadcast PendingIntent
	 * with the same action, request code 0 and no flags.
	 */
	private PendingIntent buildPendingIntent(ExpiryListener listener) {
		
		mReceiver = new TimerReceiver(listener, mTimerIdentifier);
		mContext.registerReceiver(mReceiver, new IntentFilter(mTimerIntent));
		return PendingIntent.getBroadcast(mContext, 0, new Intent(mTimerIntent), 0);
	}
}
