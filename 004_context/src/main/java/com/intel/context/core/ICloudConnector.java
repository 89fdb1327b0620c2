/*
 * Lets StateManager request an upload after each state update.
 */
package com.intel.context.core;

public interface ICloudConnector {
	
	public void pushStates();
}
