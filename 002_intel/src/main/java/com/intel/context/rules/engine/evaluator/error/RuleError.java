package com.intel.context.rules.engine.evaluator.error;

/**
 * A syntax error found in a rule expression: the expression, the position (-1 when it concerns
 * the whole expression) and the error code.
 */
public final class RuleError {
    private String expression;

    private int position;

    private RuleErrorCode errorCode;

    public RuleError(String expression, int position, RuleErrorCode errorCode) {
        this.expression = expression;
        this.position = position;
        this.errorCode = errorCode;
    }

    public String getExpression() {
        return expression;
    }

    public RuleErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * For example "The number of single quotes is odd in: a.b == 'x".
     */
    public String getMessage() {
        String message = errorCode.getDescription();
        if (position >= 0) {
            message += " at position " + position;
        }
        return message + " in: " + expression;
    }
}
