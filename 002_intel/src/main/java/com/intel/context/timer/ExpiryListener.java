package com.intel.context.timer;

/**
 * Called by TimerReceiver each time the timer's broadcast arrives.
 */
public interface ExpiryListener {
	public void onExpired();
}
