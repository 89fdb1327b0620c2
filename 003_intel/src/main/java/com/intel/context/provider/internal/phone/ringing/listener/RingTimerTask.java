/*
 * Counts each timer tick as a ring and reports the running total to a listener on every
 * ringsPerNotification-th tick.
 */
package com.intel.context.provider.internal.phone.ringing.listener;

import java.util.TimerTask;

public final class RingTimerTask extends TimerTask {
    private int ringsPerNotification = 3;
    private int ringCount = 0;
    private RingingStateListener listener;

    /**
     * ringsPerNotification must be nonzero, or the modulo in run throws ArithmeticException.
     */
    public RingTimerTask(final int ringsPerNotification, final RingingStateListener listener) {
        this.ringsPerNotification = ringsPerNotification;
        this.listener = listener;
    }

    @Override
    public final void run() {
        ringCount++;
        // Publishes on every ringsPerNotification-th tick. With 3, that is ticks 3, 6 and 9.
        if ((ringCount % ringsPerNotification) == 0) {
            // Passes the cumulative count, not the rings since the last notice, e.g. 6 on the
            // second publish.
            listener.notifyRinging(ringCount);
        }
    }
}
