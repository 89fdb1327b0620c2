/*
 * Resolves rule expressions, either to a plain object or to a ContextValueType, and exposes a
 * value.
 */
package com.intel.context.rules.engine.evaluator;

import com.intel.context.exception.RulesException;

public interface Resolver {
  public Object resolve(String expression) throws RulesException;

  public ContextValueType resolveRule(String expression) throws RulesException;

  public Object getValue();

}
