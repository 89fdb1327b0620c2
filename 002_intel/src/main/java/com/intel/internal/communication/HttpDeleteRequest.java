package com.intel.internal.communication;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * An HTTP DELETE that may carry a body (HttpDelete cannot).
 */
public final class HttpDeleteRequest extends HttpEntityEnclosingRequestBase {
	
	public HttpDeleteRequest(String uri) {
		super();
		setURI(URI.create(uri));
	}
	
	@Override
	public String getMethod() {
		return "DELETE";
	}
}
