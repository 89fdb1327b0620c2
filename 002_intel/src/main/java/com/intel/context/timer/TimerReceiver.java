/*
 * Broadcast receiver that calls its ExpiryListener's onExpired on every broadcast it gets,
 * ignoring the intent's contents, and does nothing when either the listener or the timer id is
 * null.
 */
package com.intel.context.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimerReceiver extends BroadcastReceiver {
    private static final String TAG = TimerReceiver.class.getName();
    private ExpiryListener listener = null;
    private String timerId = null;

    public TimerReceiver(ExpiryListener fListener, String fTimerId) {
        listener = fListener;
        timerId = fTimerId;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (listener != null && timerId != null) {
            listener.onExpired();
        }
    }
}
