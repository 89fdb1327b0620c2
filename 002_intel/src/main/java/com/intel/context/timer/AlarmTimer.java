/*
 * Implements Timer with the Android AlarmManager. Scheduling registers a fresh TimerReceiver for
 * an action string unique to this instance and sets an elapsed-realtime wakeup alarm that
 * broadcasts that action. The receiver turns each broadcast into an ExpiryListener call. The
 * running flag allows only one schedule at a time until cancel clears it.
 */
package com.intel.context.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import java.util.UUID;

public class AlarmTimer implements Timer {
    private String action = null;
    private static String TAG = AlarmTimer.class.getName();
    private AlarmManager alarmManager = null;
    private PendingIntent pendingIntent = null;
    private Context context = null;
    private BroadcastReceiver receiver = null;
    private Boolean running = false;
    private String timerId = null;

    public AlarmTimer(Context ctx) {
        alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        context = ctx;

        // A random UUID makes the action unique to this instance, so each timer's receiver hears
        // only its own alarm.
        timerId = UUID.randomUUID().toString();
        action = timerId + ".ALARM";
    }

    @Override
    public final void schedule(final long delta, ExpiryListener listener) throws TimerException {
        if (running) {
            throw new TimerException("Timer " + timerId + " already in progress");
        }

        // running stays true after a one-shot alarm fires, since only cancel resets it, so cancel
        // must come before the next schedule.
        running = true;
        pendingIntent = createPendingIntent(listener);
        // delta is in seconds: delta 5 sets the alarm 5000 ms after the current elapsed realtime,
        // which keeps counting during sleep, and the wakeup type wakes the device.
        long schedule = SystemClock.elapsedRealtime() + delta * 1000;
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, schedule, pendingIntent);
    }

    @Override
    public final void scheduleRepeating(final long delta, ExpiryListener listener) throws TimerException {
        if (running) {
            throw new TimerException("Timer " + timerId + " already in progress");
        }

        running = true;
        pendingIntent = createPendingIntent(listener);
        long schedule = SystemClock.elapsedRealtime() + delta * 1000;
        // The first alarm comes after delta seconds and then repeats every delta seconds.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, schedule, delta * 1000, pendingIntent);
    }

    @Override
    public final void cancel() throws TimerException {
        if (!running) {
            throw new TimerException("Timer not set");
        }

        // The alarm is cancelled and the receiver unregistered together, so no later broadcast
        // reaches the listener.
        alarmManager.cancel(pendingIntent);

        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }

        running = false;
    }

    /**
     * Unregisters a receiver still left registered when the timer is collected without cancel.
     */
    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Each call registers a new receiver and replaces the stored one. The running check in the
     * schedule methods prevents a second registration before cancel.
     */
    private PendingIntent createPendingIntent(ExpiryListener listener) {
        receiver = new TimerReceiver(listener, timerId);
        context.registerReceiver(receiver, new IntentFilter(action));
        return PendingIntent.getBroadcast(context, 0, new Intent(action), 0);
    }
}
