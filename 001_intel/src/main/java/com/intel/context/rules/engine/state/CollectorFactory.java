package com.intel.context.rules.engine.state;

import com.intel.context.rules.engine.evaluator.Rule;
import com.intel.context.statemanager.StateManager2;
import com.intel.errors.ServiceLocator;

import java.util.List;

/**
 * Each call fetches the state manager from ServiceLocator. The two variants differ only in where
 * the keys come from.
 */
public class CollectorFactory {
	public Collector createCollector(final Rule rule) {
		StateManager2 stateManager = ServiceLocator.getStateManager();
		return new StateCollector(stateManager, rule);
	}

	public Collector createCollector(final List<String> attributes) {
		StateManager2 stateManager = ServiceLocator.getStateManager();
		return new StateCollector(stateManager, attributes);
	}
}
