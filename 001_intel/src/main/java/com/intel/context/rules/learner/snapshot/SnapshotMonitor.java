package com.intel.context.rules.learner.snapshot;

import android.util.Log;

import com.intel.context.rules.engine.ProviderConductor;
import com.intel.context.rules.engine.evaluator.EvaluationValue;
import com.intel.context.rules.engine.evaluator.Rule;
import com.intel.context.rules.engine.state.Collector;
import com.intel.context.rules.engine.state.RuleEvaluationListener;
import com.intel.context.rules.learner.RuleStorage;
import com.intel.context.exception.RulesException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generates states snapshots for a particular classifier
 */
public final class SnapshotMonitor {
    /** The identifier of the classifier we are generating data for */
    private String classifierId;
    /** The states (current values) for which generate snapshots; groups by context name */
    private HashMap<String,ArrayList<String>> monitoredStates;

    /** Collector that will take care of associating the states */
    private Collector collector;
    /** The reference to the instance holding the other SnapshotMonitoring instances */
    private RuleStorage service;

    /** Whether automatic sensing will be used or not */
    private boolean autoSense = true;

    /**
     *
     * @param _service The calling context
     * @param _classifierId The identifier of the classifier
     * @param monitoredStates The states to monitor
     */
    public SnapshotMonitor(RuleStorage _service, String _classifierId, List<String> monitoredStates){
        service = _service;
        classifierId = _classifierId;
        // The collector gets the raw state list, structure suffixes included, while the grouped
        // form is kept separately for building snapshots.
        collector = service.getRuleEngine().createCollector(monitoredStates);
        this.monitoredStates = groupByContext(monitoredStates);
    }

    /**
     * Starts monitoring states for the sample generation
     * @param usingSuggestedRules to start automatic sensing
     */
    public final void start(final boolean usingSuggestedRules){
        // Whether automatic context sensing should be enabled
        autoSense = usingSuggestedRules;
        try{
            //Add rule evaluation listener
            collector.start(new RuleEvaluationListener() {
                @Override
                public void onEvaluated(Rule rule, Map<String, EvaluationValue> evalMap) {
                    //Normalize context values
                    Map<String,EvaluationValue> valuesMap = new HashMap<String,EvaluationValue>();
                    for (Map.Entry<String, EvaluationValue> entry : evalMap.entrySet()) {
                        // Keys are reduced to their context type so SnapshotService can look them
                        // up by the keys of monitoredStates. For example, "loc.lat" becomes "loc".
                        // When two keys share a type, the later one in iteration order wins.
                        String contextType = contextOf(entry.getKey());
                        valuesMap.put(contextType, entry.getValue());
                    }
                    // The service drops the values if this classifier is no longer registered when
                    // the callback fires.
                    service.setVariables(classifierId, valuesMap);
                }
            });
        } catch (RulesException ex) {
            Log.e("RulesLearner", "Error trying to start collector for Snapshot Monitor associated with classifier " + classifierId + ". " + ex.getMessage());
            // Learned-rule providers are not enabled when the collector fails to start.
            return;
        }

        // If we are using the learned rules for automatic context sensing
        if (usingSuggestedRules) {
            try {
                // Providers are enabled only after the collector has started, because they are
                // bound to that collector.
                ProviderConductor.getInstance().enableLearnedRuleProviders (collector, classifierId);
            }
            catch (RulesException ex) {
                Log.e("RulesLearner", "Error trying to enable automatic context sensing for " + classifierId + ". " + ex.getMessage());
            }
        }
    }

    /**
     * Stops monitoring association between states
     */
    public final void stop(){
        // If we enabled automatic context sensing for this source
        if (autoSense) {
            // autoSense defaults to true, so calling stop() without a prior start() still calls
            // disable.
            ProviderConductor.getInstance().disableLearnedRuleProviders(collector, classifierId);
        }
        // Providers are disabled before the collector stops, which reverses the order used in
        // start().
        collector.stop();
        Log.d("RulesLearner", "Snapshot monitoring for classifier " + classifierId + " stopped.");
    }

    /**
     * @return The monitored states
     */
    public final HashMap<String, ArrayList<String>> getMonitoredStates() {
        // This is the live map, not a copy, so a caller that changes it changes which structures
        // later snapshots hold.
        return monitoredStates;
    }

    /**
     * Groups the states by contextType
     * @param states
     * @return Collection of contexTypes with their associated structures
     */
    private HashMap<String,ArrayList<String>> groupByContext(List<String> states) {
        //Build HashMap with monitored context (and structure) types
        HashMap<String,ArrayList<String>> contextStates = new HashMap<String,ArrayList<String>>();
        for (String ruleState : states) {
            String contextName = contextOf(ruleState);
            String structName = structureOf(ruleState);

            // ["loc.lat","loc.lon","time"] gives {loc:[lat,lon], time:[time]}. A repeated state
            // adds a repeated structure.
            if (contextStates.containsKey(contextName)) {
                contextStates.get(contextName).add(structName);
            }
            else {
                ArrayList<String> structures = new ArrayList<String>();
                structures.add(structName);
                contextStates.put(contextName, structures);
            }
        }
        return contextStates;
    }

    /**
     * A context state may have two possible formats:
     * "contextType"                    -> snapshots states without a specific structure
     * "contextType.structureName"      -> snapshots for a particular structure of the contextType
     *
     * Returns the contextType in any case.
     */
    private static String contextOf (String contextState) {
        // The split is at the first dot, so "a.b.c" gives "a". A string with no dot, including the
        // empty string, is returned unchanged.
        String contextType = (contextState.length() > 0 && contextState.contains(".")) ?
            contextState.substring(0,contextState.indexOf(".")) : contextState;
        return contextType;
    }

    /**
     * A context state may have two possible formats:
     * "contextType"                    -> snapshots without a specific structure
     * "contextType.structureName"      -> snapshots for a particular structure of the contextType
     *
     * Returns the part after the first dot, or the whole state if it has no dot.
     */
    private static String structureOf (String contextState) {
        int dotPos = contextState.indexOf(".");
        // "a.b.c" gives "b.c" and a bare "a" gives "a", so a context type without a structure
        // lists its own name as the structure.
        String structName = (contextState.length() > 0 && contextState.contains(".")) ?
            contextState.substring(dotPos+1,contextState.length()) : contextState;
        return structName;
    }

}
