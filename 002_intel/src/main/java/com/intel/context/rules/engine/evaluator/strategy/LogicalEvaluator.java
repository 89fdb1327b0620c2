/*
 * Evaluates a logical rule by running each member's own evaluation strategy and combining the
 * results with the stored AND, OR or NOR operation. With operation 0 the result is the first
 * member's alone, and an unknown operation gives false.
 */
package com.intel.context.rules.engine.evaluator.strategy;

import com.intel.context.rules.engine.evaluator.ForwardChangingRule;
import com.intel.context.rules.engine.evaluator.error.RuleEvaluationException;

public final class LogicalEvaluator implements EvalStrategy {

  /* (non-Javadoc)
   * @see com.intel.context.rules.engine.evaluator.strategy.EvalStrategy#evaluate(com
   * .intel.context.rules.engine.evaluator.ForwardChangingRule)
   */
  @Override
  public boolean evaluate(ForwardChangingRule function) throws RuleEvaluationException {
    int op = function.getOperation();
    // Both strategies are fetched before the operation is checked, so both members must be present
    // even when the operation is 0.
    EvalStrategy firstStr = function.getFirstMember().getEvalStrategy();
    EvalStrategy secondStr = function.getSecondMember().getEvalStrategy();
    if (op == 0) return firstStr.evaluate(function.getFirstMember());

    // NOR holds when both are false. The second member is evaluated only when the first leaves
    // the result open.
    switch (op) {
      case ForwardChangingRule.CONDITION_NOR:
        if (!firstStr.evaluate(function.getFirstMember())
                && !secondStr.evaluate(function.getSecondMember())) {
          return true;
        }
        return false;
      case ForwardChangingRule.CONDITION_OR:
        if (firstStr.evaluate(function.getFirstMember())
                || secondStr.evaluate(function.getSecondMember())) {
          return true;
        }
        return false;
      case ForwardChangingRule.CONDITION_AND:
        if (firstStr.evaluate(function.getFirstMember())
                && secondStr.evaluate(function.getSecondMember())) {
          return true;
        }
        return false;
      default:
        return false;
    }
  }
}
