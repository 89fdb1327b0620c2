package com.intel.context.core;

/**
 * Checked exception declared by ILocalService.enableProvider.
 */
public class ProviderEnableException extends Exception {

	private static final long serialVersionUID = -4949419888068436984L;

	public ProviderEnableException(){
		super();
	}
	
	public ProviderEnableException(String error){
		super(error);
	}
}
