/*
 * Permission attribute whose isGranted always returns true; its action list stays null until
 * setActions is called.
 */
package com.intel.context.service.policy;

import java.util.List;

public final class AllowPermission implements Attribute {

	private List<String> actions;

	public AllowPermission() {
		
	}
	
	public final boolean isGranted() {
		return true;
	}

	public final List<String> getActions() {
		return actions;
	}

	public final void setActions(List<String> actions) {
		this.actions = actions;
	}
	
}
