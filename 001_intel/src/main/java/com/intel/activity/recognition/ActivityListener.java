/*
 * Callback that receives each activity event the recognizer reports.
 */
package com.intel.activity.recognition;

public interface ActivityListener {
	void onActivity(ActivityEvent event);
}
