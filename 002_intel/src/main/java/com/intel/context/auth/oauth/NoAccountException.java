package com.intel.context.auth.oauth;

/**
 * Thrown when the account asked for is not registered on the device.
 */
public final class NoAccountException extends Exception {
    private static final long serialVersionUID = 1L;

    public NoAccountException(String message) {
        super(message);
    }
}
