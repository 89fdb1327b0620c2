package com.intel.context;

import com.intel.context.exception.RulesException;
import com.intel.context.rules.action.IRuleAction;
import com.intel.context.rules.engine.RulesEngine;
import com.intel.context.rules.engine.evaluator.ForwardChangingRule;
import com.intel.context.rules.engine.evaluator.error.RuleError;
import com.intel.context.rules.engine.state.RuleFactory;
import com.intel.util.ContextLocator;

import java.util.List;

/**
 * This class represents a user-definable rule
 */
public final class Rule {

    // Looked up by name through reflection in RuleManager
    private ForwardChangingRule mRule = null;
    
    /**
     * Full constructor
     * @param identifier Rule's ID
     * @param description Rule's description
     * @param expression Expression of the rule
     * @param actionsTrue List of IRuleAction that will be executed when the rule becomes true
     * @param actionsFalse List of IRuleAction that will be executed when the rule becomes false
     */
    public Rule(String identifier, String description, String expression, List<IRuleAction> actionsTrue, List<IRuleAction> actionsFalse) {
        // Parsing must come before evaluateSyntax, which checks the parsed expression. An invalid
        // expression throws IllegalArgumentException carrying every error message, each followed
        // by a newline, and RuleManager turns that into RulesException.
        ForwardChangingRule rule = new ForwardChangingRule(identifier, description, expression);
        rule.parseExpression();
        
        if (!rule.evaluateSyntax()) {
            String msg = "";
            for (RuleError error : rule.getErrors()) {
                msg += error.getMessage() + "\n";
            }
            throw new IllegalArgumentException(msg);
        }

        // Actions are attached only after the syntax passes, and null lists are passed through.
        rule.setOnTrueActions(actionsTrue);
        rule.setOnFalseActions(actionsFalse);

        this.mRule = rule;
    }

    /**
     * Simple constructor
     * @param identifier Rule's ID
     * @param description Rule's description
     * @param expression Expression of the rule
     * @param actionsTrue List of IRuleAction that will be executed when the rule becomes true
     */
    public Rule(String identifier, String description, String expression, List<IRuleAction> actionsTrue) {
        // onFalse actions are null in this form.
        this(identifier, description, expression, actionsTrue, null);
    }

    /**
     * Activates the rule
     * @param enableProvider Parameter that controls if the service should automatically enable the needed providers
     * @throws RulesException exception 
     */
    public final void activate(Boolean enableProvider) throws RulesException {
        // Each call builds a new RulesEngine over the factory from ContextLocator.
        RuleFactory ruleFactory = ContextLocator.getRulesEngine();
        RulesEngine engine = new RulesEngine(ruleFactory);
        // The flag is set on the rule before activation so the engine sees it.
        mRule.enableProviderAutomatically(enableProvider);
        engine.activate(mRule);
    }

    /**
     * Activates the rule and enables automatically the requested providers
     * @throws RulesException exception 
     */
    public final void activate() throws RulesException {
        activate(true);
    }

    /**
     * Deactivates the rule
     */
    public final void deactivate() {
        RuleFactory ruleFactory = ContextLocator.getRulesEngine();
        RulesEngine engine = new RulesEngine(ruleFactory);
        // Acts on mRule, which RuleManager swaps for the engine's own rule when wrapping active
        // rules.
        engine.deactivate(mRule);
    }

    /**
     * Saves the rule
     * @throws RulesException exception 
     */    
    public final void save() throws RulesException {
        RuleFactory ruleFactory = ContextLocator.getRulesEngine();
        RulesEngine engine = new RulesEngine(ruleFactory);
        engine.addToStore(mRule);
    }

    /**
     * Deletes the rule from the store
     */
    public final void remove() {
        RuleFactory ruleFactory = ContextLocator.getRulesEngine();
        RulesEngine engine = new RulesEngine(ruleFactory);
        engine.removeFromStore(mRule);
    }

    /**
     * Get onTrue actions
     * @return onTrue List of IRuleAction that will be executed when the rule becomes true
     */
    public final List<IRuleAction> getOnTrueActions() {
        return mRule.getActionsTrue();
    }

    /**
     * Get onFalse actions
     * @return onFalse List of IRuleAction that will be executed when the rule becomes false
     */
    public final List<IRuleAction> getOnFalseActions() {
        return mRule.getActionsFalse();
    }

    /**
     * Get rule's ID
     * @return Rule ID
     */
    public final String getName() {
        return mRule.getName();
    }

    /**
     * Get rule's description
     * @return Rule description
     */
    public final String getDescription() {
        return mRule.getDescription();
    }

}
