package com.intel.context.auth.rest;

/**
 * Thrown when the token service gives no usable token.
 */
public final class AuthorizationException extends Exception {
    private static final long serialVersionUID = 1L;

    public AuthorizationException(String message) {
        super(message);
    }
}
