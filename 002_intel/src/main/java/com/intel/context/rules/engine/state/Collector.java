package com.intel.context.rules.engine.state;

import com.intel.context.exception.RulesException;
import com.intel.context.item.ContextType;

import java.util.List;

/**
 * Gathers the inputs for one rule or snapshot and reports them to a RuleListener.
 */
public interface Collector {

  /**
   * It is going to register the objects and its attributes included in the current collector. Once
   * all the objects has been registered the collector is going to change the status of each one and
   * notify to it's listener through a callback method
   * 
   * @throws RulesException
   */
  void start(RuleListener listener) throws RulesException;

  /**
   * Stops listening, after which the listener is no longer notified.
   */
  void stop();

  /**
   * The watched context types, empty until start has run.
   */
  List<ContextType> getContextTypes();
}
