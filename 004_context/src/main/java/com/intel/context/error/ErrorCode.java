package com.intel.context.error;

/**
 * Contains all possible errors that can occur 
 * in the use of the Context API. 
 */
public enum ErrorCode {
	
	/** 
	 * No error code.
	 */
	NO_ERROR,
	
	/***
	 * Error while trying to start service 
	 */
	SERVICE_START_ERROR,
	
	/** 
	 * Service security error. 
	 */
	SERVICE_SECURITY_ERROR,
	
	/** 
	 * Error bounding to service. 
	 */
	SERVICE_BOUND_ERROR,
	
	/**
	 * Token error.
	 */
	TOKEN_ERROR,
	
	/**
	 * Sensing service unavailable error.
	 */
	SERVICE_UNAVAILABLE_ERROR,
	
	/**
	 * Generic service error.
	 */
	GENERIC_SERVICE_ERROR,
	
	/**
	 * Generic error, not related with the service or its methods.
	 */
	GENERIC_ERROR,

}
