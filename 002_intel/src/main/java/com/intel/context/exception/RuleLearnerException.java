package com.intel.context.exception;

/**
 * Signals that a rule learner could not be started, stopped or reset.
 */
public class RuleLearnerException extends Exception {
    private static final long serialVersionUID = 1L;

    public RuleLearnerException(String message) {
        super(message);
    }
}
