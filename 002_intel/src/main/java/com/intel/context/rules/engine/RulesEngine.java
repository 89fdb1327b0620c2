/*
 * Activates and deactivates rules. Each active rule gets a Collector from the RuleFactory, and its
 * callback evaluates the rule and triggers the rule's true or false actions through the action
 * router when the result differs from the last recorded one. The active-rule and last-result maps
 * are static and shared by every RulesEngine; activate, deactivate and getActiveRules lock on the
 * active-rule map. When a rule asks for it, AutoSensingConductor enables the providers its
 * collector needs on activation and releases them on deactivation. Storing rules is delegated to
 * RuleStore and is separate from activation.
 */
package com.intel.context.rules.engine;

import android.util.Log;

import com.intel.context.RuleManager;
import com.intel.context.action.ActionException;
import com.intel.context.action.ActionManager;
import com.intel.context.action.ActionType;
import com.intel.context.action.DefaultActionRouter;
import com.intel.context.core.LocalService;
import com.intel.context.exception.RulesException;
import com.intel.context.rules.engine.evaluator.Resolver;
import com.intel.context.rules.engine.evaluator.Rule;
import com.intel.context.rules.engine.evaluator.error.RuleEvaluationException;
import com.intel.context.rules.engine.state.Collector;
import com.intel.context.rules.engine.state.RuleFactory;
import com.intel.context.rules.engine.state.RuleListener;
import com.intel.context.rules.engine.storage.RuleStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RulesEngine {

    private RuleStore ruleStore = null;
    private RuleFactory ruleFactory = null;

    /**
     * Keyed by Rule, so the duplicate check in activate relies on Rule's equals and hashCode.
     */
    private static Map<Rule, Collector> activeRules = new HashMap<Rule, Collector>();
    /**
     * Last recorded result per rule; a rule absent here fires its actions on the next evaluation.
     */
    private static Map<Rule, Boolean> lastResults = new HashMap<Rule, Boolean>();

    // by default rules are executed using REGULAR mode
    private static RuleManager.RULE_OPERATION_MODE operationMode = RuleManager.RULE_OPERATION_MODE.REGULAR;

    private AutoSensingConductor conductor;

    public RulesEngine(RuleFactory ruleFactory) {
        this.ruleFactory = ruleFactory;
        this.ruleStore = new RuleStore(LocalService.getAppContext());
        conductor = AutoSensingConductor.getInstance();
    }

    public void activate(final Rule rule) throws RulesException {
        synchronized (activeRules) {
            // The sensing service must be running; this is checked before any collector is made.
            if (LocalService.getInstance() == null) {
                String message = "The Sensing service is not started. Please start it and retry this operation.";
                throw new RulesException(message);
            }

            if (activeRules.containsKey(rule)) {
                String message = "The rule " + rule.getName() + " is already active.";
                throw new RulesException(message);
            }

            Collector eventListener = ruleFactory.create(rule);

            // The collector is started and the rule recorded before providers are enabled. If
            // enableForRule throws, the rule is removed and its collector stopped.
            eventListener.start(new RuleListener() {

                @Override
                public void onInputsCollected(final Rule rule, Map<String, Resolver> params) {
                    try {
                        Boolean value = rule.eval(params);
                        // Actions run only when no result is recorded or the recorded Boolean is
                        // not the same (!=) as this one. For example, with true recorded, a later
                        // false triggers getActionsFalse and then records false.
                        if (!lastResults.containsKey(rule) ||
                            lastResults.get(rule) != value) {
                            try {
                                ActionManager actionManager = DefaultActionRouter.getInstance();
                                if (value) {
                                    if (rule.getActionsTrue() != null) {
                                        actionManager.trigger(ActionType.RULE_ACTION, rule.getActionsTrue(), null);
                                    }
                                } else {
                                    if (rule.getActionsFalse() != null) {
                                        actionManager.trigger(ActionType.RULE_ACTION, rule.getActionsFalse(), null);
                                    }
                                }
                            } catch (ActionException ex) {
                                Log.e("RulesEngine", "Actions for the rule '" + rule.getName() +
                                    "' failed", ex);
                                // Returning before the record is updated leaves the old result in
                                // place, so the next evaluation with the same value retries the
                                // actions.
                                return;
                            }

                            lastResults.remove(rule);
                            lastResults.put(rule, value);
                        }
                    } catch (RuleEvaluationException ex) {
                        // Evaluation errors and any other exception are only logged; the callback
                        // never throws back into the collector, and the recorded result is kept.
                        Log.e("RulesEngine", "validateRule failed");
                    } catch (Exception ex) {
                        Log.e("RulesEngine", "validateRule failed");
                    }
                }
            });

            activeRules.put(rule, eventListener);

            if (rule.enableProviderAutomatically()) {
                try {
                    conductor.enableForRule(eventListener, rule);
                } catch (RulesException ex) {
                    activeRules.remove(rule);
                    eventListener.stop();
                    lastResults.remove(rule);
                    throw ex;
                }
            }
        }

    }

    public void deactivate(Rule rule) {
        synchronized (activeRules) {
            // Deactivating a rule that is not active does nothing.
            if (activeRules.containsKey(rule)) {
                Collector eventListener = activeRules.get(rule);
                // lastResults drops the rule's last value, so actions fire on its first
                // evaluation if it is activated again.
                eventListener.stop();
                activeRules.remove(rule);
                lastResults.remove(rule);

                if (rule.enableProviderAutomatically()) {
                    // Providers are released through the stopped collector's context types,
                    // matching those counted at activation as long as enableProviderAutomatically
                    // gives the same answer both times.
                    conductor.disableForRule(eventListener, rule);
                }

            }
        }

    }

    public void addToStore(Rule rule) throws RulesException {
        // Persisting is independent of activation: saving does not activate a rule, and an active
        // rule need not be stored.
        ruleStore.saveRule(rule);
    }

    public void removeFromStore(Rule rule) {
        ruleStore.deleteRule(rule);
    }

    public static List<Rule> getActiveRules() {
        synchronized (activeRules) {
            // Returns a snapshot copy taken under the lock, so later activations do not change it.
            return new ArrayList<Rule>(activeRules.keySet());
        }
    }

    public List<Rule> getStoredRules() {
        return ruleStore.loadRules();
    }

    /**
     * Locks on the RulesEngine class, not on activeRules. The new mode only affects providers that
     * AutoSensingConductor starts afterwards, not ones already running.
     */
    public static synchronized void setOperationMode(RuleManager.RULE_OPERATION_MODE mode) {
        if (mode != null) {
            operationMode = mode;
        } else {
            throw new IllegalArgumentException("Invalid Rule Operation Mode");
        }
    }

    public static synchronized RuleManager.RULE_OPERATION_MODE getOperationMode() {
        return operationMode;
    }

}
