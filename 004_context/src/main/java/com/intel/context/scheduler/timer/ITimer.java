package com.intel.context.scheduler.timer;

import com.intel.context.timer.ExpiryListener;
import com.intel.context.timer.TimerException;

/**
 * Contract for a timer that holds at most one pending alarm at a time.
 */
public interface ITimer {
	
	/**
	 * Sets a time to last for the specified number of seconds.
	 * This function will set a broadcast receiver to trigger after the
	 * specified number of seconds. The timer will be set only if
	 * no other timer on the same object is already set, if one is set, the
	 * function will throw a TimerException. Also, if a timer is set, the object
	 * should be cancelled before destroying it. If not, the broadcast receiver
	 * will continue to listen for the broadcast event.
	 * 
	 * @param seconds	the number of seconds to wait untill the timer expires.
	 * @param onExpired	the onExpired event for the timer expiry.
	 * */
	public void set(long seconds, ExpiryListener onExpired) throws TimerException;
	/**
	 * Repeats with the same number of seconds as both first delay and interval. Throws if already
	 * set.
	 */
	public void setRepeating(long seconds, ExpiryListener onExpired) throws TimerException;
	/**
	 * Throws if no timer is set.
	 */
	public void cancel() throws TimerException;
}
