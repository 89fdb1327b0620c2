package com.intel.context;

import android.util.Log;

import com.intel.context.rules.engine.RulesEngine;
import com.intel.context.rules.engine.evaluator.BaseRule;
import com.intel.context.rules.engine.state.CollectorFactory;
import com.intel.context.rules.learner.LearnerManager;
import com.intel.errors.ServiceLocator;
import com.intel.context.exception.RuleLearnerException;
import com.intel.context.exception.RulesException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * This class provides a Rule Manager that helps you manage:
 * the operation mode of the rules engine, the active and stored Rules and the active Rule Learners.
 */
public final class RuleManager{
	
	/**
	 * Operation mode of the rules engine.
	 */	
	public enum RULE_OPERATION_MODE{
		/**
		 * Most energy efficient mode.
		 */
		ECONOMY(0),
		
		/**
		 * Balance between performance and battery usage.
		 */
		REGULAR(1),
		
		/**
		 * Most performance oriented mode.
		 */
		FAST(2);
		
		/**
		 * Values run 0, 1, 2 in declaration order, from ECONOMY to FAST.
		 */
		private int value;
		
		private RULE_OPERATION_MODE(int value){
			this.value = value;
		}
		
		/**
		 * Returns the enumeration value
		 * @return int
		 */
		public final int getValue() {
	       return value;
	    }
	}
	
	/**
	 * Retrieves all active rules.
     * <p>
     * You can define Rules through the {@link Rule} class, explicitly or using the {@link RuleLearner} class,
	 * @return a list of Rules which are currently enabled.
	 * @throws RulesException
     *          On unexpected errors creating the {@link Rule}
	 */
	public final List<Rule> getActiveRules() throws RulesException { 
		List<Rule> activeRules = new ArrayList<Rule>();
		CollectorFactory collectorFactory = ServiceLocator.getRulesEngine();
		// The engine is constructed with the collector factory before the static read, as in
		// getStoredRules; the instance itself is not kept.
		new RulesEngine(collectorFactory);
		List<BaseRule> rules = RulesEngine.getActiveRules();
		
		//Create a list of active rules from the list on the rules engine.
		RuleManager.loadRules(rules, activeRules, true);
		
		return activeRules;
	}
	
	/**
	 * Retrieves all the rules that have been persisted using {@link Rule#save()} method.
	 * @return a list of Rules which are currently stored if any.
	 * @throws RulesException
     *          On unexpected errors creating the {@link Rule}
	 */
	public final List<Rule> getStoredRules() throws RulesException { 
		List<Rule> activeRules = new ArrayList<Rule>();
		
		//Get Learned Rules from the Rules Engine
		CollectorFactory collectorFactory = ServiceLocator.getRulesEngine();
		RulesEngine rulesEngine = new RulesEngine(collectorFactory);
		// Learned rules are loaded with active set to false, so each Rule keeps its freshly parsed
		// ForwardChangingRule rather than the engine's object.
		List<BaseRule> rules = rulesEngine.getActiveLearnedRules();
		
		//Create a list of rules from the list on the rules engine.
		RuleManager.loadRules(rules, activeRules, false);
		
		return activeRules;
	}
	

	/**
	 * Retrieves all active Rule Learners.
	 * @return a list of RuleLearners currently enabled.
	 * @throws RuleLearnerException
     *              On unexpected errors getting the active learners
	 */
	public final List<RuleLearner> getActiveLearners() throws RuleLearnerException {
		return LearnerManager.getLearners();
	}
	
	/**
	 * Obtains the current operation mode of the rules engine.
	 * @return RULE_OPERATION_MODE is the current operation mode.
	 */
	public final RULE_OPERATION_MODE getOperationMode(){
		return RulesEngine.getOperationMode();
	}
	
	/**
	 * Sets the operation mode of the rules engine.
	 * @param ruleOperationMode Operation mode to set.
	 */
	public final void setOperationMode(RULE_OPERATION_MODE ruleOperationMode){
		RulesEngine.setOperationMode(ruleOperationMode);
	}
	
	/**
	 * Load rules from the rules engine into rules.
	 * @param engineRules list of rules from the rules engine.
	 * @param rules list of rules to be loaded from the list of engine rules.
	 * @param active whether the engine rule is set as the internal rule of each created rule.
	 * @throws RulesException 
	 * 			A rule was wrongly defined.
	 */
	private static void loadRules(List<BaseRule> engineRules, List<Rule> rules, Boolean active) throws RulesException{
		com.intel.context.Rule rule; 
		
		// Each engine rule is rebuilt through the Rule constructor, which re-parses and re-checks
		// its condition; a stored condition that no longer parses aborts the whole load.
		for (BaseRule engineRule : engineRules) {
    		try {
    			//Create a new rule and add to the list
    			rule = new Rule(engineRule.getName(), engineRule.getDescription(), engineRule.getCondition(), engineRule.getActionsTrue(), engineRule.getActionsFalse());
    		
    			//Update internal rule
    			if (active) {
    				// For active rules the internal rule is replaced with the engine's own object,
    				// so deactivate and the getters act on the registered instance. The field name
    				// here must match the one declared in Rule.
    				Field field = rule.getClass().getDeclaredField("mRule");
    	    		field.setAccessible(true);
    	    		field.set(rule, engineRule);
    			}
    			
    			//Add rule to the list
    			rules.add(rule);
    		} 
    		catch (IllegalArgumentException e) {
    			// Every failure is logged at debug level and rethrown as RulesException with only
    			// its message; the first failure ends the loop and the caller never receives the
    			// partial list.
    			Log.d("RulesEngine", "Error obtaining active rules: " + e.getMessage());
				throw new RulesException(e.getMessage());
			}
    		catch (IllegalAccessException e) {
    			Log.d("RulesEngine", "Error obtaining active rules: " + e.getMessage());
				throw new RulesException(e.getMessage());
    		}
    		catch (SecurityException e) {
    			Log.d("RulesEngine", "Error obtaining active rules: " + e.getMessage());
				throw new RulesException(e.getMessage());
    		}
    		catch (NoSuchFieldException e) {
    			Log.d("RulesEngine", "Error obtaining active rules: " + e.getMessage());
				throw new RulesException(e.getMessage());
    		}
    		catch (Exception e) {
    			Log.d("RulesEngine", "Error obtaining active rules: " + e.getMessage());
				throw new RulesException(e.getMessage());
    		}
    	}
	}
}
