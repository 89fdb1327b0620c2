package com.intel.context.rules.engine.evaluator.error;

/**
 * The kinds of syntax error found in a rule expression.
 */
public enum RuleErrorCode {
    ODD_PARENTHESIS_NUMBER("The number of opening and closing parentheses does not match"),
    ODD_SINGLE_QUOTES_NUMBER("The number of single quotes is odd"),
    INVALID_FM_NOT_EQUATION("The first member can not be a comparison"),
    INVALID_SM_NOT_EQUATION("The second member can not be a comparison"),
    INVALID_FM_NOT_LOGICAL_OPERATORS("The first member can not hold logical operators"),
    INVALID_SM_NOT_LOGICAL_OPERATORS("The second member can not hold logical operators"),
    MUST_BE_PRECEDED_BY_BLANK_SPACE("The operator must be preceded by a blank space"),
    MUST_BE_FOLLOWED_BY_BLANK_SPACE("The operator must be followed by a blank space"),
    WRONG_FORMAT_NUMBER("The number has a wrong format"),
    NUMBER_OF_ARGUMENTS_DO_NOT_MATCH("The number of arguments does not match the function"),
    FUNCTION_DO_NOT_EXIST("The function does not exist");

    private String description;

    private RuleErrorCode(String description) {
        this.description = description;
    }

    public final String getDescription() {
        return description;
    }
}
