package com.intel.context.scheduler.timer;

/**
 * Called by TimerReceiver each time the timer's broadcast arrives.
 */
public interface TimerListener {
	public void onExpired();
}
