/*
 * Contract for one-shot and repeating timers that notify an ExpiryListener, plus cancellation.
 */
package com.intel.context.timer;

public interface Timer {
    public void schedule(final long delta, ExpiryListener listener) throws TimerException;

    public void scheduleRepeating(final long delta, ExpiryListener listener) throws TimerException;

    public void cancel() throws TimerException;
}
