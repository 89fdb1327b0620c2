package com.intel.context.exception;

/**
 * Signals that an operation of the Context SDK failed.
 */
public class ContextException extends Exception {
    private static final long serialVersionUID = 4176364961245307201L;

    public ContextException(String message) {
        super(message);
    }

    public ContextException(Throwable cause) {
        super(cause);
    }

    public ContextException(String message, Throwable cause) {
        super(message, cause);
    }
}
