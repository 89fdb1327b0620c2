package com.intel.context.rules.action.bluetooth;

import android.bluetooth.BluetoothAdapter;

import com.intel.context.exception.ChangeBluetoothException;

/**
 * Every method reports false and changes nothing when no adapter was obtained.
 */
public class BluetoothSwitch implements BluetoothControl 
{
  private static final String logTag = BluetoothSwitch.class.getSimpleName();

  private BluetoothAdapter adapter;

  /**
   * Initialize this controller.
   * @param enable
   * true if the Bluetooth adapter will be initialized,
   * false if not
   * @throws ChangeBluetoothException if the bluetooth adapter is not available.
   */
  public BluetoothSwitch(boolean enable) throws ChangeBluetoothException {
    // With enable false the adapter stays null, so the methods below return false without touching
    // Bluetooth.
    if (enable) {
      adapter = BluetoothAdapter.getDefaultAdapter();
      if (adapter == null) {
        throw new ChangeBluetoothException("Bluetooth adapter is not available");
      }
    }
  }
  
  
  
  /**
   * Enables the bluetooth adapter.
   * @return true if the call is successful; false if the adapter is not available.
   */
  public final boolean enable() {    
    if (adapter == null) {
      return false;
    }
    // True means the turn-on request was accepted; isEnabled may still read false until the
    // adapter finishes starting.
    return adapter.enable();
  }

  /**
   * Disables the bluetooth adapter.
   * @return true if the call is successful; false if the adapter is not available.
   */
  public final boolean disable() {
    if (adapter == null) {
      return false;
    }
    return adapter.disable();
  }
  
  /**
   * Gets the state of the Bluetooth adapter.
   * @return true if the Bluetooth adapter is on, false if the adapter is off or not available.
   */
  public final boolean isEnabled() {
    if (adapter == null) {
      return false;
    }
    return adapter.isEnabled();
  }

}
