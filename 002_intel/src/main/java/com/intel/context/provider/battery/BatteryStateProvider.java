package com.intel.context.provider.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.util.ValueUtils;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.battery.receiver.BatteryReceiver;

/**
 * Registers one BatteryReceiver for battery-changed and power-disconnected broadcasts, and
 * unregisters it in stop.
 */
public class BatteryStateProvider implements IStateProvider {

  /** Context received at start */
  private Context appContext;

  /** Used to fire Context items to the service */
  private IProviderPublisher publisher = null;

  /** Broadcaster receiver to manage events */
  private BatteryReceiver batteryReceiver = null;

  private static final String TAG = BatteryStateProvider.class.getSimpleName();

  /**
   * Instantiates a new Battery provider, creates required instances and registers receivers.
   *
   * @param appCx Context received from the service.
   * @param publisher Publisher reference used to dispatch items to the service.
   * @param settingsBundle Bundle with initial provider settings.
   * @throws ContextProviderException If Bundle settings have invalid values.
   */
  @Override
  public void start(final Context appCx, final IProviderPublisher publisher, final Bundle settingsBundle) throws ContextProviderException {
    this.publisher = publisher;

    // Zero tells the receiver to keep its own two-minute default; only positive values override
    // it.
    int monitorInterval = 0;
    String operationMode = "FULL_MODE";

    // A null bundle keeps FULL_MODE and the receiver's default interval.
    if (settingsBundle != null) {
      // Types are checked before any value is read, so a wrongly typed key fails start before any
      // receiver is registered.
      if (!ValueUtils.isTypeCompatible(settingsBundle, Integer.class, "MONITOR_INTERVAL")
          || !ValueUtils.isTypeCompatible(settingsBundle, String.class, "OPERATION_MODE")) {
        Log.e(TAG, "Settings has an invalid type");
        throw new ContextProviderException("Settings has an invalid type");
      }

      monitorInterval = settingsBundle.getInt("MONITOR_INTERVAL", 0);

      // An absent OPERATION_MODE keeps FULL_MODE; a present one must be one of the three mode
      // names or start fails.
      if (settingsBundle.containsKey("OPERATION_MODE")) {
        if (ValueUtils.containsValue(settingsBundle.getString("OPERATION_MODE"), new String[]{ "FULL_MODE", "MEDIUM_MODE", "ECONOMIZER_MODE" })) {
          operationMode = settingsBundle.getString("OPERATION_MODE");
        } else {
          Log.e(TAG, "OPERATION_MODE has an invalid value");
          throw new ContextProviderException("OPERATION_MODE has an invalid value");
        }
      }
    }

    this.appContext = appCx;

    batteryReceiver = new BatteryReceiver(this.publisher, monitorInterval, operationMode);
    final IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    final IntentFilter batteryFilter2 = new IntentFilter(Intent.ACTION_POWER_DISCONNECTED);
    // Both filters register the same receiver instance, so the single unregister in stop removes
    // both.
    this.appContext.registerReceiver(this.batteryReceiver, batteryFilter);
    this.appContext.registerReceiver(this.batteryReceiver, batteryFilter2);
  }

  /** Unregister the {@link com.intel.context.provider.battery.receiver.BatteryReceiver} and clean global references. */
  @Override
  public void stop() {
    // stop needs a preceding successful start, since appContext and batteryReceiver are only set
    // there.
    this.appContext.unregisterReceiver(this.batteryReceiver);
    this.batteryReceiver = null;
  }
}
