package com.intel.context.rules.engine.evaluator;

import com.intel.context.rules.action.IRuleAction;
import com.intel.context.rules.engine.evaluator.error.RuleEvaluationException;

import java.util.List;
import java.util.Map;

/**
 * A rule as the engine, the collectors and the rule store see it: a named condition with the
 * actions to run when it becomes true or false.
 */
public interface Rule {
    String getName();

    String getDescription();

    String getCondition();

    List<IRuleAction> getActionsTrue();

    List<IRuleAction> getActionsFalse();

    void setOnTrueActions(List<IRuleAction> actions);

    void setOnFalseActions(List<IRuleAction> actions);

    boolean eval(Map<String, Resolver> inputs) throws RuleEvaluationException;

    /**
     * The context names the condition reads, such as "battery" for "battery.level &lt; 20".
     */
    List<String> getInputKeys();

    boolean enableProviderAutomatically();
}
