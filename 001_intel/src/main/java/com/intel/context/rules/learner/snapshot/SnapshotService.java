/*
 * Keeps one SnapshotMonitor per classifier identifier and turns their callbacks into stored
 * snapshots. defineRules creates and starts a monitor, which then calls setVariables with
 * evaluated context values; setVariables flattens these into "contextType.structure" keys and
 * saves them through SnapshotStore. getRules loads the stored snapshots, countRules deletes them,
 * and removeRules stops and unregisters the monitor. The storage methods are synchronized on the
 * one shared instance, so the monitors map is touched by one thread at a time.
 */
package com.intel.context.rules.learner.snapshot;

import android.content.Context;
import android.util.Log;

import com.intel.context.rules.engine.evaluator.EvaluationValue;
import com.intel.context.rules.engine.evaluator.ValueType;
import com.intel.context.rules.engine.state.CollectorFactory;
import com.intel.context.rules.learner.RuleStorage;
import com.intel.errors.ServiceLocator;
import com.intel.context.exception.RuleLearnerException;
import com.intel.context.exception.RulesException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service that will monitor the Context Rules output to generate snapshot samples.
 * This service is an instance containing all the SnapshotMonitor instances.
 */
public final class SnapshotService implements RuleStorage {
    // Singleton reference
    private static SnapshotService instance;

    /**
     * Keyed by classifier identifier; setVariables drops any snapshot whose identifier has no
     * entry here, so removing a monitor ends further saves for it.
     */
    private HashMap<String,SnapshotMonitor> monitors;
    private Context context;
    private CollectorFactory engine;

    private SnapshotService(Context appContext) {
        context = appContext;
        engine = ServiceLocator.getRulesEngine();
        monitors = new HashMap<String,SnapshotMonitor>();
    }

    /**
     * Creates the instance on the first call; every later call returns that same instance and
     * ignores its appContext argument.
     */
    public static RuleStorage getInstance(Context appContext) {
        if (instance == null) {
            instance = new SnapshotService(appContext);
        }
        return instance;
    }

    /** {@inheritDoc} */
    public final synchronized void defineRules(String identifier, List<String> states, boolean usingSuggestedRules) throws RuleLearnerException {
        // A repeated identifier returns without restarting the existing monitor, so its
        // usingSuggestedRules value is ignored.
        if (monitors.containsKey(identifier)) {
            Log.d("RulesLearner", "Classifier '" + identifier + "' is already registered at SnapshotService.");
            return;
        }
        Log.d("RulesLearner", "SnapshotService, creating a new snapshotMonitor for classifier " + identifier);
        SnapshotMonitor m = new SnapshotMonitor(this, identifier, states);
        // SnapshotMonitor.start catches its own RulesException and only logs it, so the monitor is
        // stored here even when its collector failed to start.
        m.start(usingSuggestedRules);
        monitors.put(identifier, m);
    }

    /** {@inheritDoc} */
    public final synchronized void removeRules(String identifier) {
        SnapshotMonitor m = monitors.get(identifier);
        if (m != null) {
            m.stop();
            m = monitors.remove(identifier);
            if (m == null) {
                Log.d("RulesLearner", "There was a problem removing register for classifier " + identifier);
                return;
            }
            Log.d("RulesLearner", "Stopped monitoring snapshots for classifier " + identifier);
        }
        else {
            Log.d("RulesLearner", "Classifier " + identifier + " was not previously registered at SnapshotService.");
        }
    }

    /** {@inheritDoc} */
    public final synchronized ArrayList<Snapshot> getRules(String identifier) {
        return SnapshotStore.getInstance(this.context).loadSnapshots(identifier);
    }

    /** {@inheritDoc} */
    public final synchronized int countRules(String identifier) {
        // Deletes every stored snapshot for the identifier and returns how many rows were removed;
        // LikelihoodLearner calls this after training to clear the data it just used.
        return SnapshotStore.getInstance(context).clearSnapshots(identifier);
    }

    /** {@inheritDoc} */
    public final synchronized void setVariables(String classifierId, Map<String, EvaluationValue> values) {
        SnapshotMonitor sm = monitors.get(classifierId);
        if (sm == null) {
            Log.e("RulesLearner", "Monitor for classifier " + classifierId + " is no longer registered! Dropping snapshot...");
            return;
        }
        Log.d("RulesLearner", "SnapshotService is ready to save a snapshot for classifier " + classifierId);
        // Keys join the context type and structure, e.g. a monitored "location.city" groups as
        // location -> [city] and is saved as "location.city", while a dotless "battery" becomes
        // "battery.battery" because structureOf returns the whole state.
        HashMap<String, Object> snapshot = new HashMap<String, Object>();

        // Loop over all monitored states and save for each the monitored structures
        for (Map.Entry<String, ArrayList<String>> monitoredEntry : sm.getMonitoredStates().entrySet()) {
            // Context types missing from the collected states are skipped silently
            if (values.containsKey(monitoredEntry.getKey())) {
                // Add value to snapshot for each structure of the context type
                EvaluationValue currValue = values.get(monitoredEntry.getKey());
                if (currValue != null) {
                    for (String currStruct : monitoredEntry.getValue()) {
                        try {
                            Object currStructureValue = null;
                            // Each case casts the value to the type that getType reports; an
                            // unknown type leaves the value null, and the null is still stored
                            // under its key.
                            ValueType currType = currValue.getType(currStruct);
                            switch (currType) {
                                case BOOLEAN:
                                    currStructureValue = (Boolean) currValue.getValue(currStruct);
                                    break;
                                case INTEGER:
                                    currStructureValue = (Integer) currValue.getValue(currStruct);
                                    break;
                                case DOUBLE:
                                    currStructureValue = (Double) currValue.getValue(currStruct);
                                    break;
                                case STRING:
                                    currStructureValue = (String) currValue.getValue(currStruct);
                                    break;
                                case DATE:
                                    currStructureValue = (Date) currValue.getValue(currStruct);
                                    break;
                                default:
                                    Log.d("RulesLearner", "Unknown context state data type for '" + currStruct + "', skipping...");
                            }
                            snapshot.put(monitoredEntry.getKey() + "." + currStruct, currStructureValue);
                        }
                        catch (RulesException ex) {
                            // Only this structure is skipped; the other structures of the same
                            // context type are still saved.
                            Log.d("RulesLearner", "Exception finding structure " + currStruct + " at collected state. " + ex.getMessage());
                        }
                    }
                    // Skips the log below, which is reached only when the context type is present
                    // but maps to a null value.
                    continue;
                }
                Log.d("RulesLearner", "Unable to find required contextType '" + monitoredEntry.getKey() + "' at collected states. Skipping snapshot states for " + monitoredEntry.getKey());
            }
        }
        // Save snapshot that only contains monitored states
        SnapshotStore.getInstance(context).saveSnapshot(classifierId, snapshot);
    }

    /**
     * Returns the rules engine taken from ServiceLocator at construction; each SnapshotMonitor
     * uses it to create its collector.
     */
    public final CollectorFactory getRuleEngine() {
        return engine;
    }
}
