package com.intel.context.rules.engine.state;

import com.intel.context.rules.engine.evaluator.Rule;
import com.intel.context.statemanager.StateManagerApi;
import com.intel.util.ContextLocator;

import java.util.List;

/**
 * Each call fetches the state manager from ContextLocator. The two variants differ only in where
 * the keys come from.
 */
public class RuleFactory {
	public Collector create(final Rule rule) {
		StateManagerApi stateManager = ContextLocator.getStateManager();
		return new StateCollector(stateManager, rule);
	}

	public Collector createCollector(final List<String> attributes) {
		StateManagerApi stateManager = ContextLocator.getStateManager();
		return new StateCollector(stateManager, attributes);
	}
}
