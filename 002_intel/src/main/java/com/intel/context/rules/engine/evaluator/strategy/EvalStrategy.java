package com.intel.context.rules.engine.evaluator.strategy;

import com.intel.context.rules.engine.evaluator.ForwardChangingRule;
import com.intel.context.rules.engine.evaluator.error.RuleEvaluationException;

/**
 * Evaluates a parsed rule expression to true or false.
 */
public interface EvalStrategy {
    boolean evaluate(ForwardChangingRule function) throws RuleEvaluationException;
}
