package com.intel.exception;

/**
 * Thrown when no stored token of the requested authentication type is available.
 */
public class NotAuthenticatedException extends Exception {
    private static final long serialVersionUID = 1L;

    public NotAuthenticatedException() {
        super("Not authenticated.");
    }

    public NotAuthenticatedException(Throwable cause) {
        super("Not authenticated.", cause);
    }
}
