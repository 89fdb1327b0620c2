package com.intel.internal.communication;

/**
 * Makes one IRestService per REST call.
 */
public interface IRestServiceFactory {
	public IRestService create(String aTheBaseUrl);
	public IRestService create(String aTheBaseUrl, String aThePath);
}
