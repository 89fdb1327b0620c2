/*
 * Drives a CalendarReceiver from a repeating alarm so it can publish calendar state. start checks
 * READ_CALENDAR, reads an optional INTERVAL in milliseconds, registers the receiver for a private
 * action string and schedules an RTC_WAKEUP alarm that broadcasts that action, first right away
 * and then every interval. stop cancels the alarm and unregisters the receiver, so it relies on a
 * prior start having set both.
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

import com.intel.context.util.ValueUtils;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.calendar2.CalendarReceiver;
import com.intel.context.provider.ContentQueryHelper;
import com.intel.util.Utils;

public class CalendarProvider implements IStateProvider {

  private Context context;

  private CalendarReceiver calendarReceiver;

  private AlarmManager alarmManager;

  private PendingIntent pendingIntent;

  /**
   * Repeat period in milliseconds, replaced only by a Long INTERVAL setting.
   */
  private long interval = AlarmManager.INTERVAL_HALF_HOUR;


  private static final String TAG = CalendarProvider.class.getSimpleName();

  @Override public void start(Context context, IProviderPublisher publisher, Bundle extras)
      throws ContextProviderException {
    this.context = context;

    Utils.checkPermission(context, Manifest.permission.READ_CALENDAR);

    if (extras != null) {
      if (!ValueUtils.isTypeCompatible(extras, Long.class, "INTERVAL")) {
        Log.e(TAG, "Settings has an invalid type");
        throw new ContextProviderException("Settings has an invalid type");
      }
      // Without an INTERVAL key, the half-hour default is kept.
      this.interval = extras.getLong("INTERVAL", AlarmManager.INTERVAL_HALF_HOUR);
    }

    ContentQueryHelper query = new ContentQueryHelper(this.context);
    // The same helper is passed for both query arguments.
    this.calendarReceiver = new CalendarReceiver(publisher, query, query);

    IntentFilter filter = new IntentFilter("com.intel.context.provider.device.calendar.CalendarProvider");
    this.context.registerReceiver(this.calendarReceiver, filter);

    this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent();
    intent.setAction("com.intel.context.provider.device.calendar.CalendarProvider");
    // FLAG_CANCEL_CURRENT replaces a pending broadcast for this action left by an earlier start,
    // and this same PendingIntent is the one stop cancels.
    this.pendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

    // The first alarm is due at the current time, so the receiver runs immediately and then every
    // interval ms.
    this.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), this.interval, this.pendingIntent);

  }

  @Override public void stop() {
    this.alarmManager.cancel(this.pendingIntent);
    this.context.unregisterReceiver(this.calendarReceiver);
    this.calendarReceiver = null;
    this.alarmManager = null;
  }
}
