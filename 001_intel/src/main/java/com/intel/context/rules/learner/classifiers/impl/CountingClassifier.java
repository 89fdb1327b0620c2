package com.intel.context.rules.learner.classifiers.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * patterns, counts and states are parallel lists: index i in each refers to the same pattern, so
 * they must be appended and updated together.
 */
public final class CountingClassifier extends BaseClassifier {
     //it's cheaper to iterate the patterns, so the rules are in a list of lists
    private final List<ArrayList<String>> patterns = new ArrayList<ArrayList<String>>();
    private final List<Integer> counts = new ArrayList<Integer>();
    private final List<SuggestionEngine.SuggestionState> states = new ArrayList<SuggestionEngine.SuggestionState>();

    //Statics
    private static final float DECAY_FACTOR = 0.1f;
    /**
     * Decay runs only once the observation count exceeds this value.
     */
    private static final int OBSERVATION_MAX_THRESHOLD = 1932735282;

    /**
     * Bootstrap the classifier with a known state, which will include a statistics source object, and a list of rules
     */
    public CountingClassifier(StatisticsSource stats, List<CountedPattern> rulePatterns) {
            //track observation count
            this.observations = 0;
            //load statistics
            if (stats != null) {
                    this.statistics = stats;
            }
            //load rules, each with its count and state
            if (rulePatterns != null) {
                    for (CountedPattern rulePattern : rulePatterns) {
                            patterns.add(new ArrayList<String>(rulePattern.getPattern()));
                            counts.add(rulePattern.getCount());
                            states.add(rulePattern.getState());
                    }
            }
    }

    /**
     * observe() dereferences statistics, so an instance built here needs statistics before it
     * observes anything.
     */
    public CountingClassifier() {
        //reset excludedPosition
        clearExcludedPosition(0);

        //set observation count to zero
        int i = 0;
        this.observations = i;
    }

    //returns the number of data points observed
    public final int getObservations() {
        return observations;
    }

    public final SuggestionEngine.SuggestionState getState(ArrayList<String> rule) {
        // A pattern that is not stored reports LEARNING without being added. Lookup uses list
        // equality on the contents.
        if (patterns.indexOf(rule) < 0) {
            return SuggestionEngine.SuggestionState.LEARNING;
        }
        List<SuggestionEngine.SuggestionState> mState = this.states;
        return mState.get(patterns.indexOf(rule));
    }

    public final void setState(List<String> rule, SuggestionEngine.SuggestionState state) {
        List<SuggestionEngine.SuggestionState> mState = this.states;
        // The rule must already be stored; otherwise indexOf returns -1 and set() throws.
        mState.set(patterns.indexOf(rule), state);
    }

    @Override
    public final void observe(ArrayList<String> pattern) {
        List<ArrayList<String>> mPatterns = this.patterns;
        List<Integer> mCounts = this.counts;

        //track observations
        observations++;

        //update frequency tables
        FrequencyTables tables;
        tables = statistics.getFrequencyTables();
        // len is the number of frequency tables, not the pattern size. Only the first len values
        // are counted and compared, and the pattern needs at least len entries.
        int len = tables.getTables().size();

        tables = statistics.getFrequencyTables();
        for (int i=0;i<len;i++) {
            String value = pattern.get(i);
            int idx = i;
            FrequencyTables table = tables;
            if(idx >= 0 && table.getTables().size() > idx) {
                FrequencyTable frequencyTable = table.getTables().get(idx);
                frequencyTable.increment(value);
            }
        }

        //update count or add to patterns and counts respectively
        int idx = -1, size = mPatterns.size();
        for (int i=0;i<size;i++) {
            //check if all values match
            boolean  matches = true;
            for (int j=0;j<len;j++) {
                 //compare value
                 if(!(matches &= (mPatterns.get(i).get(j).equals(pattern.get(j))))) {
                     break;
                 }
             }

             //check if all fields matched
             if(matches) {
                 idx = i;
                 break;
             }
        }

        if(idx == -1) {
            //add new pattern with a count of one
            mPatterns.add(pattern);
            mCounts.add(1);
            states.add(SuggestionEngine.SuggestionState.LEARNING);
        } else{
            // Update its counter
            mCounts.set(idx, mCounts.get(idx) + 1);
        }

        //update frequency
        tables = statistics.getFrequencyTables();
        ArrayList<FrequencyTable> tablesList = tables.getTables();

        // Counts lose 10%, truncated. For example, 15 becomes 14, and counts below 10 never decay.
        // observations is not reset, so every observation past the threshold decays again.
        if(observations > OBSERVATION_MAX_THRESHOLD){
            //decay
            int i=0;
            for (Integer count : mCounts) {
                int decay = (int)(count * DECAY_FACTOR);
                // set() does not change the list structure, so it is allowed during the for-each
                // iteration.
                mCounts.set(i++, count - decay);
            }
            //decay frequency table
            for (int i1 = 0; i1 < len; i1++) {
                FrequencyTable frequencyTable = tablesList.get(i1);
                frequencyTable.decay();
            }
        }
    }

    @Override
    public final float confidence(ArrayList<String> input, ArrayList<String> pattern) {
        List<Integer> mCounts = this.counts;
        List<ArrayList<String>> mPatterns = this.patterns;

        // Total of the patterns matching the given one outside the excluded position
        int total = 0;
        // total sums the counts of stored patterns that equal pattern everywhere except
        // excludedPosition. With position 0 excluded, [A,x]:3 and [B,x]:1 give [A,x] a confidence
        // of 3/4 = 0.75.
        if((pattern != null)){
            // Check and update total
            Iterator<ArrayList<String>> patternItr = mPatterns.iterator();
            while(patternItr.hasNext()){
                boolean  matches = true;
                ArrayList<String> patternItem = patternItr.next();
                int len = patternItem.size();
                // Any stored pattern of a different length makes the confidence 0.
                if (pattern.size() != len){
                    total = 0;
                    break;
                }
                // Iterated items
                for (int i=0;i<len;i++) {
                    //skip excluded position
                    if(i != getExcludedPosition()) {
                        //compare value
                        if(!(matches &= (patternItem.get(i).equals(pattern.get(i))))) {
                            break;
                        }
                    }
                }

                if(matches){
                    total += mCounts.get(mPatterns.indexOf(patternItem));
                }
            }
        }

        if(total == 0) {
            return 0;
        }

        // A pattern that is not stored gets a confidence of 0.
        return ((float)(patterns.indexOf(pattern) < 0 ? 0 : mCounts.get(patterns.indexOf(pattern)))) / total;
    }

    @Override
    public final ArrayList<CountedPattern> getRules() {
        ArrayList<CountedPattern> results = new ArrayList<CountedPattern>();

        //build rules without conditions
        int len = patterns.size();
        for (int i=0;i<len;i++)
        {
            List<String> pattern = patterns.get(i);
            int count = counts.get(i);

            results.add(new CountedPattern(pattern, count, states.get(i)));
        }

        return results;
    }

    @Override
    public final ArrayList<ArrayList<String>> getPatterns() {
        ArrayList<ArrayList<String>> results = new ArrayList<ArrayList<String>>();
        // Iterated items
        int i=0;
        while(i < patterns.size()){
            // Each pattern is copied, so callers cannot change the stored lists.
            results.add(new ArrayList<String>(Collections.unmodifiableList(patterns.get(i))));
            i++;
        }
        return results;
    }

}
