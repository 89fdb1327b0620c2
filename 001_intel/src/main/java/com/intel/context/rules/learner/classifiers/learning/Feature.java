package com.intel.context.rules.learner.classifiers.learning;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps track of frequency values per dimension; the counts can be
 * decayed over time.
 */
public final class Feature {
    private final ArrayList<String> values = new ArrayList<String>();
    private final HashMap<String, Integer> frequencies = new HashMap<String, Integer>();

    public Feature () {
    }

    public final void addValue (String dimensionValue) {
        Integer oldFreq = frequencies.get(dimensionValue);
        // The first occurrence of a value starts at 1.
        int newFreq = oldFreq == null ? 1 : oldFreq + 1;
        this.frequencies.put(dimensionValue, newFreq);
    }
    
    public final void decay () {
        Iterator<Map.Entry<String, Integer>> i = frequencies.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, Integer> entry = i.next();
            int value = entry.getValue();
            // Removes 10%, rounded. For example, 15 loses round(1.5)=2 and becomes 13, and 5
            // becomes 4. Counts below 5 never decay.
            int decayVal = Math.round(value * 0.1f);
            int newVal = value - decayVal;
            entry.setValue(newVal);
        }
    }
}
