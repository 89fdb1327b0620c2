/*
 * Watches battery state by registering one BatteryHarvester for both battery-changed and
 * power-disconnected broadcasts, configured from the settings bundle. start must run before stop,
 * because stop uses the context and receiver that start stores.
 */
package com.intel.context.provider.device.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.intel.context.error.ContextProviderException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.device.battery.stateHarvester.BatteryHarvester;

/**
 * Provider for battery level monitoring
 */
public class BatteryProvider implements IStateProvider {
	private IProviderPublisher mPublisher = null;

	private Context mContext;

	private BatteryHarvester batteryLevelReceiver = null;

	@Override
	public void start(Context context, IProviderPublisher publisher,
			Bundle settings) throws ContextProviderException {

		mPublisher = publisher;
		// These defaults apply when settings is null or lacks a key.
		int monitorInterval = 0;
		String operationMode = "FULL_MODE";
		if (settings != null) {
			monitorInterval = settings.getInt("MONITOR_INTERVAL",
					monitorInterval);
			operationMode = settings.getString("OPERATION_MODE", operationMode);
		}
		mContext = context;

		batteryLevelReceiver = new BatteryHarvester(mPublisher,
				monitorInterval, operationMode);
		IntentFilter batteryLevelFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);

		IntentFilter baterryDisconnected = new IntentFilter(
				Intent.ACTION_POWER_DISCONNECTED);
		// The same receiver instance is registered under two filters, so a single
		// unregisterReceiver in stop removes both registrations.
		mContext.registerReceiver(batteryLevelReceiver, batteryLevelFilter);
		mContext.registerReceiver(batteryLevelReceiver, baterryDisconnected);
	}

	@Override
	public void stop() {
		mContext.unregisterReceiver(batteryLevelReceiver);
		batteryLevelReceiver = null;
	}
}
