package com.intel.context.rules.engine.evaluator;

/**
 * The type of the value that a Resolver gives for an expression.
 */
public enum ContextValueType {
    STRING, INTEGER, DOUBLE, BOOLEAN, DATE, CONTEXT_WRAPPER, CONTEXT_WRAPPER_LIST
}
