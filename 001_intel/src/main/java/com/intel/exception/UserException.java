package com.intel.exception;

/**
 * Thrown when the user's details or scopes cannot be read.
 */
public class UserException extends Exception {
    private static final long serialVersionUID = 1L;

    public UserException(String message) {
        super(message);
    }

    public UserException(String message, Throwable cause) {
        super(message, cause);
    }
}
