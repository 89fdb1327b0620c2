package com.intel.context.rules.engine.evaluator.parser;

import com.intel.context.rules.engine.evaluator.ForwardChangingRule;

/**
 * Splits a rule expression into its members and operation. Errors are added to the rule given.
 */
public interface ExpressionParser {
    ForwardChangingRule parse(ForwardChangingRule function);
}
