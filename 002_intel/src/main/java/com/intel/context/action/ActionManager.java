package com.intel.context.action;

/**
 * Routes an action to the executor registered for its type.
 */
public interface ActionManager {
    void register(ActionType actionType, ActionExecutor executor);

    void trigger(ActionType actionType, Object data, ActionListener listener) throws ActionException;
}
