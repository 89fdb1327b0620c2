package com.intel.context.exception;

/**
 * Signals that an error occurred with the Context Provider. 
 */
public class ContextProviderException extends Exception{
	/**
	 * Fixed serial version keeps serialized instances compatible across builds.
	 */
	private static final long serialVersionUID = -6973689755011871473L;
	
	public ContextProviderException() {
		super();
	}
	
	public ContextProviderException(String detailMessage){
		super(detailMessage);
	}
}
