/*
 * Carries an integer activity code from the recognizer to listeners.
 */
package com.intel.activity.recognition;

public final class ActivityEvent {

	public final int type;

	public ActivityEvent(int type, String name, double[] values) {
		super();
		this.type = type;
	}

}
