package com.intel.context.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * BroadcastReceiver for handling the expiry of the timer.
 */
public class ExpiryReceiver extends BroadcastReceiver {
	
	private static final String TAG = ExpiryReceiver.class.getName();
	/* The callback to execute on timer expiration */
	private ExpiryListener listener = null;
	/* The id of the timer */
	private String timerId = null;
	
	public ExpiryReceiver(ExpiryListener listener, String timerId) {
		this.listener = listener;
		this.timerId = timerId;
	}

	/**
	 * The receiver is registered without a Handler, so the callback runs on the main thread. A
	 * null listener or timer id makes the broadcast a no-op.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		/* Execute the expiration callback */
		if (listener != null && timerId != null) {
			Log.v(TAG, "Timer " + timerId + " expired");
			listener.onExpired();
		} 
	} 
}
