package com.intel.context.action;

/**
 * Custom exception used in the managing actions for wrong behaviours
 * 
 */
public class ActionTriggerException extends Exception {
	/**
	 * Keep this value unchanged so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 2860765900537659866L;

	public ActionTriggerException(String msg) {
		super(msg);
	}
}
