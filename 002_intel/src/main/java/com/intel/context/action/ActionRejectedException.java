package com.intel.context.action;

/**
 * Signals that the executor refused to take an action.
 */
public class ActionRejectedException extends ActionException {
    private static final long serialVersionUID = 7529106329436436713L;

    public ActionRejectedException(String message) {
        super(message);
    }
}
