/*
 * Polls the device calendar on a repeating alarm. start checks the calendar read permission and
 * optionally takes the poll interval from settings. It then registers a CalendarEventReceiver for
 * a private action and sets a wakeup alarm that broadcasts that same action. The receiver does the
 * querying and publishing, while this class only holds the receiver, alarm and pending intent.
 * stop relies on the fields set by a successful start, so it must only follow one.
 */
package com.intel.context.provider.calendar;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.intel.permission.PermissionValidator;
import com.intel.context.util.BundleValidator;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.ContentQueryHelper;
import com.intel.context.provider.calendarevents.CalendarEventReceiver;
import com.intel.context.exception.ContextProviderException;

/**
 * Implementation of IStateProvider for the Calendar event information.
 * 
 */
public class CalendarProvider implements IStateProvider {
    private static final String TAG = CalendarProvider.class.getSimpleName();
    private AlarmManager alarmManager;
    // How often the check for new events will be done (1/2hour).
    private long interval = 1800000L;
    private CalendarEventReceiver receiver;
    private PendingIntent pendingIntent;
    private Context context;

    /*
     * (non-Javadoc) @see
     * com.intel.context.provider.IStateProvider#start(android.content.Context,
     * com.intel.context.provider. IProviderPublisher,
     * android.os.Bundle)
     */
    @Override
    public void start(Context context, IProviderPublisher publisher, Bundle settings)
            throws ContextProviderException {
        this.context = context;

        // Check if the corresponding permission is granted
        PermissionValidator.checkPermission(this.context, Manifest.permission.READ_CALENDAR);

        // A null bundle keeps the default interval. A non-null bundle must hold a Long under
        // "INTERVAL"; otherwise start throws here, before any receiver or alarm is set up.
        if (settings != null) {
            if (BundleValidator.isValidType(settings, Long.class, "INTERVAL")) {
                interval = settings.getLong("INTERVAL");
            } else {
                String msg = "Settings has an invalid type";
                Log.e(TAG, msg);
                throw new ContextProviderException(msg);
            }
        }

        // The same helper is passed to the receiver twice, once for the instance query and once
        // for the event query.
        ContentQueryHelper query = new ContentQueryHelper(this.context);
        // Register a receiver with the context switch intent defined in the provider
        receiver = new CalendarEventReceiver(publisher, query, query);
        // This action string must match the one set on the alarm intent below, or the alarm
        // broadcasts would never reach the receiver.
        IntentFilter intentFilter = new IntentFilter("com.intel.context.provider.device.calendar.CalendarProvider");
        this.context.registerReceiver(receiver, intentFilter);

        // Register an alarm to launch the intent from time to time
        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction("com.intel.context.provider.device.calendar.CalendarProvider");
        // FLAG_CANCEL_CURRENT drops any earlier pending broadcast with request code 0 for this
        // action, so a second start replaces the old one instead of reusing it.
        pendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The first trigger is now, so events are published straight away and then once every
        // interval. For example, the default 1800000 ms gives one poll every 30 minutes, and
        // RTC_WAKEUP wakes the device for each poll.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntent);
    }

    /*
     * (non-Javadoc) @see com.intel.context.provider.IStateProvider#stop()
     */
    @Override
    public void stop() {
        // The alarm is cancelled first so no further broadcast is scheduled for the receiver being
        // removed. The fields are cleared afterwards, so stop only works once after each start.
        alarmManager.cancel(pendingIntent);
        this.context.unregisterReceiver(receiver);
        receiver = null;
        alarmManager = null;
    }
}
