package com.intel.context.rules.action.bluetooth;

/**
 * Switches the Bluetooth adapter on or off and reads its state.
 */
public interface BluetoothControl {
    boolean enable();

    boolean disable();

    boolean isEnabled();
}
