package com.intel.context.provider.device.calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.intel.context.error.ContextProviderException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.device.calendar.stateHarvester.CalendarHarvester;

/**
 * Schedules a repeating RTC_WAKEUP broadcast, first fired at once, received by a CalendarHarvester
 * registered for the same action.
 */
public class CalendarProvider implements IStateProvider
{

    // Application context
    private Context mContext;
    private AlarmManager mService;
    /**
     * stop() cancels with this same PendingIntent, so it must be the one created in start().
     */
    private PendingIntent mPendingIntent;
    private long mInterval = AlarmManager.INTERVAL_HALF_HOUR; // default (60*30*1000 ms = 1800000 ms)

    /**
     * Must match both the registered IntentFilter and the action of the alarm Intent, or the
     * harvester never runs.
     */
    public final static String ACTION_FILTER = "com.intel.context.provider.device.calendar.CalendarProvider";

    // Calendar Listener
    private CalendarHarvester calendarReceiver;

    /**
    * {@inheritDoc}
    */
    @Override
    public void start(Context context, IProviderPublisher publisher, Bundle settings) throws ContextProviderException
    {
        // Receive ApplicationContext
        this.mContext = context;

        // get interval sensor info if exists on bundle
        if (settings != null) {
            // A non-null bundle without "INTERVAL" keeps the half hour default.
            mInterval = settings.getLong("INTERVAL", AlarmManager.INTERVAL_HALF_HOUR);
        }

        // Create Calendar Listener for start listen
        calendarReceiver = new CalendarHarvester(publisher);

        // Add action to IntentFilter
        IntentFilter filter = new IntentFilter(ACTION_FILTER);

        // Register alarm receiver
        mContext.registerReceiver(calendarReceiver, filter);

        // Get AlarmService
        mService = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);

        // Create new Intent to send it to alarm Receiver
        Intent i = new Intent();

        // Add action to intent
        i.setAction(ACTION_FILTER);

        // Instance Pending Intent object
        mPendingIntent = PendingIntent.getBroadcast(mContext, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

        // Set up the sensor to repeat at the select time interval
        mService.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), mInterval, mPendingIntent);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void stop()
    {
        // Cancel pending intent
        mService.cancel(mPendingIntent);

        // Unregister calendar Receiver
        mContext.unregisterReceiver(calendarReceiver);

        // The PendingIntent is kept; calling start() again creates a new one with
        // FLAG_CANCEL_CURRENT.
        calendarReceiver = null;

        // null AlarmManager
        mService = null;
    }

}
