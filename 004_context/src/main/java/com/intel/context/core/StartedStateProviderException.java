package com.intel.context.core;

/**
 * Checked exception declared by ILocalService.enableProvider.
 */
public class StartedStateProviderException extends Exception {

	private static final long serialVersionUID = -4949419888068436984L;

	public StartedStateProviderException(){
		super();
	}
	
	public StartedStateProviderException(String error){
		super(error);
	}
}
