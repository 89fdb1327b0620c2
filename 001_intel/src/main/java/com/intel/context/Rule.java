package com.intel.context;

import com.intel.context.rules.action.IRuleAction;
import com.intel.context.rules.engine.RulesEngine;
import com.intel.context.rules.engine.evaluator.ForwardChangingRule;
import com.intel.context.rules.engine.evaluator.syntax.ParseError;
import com.intel.context.rules.engine.state.CollectorFactory;
import com.intel.errors.ServiceLocator;
import com.intel.context.exception.RulesException;

import java.util.List;

/**
 * In context-aware computing, a forward chaining rule is of the form:
 * <p>IF condition THEN action</p>
 * where "condition" involves a set of context variables, and "action" represents a set of actions to perform.
 * <p>
 * This Rule object has a concept of "onTrue" and "onFalse" actions, these actions are
 * executed when the condition statement is true or false.
 * </p>
 */
public final class Rule {
	
	// Looked up by name through reflection in RuleManager
	private ForwardChangingRule mRule = null;
	
	/**
	 * Constructs a new rule given all its necessary components.
	 * @param name Name for the rule to create.
	 * @param description Description for the rule to create.
	 * @param expression Expression of the rule to create.
	 * @param onTrueActions List of actions to perform when the condition is true.
	 * @param onFalseActions List of actions to perform when the condition is false.
	 */
	public Rule(String name, String description, String expression, List<IRuleAction> onTrueActions, List<IRuleAction> onFalseActions){
		
		// The expression is parsed and syntax-checked inside the constructor, so an invalid
		// expression never yields a Rule object.
		ForwardChangingRule rule = new ForwardChangingRule(name, description, expression);
		rule.parseExpression();
		
		if (!rule.evaluateSyntax()) {
			// All parse errors are joined, one per line, into the exception message; two errors
			// "a" and "b" give "a\nb\n".
			String exceptionMessage = "";
			for (ParseError error : rule.getErrors()) {
				exceptionMessage += error.getMessage() + "\n";
			}
			throw new IllegalArgumentException(exceptionMessage);
		}
		
		// Actions are attached only after the syntax check passes. The four-argument constructor
		// passes null for the false actions.
		rule.setOnTrueActions(onTrueActions);
		rule.setOnFalseActions(onFalseActions);
		mRule = rule;
	}
	
	/**
	 * Constructs a new rule given all its necessary components.
	 * @param name Name for the rule to create.
	 * @param description Description for the rule to create.
	 * @param expression Expression of the rule to create.
	 * @param onTrueActions List of actions to perform when the condition is true.
	 */
	public Rule(String name, String description, String expression, List<IRuleAction> onTrueActions) {
		this(name, description, expression, onTrueActions, null);
	}
	
	/**
	 * Activates a rule into the rules engine evaluation process.
	 * @param activateProviders Activate automatically the necessary providers for the rule to evaluate.
	 * @throws RulesException
	 */
	public final void activate(Boolean activateProviders) throws RulesException {
		
		// Each call builds a new RulesEngine over the collector factory from ServiceLocator; what
		// is registered is this rule's own mRule object.
		CollectorFactory collectorFactory = ServiceLocator.getRulesEngine();
		RulesEngine rulesEngine = new RulesEngine(collectorFactory);
		// The provider flag is set on the rule before registration, so it is already in place when
		// the engine receives the rule.
		this.mRule.enableProviderAutomatically(activateProviders);
		rulesEngine.registerRule(this.mRule);
	}
	
	/**
	 * Activates a rule into the rules engine evaluation process.
	 * @throws RulesException
	 */
	public final void activate() throws RulesException {
		
		// The no-argument form always activates the rule's providers automatically.
		activate(true);
	}
	
	/**
	 * Deactivates a rule to prevent the rules engine of keeping evaluating its conditions.
	 */
	public final void deactivate() {
		
		CollectorFactory collectorFactory = ServiceLocator.getRulesEngine();
		RulesEngine rulesEngine = new RulesEngine(collectorFactory);
		// Unregistering uses the same mRule instance; for rules from RuleManager.getActiveRules
		// that is the engine's own object.
		rulesEngine.unregisterRule(this.mRule);
	}
	
	/**
	 * Persists a rule to be reused again at any later point time.
	 * @throws RulesException
	 */
	public final void save() throws RulesException {
		
		// Save rule as learned rule
	    CollectorFactory collectorFactory = ServiceLocator.getRulesEngine();
		RulesEngine rulesEngine = new RulesEngine(collectorFactory);
		// Saving goes to the learned-rules store, separate from activate and deactivate.
		rulesEngine.addLearnedRule(this.mRule);
	}
	
	/**
	 * Permanently removes a rule from the application.
	 */
	public final void remove(){		
		
		CollectorFactory collectorFactory = ServiceLocator.getRulesEngine();
		RulesEngine rulesEngine = new RulesEngine(collectorFactory);
		// Removal acts on the learned-rules store only; it does not call unregisterRule.
		rulesEngine.removeLearnedRule(this.mRule);
	}
	
	/**
	 * Gets the list of actions to perform when the condition evaluates to True.
	 * @return List<IRuleAction> List of actions to perform when the condition evaluates to True.
	 */
	public final List<IRuleAction> getOnTrueActions(){
		return this.mRule.getActionsTrue();
	}
	
	/**
	 * Gets the list of actions to perform when the condition evaluates to False.
	 * @return List<IRuleAction> List of actions to perform when the condition evaluates to False.
	 */
	public final List<IRuleAction> getOnFalseActions(){
		return this.mRule.getActionsFalse();
	}
	
	/**
	 * Gets the name for this rule.
	 * @return String Name for this rule.
	 */
	public final String getName(){
		return this.mRule.getName();
	}
	
	/**
	 * Gets the description for this rule.
	 * @return String Description for this rule.
	 */
	public final String getDescription(){
		return this.mRule.getDescription();
	}
}
