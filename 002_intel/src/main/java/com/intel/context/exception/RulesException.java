package com.intel.context.exception;

/**
 * Signals that a rule could not be created, activated, stored or evaluated.
 */
public class RulesException extends Exception {
    private static final long serialVersionUID = 1L;

    public RulesException(String message) {
        super(message);
    }
}
