/*
 * Contract for gathering context types and passing rule inputs to a listener between start and
 * stop.
 */
package com.intel.context.rules.engine.state;

import com.intel.context.item.ContextType;
import com.intel.context.exception.RulesException;

import java.util.List;

public interface Collector {
	void start(RuleEvaluationListener listener) throws RulesException;

	void stop();

	List<ContextType> getTypes();
}
