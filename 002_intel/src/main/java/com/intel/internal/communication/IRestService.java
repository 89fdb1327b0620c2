/*
 * Declares the contract for a single REST call: the caller adds query or form parameters, headers
 * and an optional body, then runs the call with one of the method codes below. The result comes
 * back either as a raw response or as a typed object.
 */
package com.intel.internal.communication;

import com.intel.context.exception.RestException;

import java.io.IOException;

import org.json.JSONException;

public interface IRestService {
	/**
	 * Method codes passed to executeResponse to pick the HTTP verb. These are plain ints, not an
	 * enum, so any other value compiles.
	 */
	static final int GET = 1;
	static final int POST = 2;
	static final int PUT = 3;
	static final int DELETE = 4;
	
	/**
	 * Status codes that callers compare against ServiceResponse.getResponseCode().
	 */
	static final int HTTP_OK = 200;
	static final int HTTP_CREATED = 201;
	static final int HTTP_NO_CONTENT = 204;
	static final int HTTP_INVALID_REQUEST = 400;
	static final int HTTP_UNAUTHORIZED = 401;
	static final int HTTP_CONFLICT = 409;
	static final int HTTP_NOT_FOUND = 404;
	
	public void addParam(String key, String val);
	public void addHeader(String key, String val);
	
	public ServiceResponse executeResponse(int aTheMethod) throws IOException, JSONException;
	public <T> T executeResponse(int aTheMethod, Class<T> aClass) throws RestException;
	
	public void setObject(Object obj);
}
