/*
 * Turns battery broadcasts into Battery items with level, status, plug state, temperature, minutes
 * on battery and an estimated remaining life, and hands them to the publisher. A power-disconnect
 * broadcast only records the disconnect time; any other broadcast is dropped unless interval ms
 * have passed since the last processed one. State shared between broadcasts lives in the
 * "BatteryHarvesterPreferences" preferences (last disconnect, saved level, its timestamp and the
 * saved life estimate) and in the fields lastUpdateTime, wasPlugged and lastStateHash. An item is
 * published only when the operation mode allows it and its string form differs from the last
 * published one.
 */
package com.intel.context.provider.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;

import com.intel.context.item.Battery;
import com.intel.context.item.battery.BatteryStatus;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.statemanager.itemhelpers.ItemHelper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public final class BatteryReceiver extends BroadcastReceiver {

  private IProviderPublisher publisher = null;
  private String operationMode = "FULL_MODE";
  /**
   * Wall-clock time of the last processed change broadcast; it starts at 0, so the first change
   * broadcast always passes the interval check.
   */
  private long lastUpdateTime;
  // Minimum time between updates, 2 minutes by default
  private int interval = 120000;
  /**
   * Hash of the string form of the last published item, used to skip publishing a state identical
   * to the previous one.
   */
  private int lastStateHash = 0;
  /**
   * Plug state from the previous processed broadcast; it starts false, so a first broadcast that
   * is plugged counts as a plug change.
   */
  private boolean wasPlugged = false;

  private SharedPreferences prefs;
  private SharedPreferences.Editor prefsEditor;

  /**
   * A monitorInterval of zero or less keeps the 120000 ms default, and a null operationMode keeps
   * FULL_MODE.
   */
  public BatteryReceiver(final IProviderPublisher publisher, final int monitorInterval,
      final String operationMode) {
    this.publisher = publisher;

    if (monitorInterval > 0) {
      this.interval = monitorInterval;
    }

    if ((operationMode != null) && (operationMode != "")) {
      this.operationMode = operationMode;
    }
  }

  @Override
  public final void onReceive(final Context context, final Intent intent) {
    final String action = intent.getAction();

    // Preferences are fetched on each broadcast because the context is only given here; every
    // saved value read below carries over between broadcasts through them.
    this.prefs = context.getSharedPreferences("BatteryHarvesterPreferences", Context.MODE_PRIVATE);
    this.prefsEditor = this.prefs.edit();

    if(action.equals(Intent.ACTION_POWER_DISCONNECTED))
    {
      // Later change broadcasts subtract this moment from the current time to get the time spent
      // on battery.
      this.prefsEditor.putLong("lastConnected", Calendar.getInstance().getTimeInMillis());
      this.prefsEditor.commit();

    } else {

      // A change broadcast within interval ms of the last processed one is ignored completely: no
      // item is built and nothing is saved. With 120000 ms, one arriving 60 s after the last is
      // dropped.
      if ((Calendar.getInstance().getTimeInMillis() - lastUpdateTime) > this.interval) {
        final long savedTimestamp = this.prefs.getLong("levelSavedTimestamp", 0);
        final long savedLevel = this.prefs.getLong("levelSaved", 0);

        final int currentLevel = getLevelPercent(intent);
        // Absolute change from the last saved level, e.g. saved 50 and current 47 gives 3, enough
        // for MEDIUM_MODE but not for ECONOMIZER_MODE.
        final int levelDiff = (int)Math.abs(savedLevel-currentLevel);
        final boolean isPlugged = isPlugged(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
        final boolean pluggedStateChanged = (this.wasPlugged != isPlugged);
        // Updated even when nothing ends up published, so a plug change is only noticed by the
        // first processed broadcast after it.
        this.wasPlugged = isPlugged;

        // The item is always built and stored, but only published when the mode allows it
        final boolean shouldUpdate = this.operationMode.equals("FULL_MODE")
            || (this.operationMode.equals("MEDIUM_MODE") && (levelDiff >= 3 || pluggedStateChanged))
            || (this.operationMode.equals("ECONOMIZER_MODE") && (levelDiff >= 5 || pluggedStateChanged));

        final int level = getLevelPercent(intent);
        final Bundle bundle = intent.getExtras();
        final boolean present = bundle.getBoolean(BatteryManager.EXTRA_PRESENT);
        final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);

        // Status codes outside the four known ones stay "UNKNOWN"; each name set here has to match
        // a BatteryStatus constant for valueOf below.
        String statusName = "UNKNOWN";

        switch (status) {
          case BatteryManager.BATTERY_STATUS_CHARGING:
            statusName = "CHARGING";
            break;
          case BatteryManager.BATTERY_STATUS_FULL:
            statusName = "FULL";
            break;
          case BatteryManager.BATTERY_STATUS_DISCHARGING:
            statusName = "DISCHARGING";
            break;
          case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
            statusName = "NOT_CHARGING";
            break;
          case BatteryManager.BATTERY_STATUS_UNKNOWN:
          default:
            break;
        }

        final Battery battery = new Battery(level, present, BatteryStatus.valueOf(statusName),
            isPlugged(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)));

        // The extra is in tenths of a degree and integer division drops the fraction, so 305
        // becomes 30.
        battery.setTemperature(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10);

        long timeOnBattery;
        final int statusD = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = statusD == BatteryManager.BATTERY_STATUS_CHARGING
            || isPlugged(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
        long lastConnected = this.prefs.getLong("lastConnected", 0);

        // Charging or a plugged source clears lastConnected, so time on battery stays 0 until the
        // next disconnect.
        if( isCharging && lastConnected > 0) {
          this.prefsEditor.putLong("lastConnected", 0);
          this.prefsEditor.commit();
          timeOnBattery = 0;
        } else if(lastConnected > 0) {
          timeOnBattery = Calendar.getInstance().getTimeInMillis() - lastConnected;
        } else {
          timeOnBattery = 0;
        }

        // Milliseconds to whole minutes, e.g. 5400000 ms gives 5400 s and then 90 minutes.
        battery.setTimeOnBattery(TimeUnit.MILLISECONDS.toSeconds(timeOnBattery) / 60);

        // Initial estimate: six minutes per level percent
        final long levelSaved = getLevelPercent(intent);
        // For example 80% gives an initial estimate of 480 minutes.
        long calculatedLife = 6 * levelSaved;
        final long currentTimestamp = Calendar.getInstance().getTimeInMillis();
        // Before any estimate has been saved, the fresh six-minutes-per-point value stands in as
        // the saved one.
        long lifeDiffAccumulated = this.prefs.getLong("remainingBatteryLifeSaved", calculatedLife);

        // Positive when the level fell since the last save, negative when it rose; with nothing
        // saved yet savedLevel is 0, so it is negative or zero.
        long levelDrop = savedLevel - levelSaved;

        // On a drop of three or more points, the estimate is time per point times points left.
        // E.g. 60% to 55% in 1800000 ms gives 360000 ms per point, so 55 points give 330 minutes,
        // which is averaged with the saved estimate.
        if(levelDrop > 2) {

          long timeDiff = currentTimestamp - savedTimestamp;
          long millisPerPoint = timeDiff/levelDrop;
          long millisecondsLeft = millisPerPoint * levelSaved;
          long minutesLeft = TimeUnit.MILLISECONDS.toSeconds(millisecondsLeft) / 60;

          // Average the new estimate with the saved value
          calculatedLife = (lifeDiffAccumulated + minutesLeft) / 2;

        } else if(savedLevel > 0) {
          // For smaller drops or rises the saved estimate is scaled by the level ratio, e.g. 300
          // minutes saved at 50% and now 49% gives 294.
          calculatedLife = (lifeDiffAccumulated * levelSaved) / savedLevel;
        }

        // Save the values unless the level dropped by one or two points since the last save
        if( levelDrop < 1 || levelDrop > 2) {
          this.prefsEditor.putLong("levelSavedTimestamp", currentTimestamp);
          this.prefsEditor.putLong("levelSaved", levelSaved);
          this.prefsEditor.putLong("remainingBatteryLifeSaved", calculatedLife);
          this.prefsEditor.commit();
        }

        battery.setRemainingBatteryLife(calculatedLife);

        final String stringItem = ItemHelper.getStateValue(battery);
        final int newStringHash = stringItem.hashCode();

        if ((this.publisher != null) && (this.lastStateHash != newStringHash)
            && shouldUpdate) {
          this.publisher.updateState(battery);
          this.lastStateHash = newStringHash;
        }

        // Set after each processed broadcast, published or not, so the throttle counts from the
        // last processed broadcast.
        lastUpdateTime = Calendar.getInstance().getTimeInMillis();

      }

    }
  }

  /**
   * Only AC, USB and wireless count as plugged; 0 and any other plug type read as unplugged.
   */
  private static boolean isPlugged(final int plugged) {
    boolean isPlugged = false;

    switch (plugged) {
      case BatteryManager.BATTERY_PLUGGED_AC:
      case BatteryManager.BATTERY_PLUGGED_USB:
      case BatteryManager.BATTERY_PLUGGED_WIRELESS:
        isPlugged = true;
        break;
      default:
        break;
    }

    return isPlugged;
  }

  /**
   * Integer division, e.g. level 37 at scale 50 gives 74; a missing or zero scale yields 0.
   */
  private static int getLevelPercent(final Intent intent) {
    final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
    int levelPercent = 0;

    if (scale > 0) {
      levelPercent = (level * 100) / scale;
    }

    return levelPercent;
  }
}
