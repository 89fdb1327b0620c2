package com.intel.context.rules.learner;

import java.util.Map;

/**
 * A rule suggested by a learner: the value the action state took and the values the other
 * monitored states had at the same time. Equal contents give the same id.
 */
public final class SuggestedRule {
    private final String actionValue;
    private final Map<String, String> states;

    public SuggestedRule(String actionValue, Map<String, String> states) {
        this.actionValue = actionValue;
        this.states = states;
    }

    public final Integer getId() {
        return Integer.valueOf(31 * (actionValue == null ? 0 : actionValue.hashCode()) + states.hashCode());
    }

    public final String getActionValue() {
        return actionValue;
    }

    /**
     * @return the monitored state names mapped to their values
     */
    public final Map<String, String> getStates() {
        return states;
    }
}
