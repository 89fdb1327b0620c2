package com.intel.context.rules.engine;

import com.intel.context.RuleManager;
import com.intel.context.callbacks.ActionDispatcher;
import com.intel.context.callbacks.ActionException;
import com.intel.context.callbacks.ActionRegistry;
import com.intel.context.callbacks.ActionType;
import com.intel.context.core.LocalService;
import com.intel.context.rules.engine.database.RuleDatabase;
import com.intel.context.rules.engine.evaluator.Rule;
import com.intel.context.rules.engine.evaluator.RuleVariable;
import com.intel.context.rules.engine.evaluator.exception.RuleEvaluationException;
import com.intel.context.rules.engine.state.Collector;
import com.intel.context.rules.engine.state.CollectorFactory;
import com.intel.context.rules.engine.state.RuleEvaluationListener;
import com.intel.context.exception.RulesException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Executes the specified rules with Sensing-based environment state.
 */
public final class RulesEngine {
	
    private RuleDatabase ruleRegistry = null;
    private CollectorFactory ruleFactory = null;
    /**
     * Static, so every RulesEngine instance shares one set of active rules; this map is also the
     * lock for register and unregister.
     */
    private static Map<Rule, Collector> activeRules = new HashMap<Rule, Collector>();
    /**
     * Last result per rule; actions fire on a rule's first evaluation and afterwards only when its
     * result changes.
     */
    private static Map<Rule, Boolean> lastEvaluations = new HashMap<Rule, Boolean>();
    private ProviderConductor conductor;
    /**
     * REGULAR until setOperationMode is called; ProviderConductor reads it to pick provider
     * settings.
     */
    private static RuleManager.RULE_OPERATION_MODE operationMode = RuleManager.RULE_OPERATION_MODE.REGULAR;
    
	/**
	 * Create an instance of RulesEngine needed to create and start the rule evaluation
	 * @param ruleFactory The implementation of the rule factory
	 */
    public RulesEngine(CollectorFactory ruleFactory) {
        this.ruleFactory = ruleFactory;
        this.ruleRegistry = new RuleDatabase(LocalService.getAppContext()); 
        this.conductor = ProviderConductor.getInstance();
    }
    

    /**
     * Registers a rule for evaluation.
     * @param rule The Rule instance
     * @throws RulesException if the Sensing service is not started or the rule is already active.
     */
    public final void registerRule(Rule rule) throws RulesException {
        synchronized(activeRules) {
            if (LocalService.getInstance() == null) {
                android.util.Log.d("RulesEngine", "The Sensing service is not started. Please start it and retry this operation.");
                throw new RulesException("The Sensing service is not started. Please start it and retry this operation.");
            }
            // Rules are matched by their equals and hashCode as map keys.
            if (activeRules.containsKey(rule)) {
                android.util.Log.d("RulesEngine", "The rule " + rule.getName() + " is already active.");
                throw new RulesException("The rule " + rule.getName() + " is already active.");
            }
            Collector collector = ruleFactory.createCollector(rule);
            // Evaluation and action dispatch happen in this callback; every exception is logged
            // and kept from reaching the collector.
            collector.start(new RuleEvaluationListener() {
                public final void onRuleEvaluated(Rule rule, Map<String, RuleVariable> values) {
                    try {
                        Boolean evaluation = rule.eval(values);
                        android.util.Log.d("RulesEngine", "Evaluation for the rule '" + rule.getName() + "' was: " + evaluation);                        
                        // Onset-triggered: onTrue or onFalse actions run only on the first result
                        // or a change of result.
                        if (!lastEvaluations.containsKey(rule) || 
                                lastEvaluations.get(rule) != evaluation) {
                            try {
                                ActionDispatcher dispatcher = ActionRegistry.getInstance();
                                if (evaluation)
                                {
                                    if (rule.getActionsTrue() != null) {
                                        android.util.Log.d("RulesEngine", "The onTrue actions for the rule '" + rule.getName() + "' were executed");
                                        dispatcher.trigger(ActionType.RULE_ACTION, rule.getActionsTrue(), null);
                                    }
                                } else {
                                    if (rule.getActionsFalse() != null) {
                                        android.util.Log.d("RulesEngine", "The onFalse actions for the rule '" + rule.getName() + "' were executed");
                                        dispatcher.trigger(ActionType.RULE_ACTION, rule.getActionsFalse(), null);
                                    }
                                }
                            } catch (ActionException e) {
                                android.util.Log.e("RulesEngine", String.valueOf(e.getMessage()));
                                return;
                            }
                            
                            // The new result is recorded only when dispatch did not throw, so a
                            // failed action is rerun on the next evaluation.
                            lastEvaluations.remove(rule);
                            lastEvaluations.put(rule, evaluation);
                        }
                    } catch (RuleEvaluationException e) {
                        android.util.Log.e("RulesEngine", String.valueOf(e.getMessage()));
                    } catch (Exception e) {
                        android.util.Log.e("RulesEngine", String.valueOf(e.getMessage()));
                    }
                }
            });
            // The collector is started and the rule stored before providers are enabled; if the
            // conductor throws, the rule is removed and its collector stopped.
            activeRules.put(rule, collector);
            if (rule.enableProviderAutomatically()) {
              boolean enabled = false;
              try {
                conductor.enableRuleProviders(collector, rule);
                enabled = true;
              } finally {
                if (!enabled) {
                  activeRules.remove(rule);
                  collector.stop();
                  lastEvaluations.remove(rule);
                }
              }
            }
        }
    }

	/**
     * Remove a rule from the evaluation queue
     * @param rule The Rule instance to be removed
     */
    public final void unregisterRule(Rule rule) {
        synchronized(activeRules) {
            // A rule that is not active is ignored.
            if (activeRules.containsKey(rule)) {
                Collector collector = activeRules.get(rule);
                collector.stop();
                activeRules.remove(rule);
                lastEvaluations.remove(rule);
                // Providers are released only for rules that enable them automatically, as
                // registerRule does.
                if (rule.enableProviderAutomatically()) {
                  conductor.disableRuleProviders(collector, rule);
                }
            }
        }
    }
    
    /**
     * Add a rule in the learning rule registry
     * @param rule The Rule instance to be added
     */
    public final void addLearnedRule(Rule rule) throws RulesException {
        ruleRegistry.addRule(rule);
    }

    /**
     * Remove a rule from the learning rule registry
     * @param rule The Rule instance to be removed
     */
    public final void removeLearnedRule(Rule rule) {
        ruleRegistry.removeRule(rule);    	
    }

    /**
     * Get currently active rules, sourced from the evaluation queue
     * @return The list of active rules
     */
    public static List<Rule> getActiveRules() {    	
        // Returns a new list; changing it does not affect the active set.
        synchronized(activeRules) {
            return new ArrayList<Rule>(activeRules.keySet());
        }
    }

    /**
     * Get a list of the currently active rules, sourced from the learning rule registry 
     * @return The list of active rules
     */
    public final List<Rule> getActiveLearnedRules() {
        return ruleRegistry.getRules();
    }
    
    /**
     * Set the rule operation mode.
     * @param operationMode The rule operation mode.
     */
    public static synchronized void setOperationMode(RuleManager.RULE_OPERATION_MODE operationMode) {
        // Null is rejected, so getOperationMode never returns null.
        if (operationMode != null)
            RulesEngine.operationMode = operationMode;
        else
            throw new IllegalArgumentException("Invalid Rule Operation Mode");
    }

    /**
     * Get the rule operation mode.
     * @return The rule operation mode.
     */
    public static synchronized RuleManager.RULE_OPERATION_MODE getOperationMode() {
        return operationMode;
    }
}
