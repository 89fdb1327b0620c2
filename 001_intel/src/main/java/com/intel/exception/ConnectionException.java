package com.intel.exception;

/**
 * Thrown when the connection to the server stays lost too long.
 */
public class ConnectionException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConnectionException(String message) {
        super(message);
    }
}
