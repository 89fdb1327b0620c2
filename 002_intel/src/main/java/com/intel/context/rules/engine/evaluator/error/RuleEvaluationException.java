package com.intel.context.rules.engine.evaluator.error;

/**
 * Signals that a rule expression could not be evaluated, for example a division by zero.
 */
public class RuleEvaluationException extends Exception {
    private static final long serialVersionUID = 1L;

    public RuleEvaluationException(String message) {
        super(message);
    }
}
