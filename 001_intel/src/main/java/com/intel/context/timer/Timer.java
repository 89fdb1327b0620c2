package com.intel.context.timer;

/**
 * Timer interface
 */
public interface Timer {
	/**
	 * Starts the timer and waits for the duration to expire, then executes listener callback.
	 * Note: When the timer is canceled (@see cancel) the listener callback is not executed.
	 * @param seconds expiration time
	 * @param listener callback executed when the timer expires
	 * @throws TimerException 
	 */
	void schedule(long seconds, ExpiryListener listener) throws TimerException;
	
	/**
	 * Starts the timer and waits for the duration to expire, then executes listener callback.
	 * This method will be executed repeatedly.
	 * Note: When the timer is canceled (@see cancel) the listener callback is not executed.
	 * @param seconds expiration time
	 * @param listener callback executed when the timer expires
	 * @throws TimerException 
	 */
	void scheduleRepeating(long seconds, ExpiryListener listener) throws TimerException;

	/**
	 * Cancels the timer. Listener callback will not be executed when this method is called.
	 * @throws TimerException 
	 */
	void cancel() throws TimerException;
}
