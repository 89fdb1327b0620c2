package com.intel.context.rules.action;

import android.content.Context;
import android.util.Log;

import com.intel.context.exception.ChangeBluetoothException;
import com.intel.context.rules.action.bluetooth.BluetoothAdapterWrapper;
import com.intel.context.rules.action.bluetooth.BluetoothControl;

/**
 * 
 * IRuleAction implementation. Let the user enable or disable Bluetooth
 * 
 */

public final class ChangeBluetooth implements IRuleAction {

  /*
   * When false, no real Bluetooth adapter is used
   */
  private static boolean mProductionMode = true;

  private boolean mMode;

  private BluetoothControl mBluetoothAdapter = null;

  private static final String TAG = ChangeRinger.class.getSimpleName();

  /**
   * 
   * @param mode
   *          true to enable Bluetooth, false to disable it
   * @throws ChangeBluetoothException
   *           if no Bluetooth adapter is available
   */
  public ChangeBluetooth(boolean mode) throws ChangeBluetoothException {
    this.mMode = mode;

    try {
      // mProductionMode is passed through, so when it is false the wrapper holds no adapter and
      // every call on it returns false.
      mBluetoothAdapter = new BluetoothAdapterWrapper(mProductionMode);
    }
    catch (ChangeBluetoothException e) {
      Log.e(TAG, "Bluetooth Adapter not available");
      // The failure is logged and rethrown, so no instance exists without an adapter wrapper.
      throw e;
    }
    catch (SecurityException e) {
      Log.e(TAG, "Requires BLUETOOTH_ADMIN permissions in manifest");
      throw e;
    }
  }

  @Override
  public final void execute(Context context) {
    boolean enabled = mBluetoothAdapter.isEnabled();

    // Only a mismatch between the current state and mMode triggers enable or disable; a matching
    // state is just logged.
    if (enabled != mMode) {
      if (enabled) {
        mBluetoothAdapter.disable();
      }
      else {
        mBluetoothAdapter.enable();
      }
    }
    else {
      if (!enabled) {
        Log.e(TAG, "Bluetooth already disabled");
      }
      else {
        Log.e(TAG, "Blootooth already enabled");
      }
    }
  }
}
