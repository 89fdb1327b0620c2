package com.intel.context;

import com.intel.context.exception.RuleLearnerException;
import com.intel.context.exception.RulesException;
import com.intel.context.rules.engine.RulesEngine;
import com.intel.context.rules.engine.state.RuleFactory;
import com.intel.context.rules.learner.LearnerActivator;
import com.intel.util.ContextLocator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides access to the active and stored rules, the active learners and the rules operation mode
 */
public final class RuleManager {

    public enum RULE_OPERATION_MODE {
        /**
         * Each mode carries a fixed int, ECONOMY 0, REGULAR 1 and FAST 2, read through getValue.
         */
        ECONOMY(0), REGULAR(1), FAST(2);
        private int value;

        private RULE_OPERATION_MODE(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    /**
     * Retrieves the list of active rules
     * @return List of user-defined active rules
     * @throws RulesException exception 
     */
    public final List<Rule> getActiveRules() throws RulesException {
        List<Rule> activeRules = new ArrayList<Rule>();
        RuleFactory ruleFactory = ContextLocator.getRulesEngine();
        RulesEngine engine = new RulesEngine(ruleFactory);
        List<com.intel.context.rules.engine.evaluator.Rule> internalActiveRules = RulesEngine.getActiveRules();
        // Active rules are rebuilt with isActive true, so each wrapper holds the engine's own rule
        // object.
        addRules(internalActiveRules, activeRules, true);
        return activeRules;
    }

    /**
     * Retrieves the list of stored rules
     * @return List of user-defined stored rules
     * @throws RulesException exception 
     */
    public final List<Rule> getStoredRules() throws RulesException {
        List<Rule> storedRules = new ArrayList<Rule>();
        RuleFactory ruleFactory = ContextLocator.getRulesEngine();
        RulesEngine engine = new RulesEngine(ruleFactory);
        List<com.intel.context.rules.engine.evaluator.Rule> internalStoredRules = engine.getStoredRules();
        // Stored rules get fresh copies built from their name, description, condition and actions.
        addRules(internalStoredRules, storedRules, false);
        return storedRules;
    }

    /**
     * Retrieves the list of active learners
     * @return List of active learners
     * @throws RuleLearnerException the rule learner exception
     */
    public final List<RuleLearner> getActiveLearners() throws RuleLearnerException {
        return LearnerActivator.getActiveLearners();
    }

    /**
     * Retrieves the operating mode
     * @return Operating mode
     */
    public final RULE_OPERATION_MODE getOperationMode() {
        return RulesEngine.getOperationMode();
    }

    /**
     * Sets the operating mode
     * @param operationMode Operating mode
     */
    public final void setOperationMode(RULE_OPERATION_MODE operationMode) {
        RulesEngine.setOperationMode(operationMode);
    }

    /**
     * Helper to obtain Rule list from internal rules list
     * @param internalRules The list of internal rules
     * @param rules The list of user-defined rules
     * @param isActive Indication of rule's state
     * @throws RulesException exception 
     */
    private static void addRules(List<com.intel.context.rules.engine.evaluator.Rule> internalRules, List<Rule> rules,
            Boolean isActive) throws RulesException {
        for (com.intel.context.rules.engine.evaluator.Rule internalRule : internalRules) {
            try {
                // Re-runs parsing and the syntax check, so one rule whose condition fails them
                // aborts the whole list.
                Rule rule = new Rule(internalRule.getName(), internalRule.getDescription(), internalRule.getCondition(), internalRule.getActionsTrue(),
                        internalRule.getActionsFalse());

                // Replaces the freshly built ForwardChangingRule by reflecting on the field name
                // mRule, so renaming that field in Rule breaks this. field.set throws
                // IllegalArgumentException if internalRule is not a ForwardChangingRule.
                if (isActive){
                    Field field = rule.getClass().getDeclaredField("mRule");
                    field.setAccessible(true);
                    field.set(rule, internalRule);
                }

                rules.add(rule);
            } catch (IllegalArgumentException e) {
                throw new RulesException(e.getMessage());
            } catch (IllegalAccessException e) {
                throw new RulesException(e.getMessage());
            } catch (SecurityException e) {
                throw new RulesException(e.getMessage());
            } catch (NoSuchFieldException e) {
                throw new RulesException(e.getMessage());
            } catch (Exception e) {
                throw new RulesException(e.getMessage());
            }
        }
    }

}
