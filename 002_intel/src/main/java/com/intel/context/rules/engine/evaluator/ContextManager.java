package com.intel.context.rules.engine.evaluator;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the inputs of the rule being evaluated, so that the context references of its expression
 * tree find their Resolver by name.
 */
public final class ContextManager {
    private static ContextManager instance;

    private Map<String, Resolver> inputs = new HashMap<String, Resolver>();

    private ContextManager() {
    }

    public static synchronized ContextManager getInstance() {
        if (instance == null) {
            instance = new ContextManager();
        }
        return instance;
    }

    /**
     * Adds the inputs to those held, replacing any of the same name. A list filter evaluated
     * inside a rule adds its current item this way without dropping the rule's own inputs.
     */
    public synchronized void setInputs(Map<String, Resolver> inputs) {
        this.inputs.putAll(inputs);
    }

    /**
     * Returns null when no input has that name.
     */
    public synchronized Resolver getResolver(String key) {
        return inputs.get(key);
    }
}
