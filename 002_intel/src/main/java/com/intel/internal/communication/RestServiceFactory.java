package com.intel.internal.communication;

/**
 * Makes a RestServiceImpl for each call.
 */
public final class RestServiceFactory implements IRestServiceFactory {
	
	public IRestService create(String aTheBaseUrl) {
		return new RestServiceImpl(aTheBaseUrl);
	}
	
	public IRestService create(String aTheBaseUrl, String aThePath) {
		return new RestServiceImpl(aTheBaseUrl, aThePath);
	}
}
