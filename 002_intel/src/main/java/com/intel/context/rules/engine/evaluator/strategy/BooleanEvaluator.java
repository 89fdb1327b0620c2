/*
 * Evaluates a rule from its own value alone: a Boolean value is returned as it is, and any other
 * value, null included, counts as true. Members and operation are not consulted.
 */
package com.intel.context.rules.engine.evaluator.strategy;

import com.intel.context.rules.engine.evaluator.ForwardChangingRule;
import com.intel.context.rules.engine.evaluator.error.RuleEvaluationException;

public final class BooleanEvaluator implements EvalStrategy {
  /* (non-Javadoc)
   * @see com.intel.context.rules.engine.evaluator.strategy.EvalStrategy#evaluate(com
   * .intel.context.rules.engine.evaluator.ForwardChangingRule)
   */
  @Override
  public boolean evaluate(ForwardChangingRule function) throws RuleEvaluationException {
    Object value = function.getValue();
    if (value instanceof Boolean) {
      return (Boolean) value;
    } else {
      return true;
    }

  }

}
