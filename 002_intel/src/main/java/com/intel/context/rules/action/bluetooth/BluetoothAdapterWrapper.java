/*
 * Wraps the default Bluetooth adapter behind BluetoothControl so ChangeBluetooth can run without
 * real hardware. With realAdapter false no adapter is fetched, and every call reports false.
 */
package com.intel.context.rules.action.bluetooth;

import android.bluetooth.BluetoothAdapter;

import com.intel.context.exception.ChangeBluetoothException;

public class BluetoothAdapterWrapper implements BluetoothControl {
	
	public BluetoothAdapterWrapper (boolean realAdapter) throws ChangeBluetoothException {
		// When a real adapter is requested, a device without one fails construction with
		// ChangeBluetoothException instead of keeping a null adapter.
		if (realAdapter) {
			adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null) {
				throw new ChangeBluetoothException("Bluetooth adapter is not available");
			}
		}
	}
	
	private BluetoothAdapter adapter;
	private static final String TAG = BluetoothAdapterWrapper.class.getSimpleName();

	@Override
	public final boolean enable() {
		if (adapter == null) {
			return false;
		}
		else {
			return adapter.enable();
		}
	}

	@Override
	public final boolean disable() {
		if (adapter == null) {
			return false;
		}
		else {
			return adapter.disable();
		}
	}

	@Override
	public final boolean isEnabled() {
		if (adapter == null) {
			return false;
		}
		else {
			return adapter.isEnabled();
		}
	}
}
