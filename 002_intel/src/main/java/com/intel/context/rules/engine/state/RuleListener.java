package com.intel.context.rules.engine.state;

import com.intel.context.rules.engine.evaluator.Resolver;
import com.intel.context.rules.engine.evaluator.Rule;

import java.util.Map;

/**
 * Told by a Collector once every watched context type has a value. The inputs are keyed by the
 * watched name; rule is null for a collector built from an attribute list.
 */
public interface RuleListener {
    void onInputsCollected(Rule rule, Map<String, Resolver> inputs);
}
