package com.intel.context.error;

import com.intel.context.item.ContextType;

/**
 * An error reported to a listener or callback: a message, its code and, for errors of a
 * provider, the context type it concerns.
 */
public class ContextError {
    private final String message;
    private final ErrorCode errorCode;
    private final ContextType contextType;

    public ContextError(String message, ErrorCode errorCode) {
        this(message, errorCode, null);
    }

    public ContextError(String message, ErrorCode errorCode, ContextType contextType) {
        this.message = message;
        this.errorCode = errorCode;
        this.contextType = contextType;
    }

    public String getMessage() {
        return message;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public ContextType getContextType() {
        return contextType;
    }

    @Override
    public String toString() {
        return errorCode + ": " + message;
    }
}
