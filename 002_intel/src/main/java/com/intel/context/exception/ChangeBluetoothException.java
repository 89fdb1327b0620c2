package com.intel.context.exception;

/**
 * Signals that the Bluetooth adapter needed by a rule action is not available.
 */
public class ChangeBluetoothException extends Exception {
    private static final long serialVersionUID = 1L;

    public ChangeBluetoothException(String message) {
        super(message);
    }
}
