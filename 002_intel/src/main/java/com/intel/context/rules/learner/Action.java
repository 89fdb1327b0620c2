package com.intel.context.rules.learner;

/**
 * The context state whose value a rule learner learns to predict, named "type.attribute", for
 * example "audio.type". Its value is the first item of every learned pattern.
 */
public final class Action {
    private final String stateIdentifier;

    public Action(String stateIdentifier) {
        this.stateIdentifier = stateIdentifier;
    }

    public final String getStateIdentifier() {
        return stateIdentifier;
    }
}
