/*
 * Rule action that moves the Bluetooth adapter toward a requested on or off state. The constructor
 * wraps the adapter in a BluetoothSwitch and logs and rethrows when the adapter is unavailable or
 * permission is missing. execute toggles the adapter only when its current state differs from
 * mMode, and otherwise only logs.
 */
package com.intel.context.rules.action;

import android.content.Context;
import android.util.Log;

import com.intel.context.rules.action.bluetooth.BluetoothController;
import com.intel.context.rules.action.bluetooth.BluetoothSwitch;
import com.intel.context.exception.ChangeBluetoothException;

public final class ChangeBluetooth implements IRuleAction {
    private static final String TAG = ChangeRinger.class.getSimpleName();
    private boolean mMode;
    private BluetoothController mBluetoothAdapter = null;
    /**
     * Static, so every instance builds its BluetoothSwitch with the same value.
     */
    private static boolean mProductionMode = true;

    /**
     * Constructor
     *
     * @param mode the Bluetooth state to set
     * @throws ChangeBluetoothException if the Bluetooth adapter is not available
     */
    public ChangeBluetooth(boolean mode) throws ChangeBluetoothException  {
        mMode = mode;
        try {
            mBluetoothAdapter = new BluetoothSwitch(mProductionMode);
        } catch (ChangeBluetoothException e) {
            Log.e(TAG, "Bluetooth Adapter not available");
            throw e;
        } catch (SecurityException e) {
            Log.e(TAG, "Requires BLUETOOTH_ADMIN permissions in manifest");
            throw e;
        }
    }

    public void execute(Context context) {
        boolean btStatus = mBluetoothAdapter.isEnabled();

        // Example: mMode true with the adapter off calls enable; mMode true with the adapter
        // already on changes nothing and only logs.
        if (btStatus != mMode) {
            if (btStatus) {
                mBluetoothAdapter.disable();
                Log.d(TAG, "Disabling Bluetooth");
            } else {
                mBluetoothAdapter.enable();
                Log.d(TAG, "Enabling Bluetooth");
            }
        } else {
            if (!btStatus) {
                Log.e(TAG, "Bluetooth already disabled");
            } else {
                Log.e(TAG, "Blootooth already enabled");
            }
        }
    }
}
