package com.intel.context.rules.learner.classifiers.impl;

import android.annotation.SuppressLint;

import com.intel.context.rules.learner.Action;
import com.intel.context.rules.learner.ClassifierHelper;
import com.intel.context.rules.learner.RuleStorage;
import com.intel.context.rules.learner.SuggestedRule;
import com.intel.context.rules.learner.snapshot.Snapshot;
import com.intel.context.exception.RuleLearnerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class LikelihoodLearner implements ClassifierHelper{

    private String identifier;
    private Float threshold;
    private Integer minSamples;
    private List<String> contextStates;
    private RuleStorage service;

    /**
     * Index 0 holds the action state and the context states follow in order; train() relies on
     * this layout.
     */
    private ArrayList<String> states = new ArrayList<String>();

    @SuppressLint("UseSparseArrays")
    private Map <Integer,SuggestedRule> suggestedRules = new HashMap<Integer,SuggestedRule>();

    /**
     * Public class that initializes the basic dependencies and configurations on the Context Engine
     * @param threshold - The confidence threshold a pattern must exceed to be suggested
     * @param minSamples - The minimum number of samples to be collected
     * @param action - The configured Action to learn patterns for
     * @param contextStates - The list of context states to monitor
     */
    public LikelihoodLearner(Float threshold, Integer minSamples, Action action, List<String> contextStates){
        // Saved the parameter
        this.threshold = threshold;
        this.minSamples = minSamples;
        this.contextStates = contextStates;
        // Action will be always the first monitored states
        this.states.add(action.getStateIdentifier());
        // Define monitored states in the same order as the context states list
        for (String ruleState : contextStates) {
            this.states.add(ruleState);
        }
    }

    /**
     * Returns this instance's identifier.
     * @return The identifier
     */
    public final String getIdentifier(){
        return identifier;
    }

    /**
     * Sets the identifier for this likelihood classifier instance
     * @param identifier
     */
    public final void setIdentifier(String identifier){
        this.identifier = identifier;
    }

    /**
     * Associates the instance to be used as storage service
     */
    public final void setStorage(RuleStorage rs){
        // setStorage() and setIdentifier() must be called before initialize(), train() or
        // finalize(), which all use service and identifier.
        service = rs;
    }

    /**
     * Starts collecting snapshot data samples for the monitored states.
     * @param usingSuggestRules
     */
    public final void initialize(Boolean usingSuggestRules){
        try {
            // Start defining monitored states
            service.defineRules(identifier, states, usingSuggestRules.booleanValue());
        }
        catch (RuleLearnerException ex) {
            // Log Error Execution
            ex.printStackTrace();
            // A failure is only printed, and the caller is not told that collection did not start.
            return;
        }
    }

    /**
     * Runs the likelihood filter over the collected snapshot data samples
     * and stores the resulting suggested rules.
     */
    public final void train(){

        // Initialize the training defined operations
        FrequencyTables tables = new FrequencyTables(new ArrayList<FrequencyTable>());
        StatisticsSource statistics = new StatisticsSource(tables);
        SuggestionEngine suggester = new SuggestionEngine(statistics,1,minSamples);

        // The excluded position stays 0, the action slot. Confidence is therefore count(action,
        // context) divided by the counts of all actions with the same context values. For example,
        // 6 and 2 give 6/8 = 0.75.
        suggester.reset(1);
        suggester.setThreshold(threshold);

        // Collect the snapshots data samples for this learner
        ArrayList<Snapshot> data = service.getRules(identifier);

        // Operate through all of the data collected
        boolean isComplete ;

        for (Snapshot snapshot : data) {
            // Initialize the Complete flag as true, while unexplored values
            // contain the item in the data sample.
            isComplete = true;
            // Values of the monitored states in this snapshot
            ArrayList<String> values = new ArrayList<String>();

            for (String state : states) {
                // If the value is missing in the collected snapshot data set the Complete flag as False
                isComplete = snapshot.getValues().containsKey(state);
                if (!isComplete) {
                    break;
                }
                // The expected state is included in the data collected.
                values.add(snapshot.getValues().get(state).toString());
            }

            // Check if the Complete flag was indeed set to True
            if (isComplete) {
                // if so, send the learned samples to the likelihood collector.
                suggester.addSample(values,states);
            }
        }
        // Ask for the learned list into the classifier.
        suggester.suggest(states);

        // Calculate resulting suggested rules
        Iterator<CountedPattern> itr = suggester.getRules().iterator();
        while(itr.hasNext()){
            CountedPattern pattern = itr.next();

            // Extract values from the pattern
            String action = pattern.getPattern().get(0);

            Map <String,String> statesValues = new HashMap<String,String>();

            int indexVal = 1;
            for(String value : contextStates){
                // Positions 1 to n line up with contextStates because states was built as the
                // action followed by contextStates.
                statesValues.put(value, pattern.getPattern().get(indexVal++));
            }

            SuggestedRule rule = new SuggestedRule(action,statesValues);
            // Rules accumulate across train() runs. A rule whose id is already present is kept,
            // not replaced.
            if(!suggestedRules.containsKey(rule.getId())){
                suggestedRules.put(rule.getId(),rule);
            }
        }
        // Clear collected snapshot for the next run.
        service.countRules(identifier);
    }

    /**
     * Returns likelihood information about the
     * action and context states found on the monitored
     * context data
     *
     * @return The list of the rules identified by the current classifier for a particular action.
     */
    public final List<SuggestedRule> getSuggestedRules(){
        // A copy is returned, so callers cannot change the stored rules.
        return new ArrayList<SuggestedRule>(suggestedRules.values());
    }

    /**
     * Finalize the ClassifierHelper, stopping the snapshot
     * collection; this does not affect the snapshots
     * already collected
     */
    @Override
    public final void finalize(){
        // Stops collecting snapshots
        service.removeRules(identifier);
    }

}
