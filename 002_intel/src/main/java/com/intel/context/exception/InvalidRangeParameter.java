package com.intel.context.exception;

/**
 * Thrown when a page of results cannot be reached: out of range, or its fetch failed.
 */
public class InvalidRangeParameter extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidRangeParameter(String message) {
        super(message);
    }

    public InvalidRangeParameter(String message, Throwable cause) {
        super(message, cause);
    }
}
