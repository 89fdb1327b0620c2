package com.intel.context.action;

/**
 * Signals that an action could not be executed.
 */
public class ActionException extends Exception {
    private static final long serialVersionUID = -2650411093720417264L;

    public ActionException(String message) {
        super(message);
    }
}
