/*
 * Logs the owning timer's identifier and calls the listener's onExpired for each matching
 * broadcast, so a repeating alarm calls it once per interval.
 */
package com.intel.context.scheduler.timer;

import com.intel.context.timer.ExpiryListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TimerReceiver extends BroadcastReceiver {
	private final static String LOG_TAG = TimerReceiver.class.getName();
	private ExpiryListener mListener = null;
	private String mIdentifier = null;
	
	public TimerReceiver(ExpiryListener listener, String identifier) {
		this.mListener = listener;
		this.mIdentifier = identifier;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		Log.v(LOG_TAG, new StringBuilder("Timer ").append(mIdentifier).append(" expired").toString());
		mListener.onExpired();
	}
}
