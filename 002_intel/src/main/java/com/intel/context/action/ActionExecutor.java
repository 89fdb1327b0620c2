package com.intel.context.action;

/**
 * Executes the actions of one type.
 */
public interface ActionExecutor {
    void execute(Object data, ActionListener listener);
}
