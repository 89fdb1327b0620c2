package com.intel.context.rules.learner.classifiers.impl;

import java.util.ArrayList;
import java.util.Iterator;

public final class SuggestionEngine {
    /**
     * New patterns start as LEARNING, and suggest() moves them to SUGGEST.
     */
    public enum SuggestionState{
        SUGGEST,
        LEARNING,
        SUGGESTED
    }

    private BaseClassifier classifier;
    private float threshold = 0.7f;
    private int minSamples = 10;

    public SuggestionEngine(StatisticsSource stats,long window, int MIN_SAMPLES) {
        ArrayList<String> states = new ArrayList<String>();
        ArrayList<String> actions = new ArrayList<String>();

        // The classifier starts with no patterns and shares stats, so the frequency tables it
        // updates are the caller's.
        classifier = new CountingClassifier(stats, null);
        classifier.clearExcludedPosition(0);

        //set minimum sample size to consider
        minSamples = MIN_SAMPLES;
    }

    public final ArrayList<CountedPattern> getRules() {
        return classifier.getRules();
    }

    //sets the confidence threshold a pattern must exceed to be suggested
    public final void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public final void addSample(ArrayList<String> states, ArrayList<String> actions) {
        //check lengths
        if(states.size() == actions.size()){ //add sample to confidence calculation input
            classifier.observe(states);
        }
    }

    //marks learning patterns whose confidence and sample count exceed the thresholds as to be suggested
    public final void suggest(ArrayList<String> states) {
        ArrayList<ArrayList<String>> patterns = classifier.getPatterns();
        //only consider rules that are still learning
        Iterator<ArrayList<String>> itr = patterns.iterator();

        while(itr.hasNext()){
            ArrayList<String> rule = itr.next();
            // Only LEARNING patterns are checked, so a pattern in SUGGEST stays there. Both tests
            // are strict: a confidence equal to the threshold fails, and with minSamples 10, 11
            // observations in total across all patterns are needed.
            if(classifier.getState(rule) == SuggestionState.LEARNING) {

                //get confidence for pattern and input
                float conf = classifier.confidence(states, rule);

                //load the count data
                int count_overall = classifier.getObservations();

                //check if threshold is met
                if((conf > threshold) && (count_overall > minSamples)) {
                    //set the state to suggest
                    classifier.setState(rule, SuggestionState.SUGGEST);
                }
            }
        }
    }

    //resets the excluded position of the classifier
    public final void reset(int excludedPosition) {
        //update state
        classifier.clearExcludedPosition(0);
    }

}
