/*
 * Permission attribute whose isGranted always returns false; its action list stays null until
 * setActions is called.
 */
package com.intel.context.service.policy;

import java.util.List;

public final class DenyPermission implements Attribute {

	private List<String> actions;

	public DenyPermission() {
		
	}
	
	public final boolean isGranted() {
		return false;
	}

	public final List<String> getActions() {
		return actions;
	}

	public final void setActions(List<String> actions) {
		this.actions = actions;
	}	
}
