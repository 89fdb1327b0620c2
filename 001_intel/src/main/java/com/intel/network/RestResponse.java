package com.intel.network;

import org.json.JSONObject;

/**
 * The outcome of one RestClient call: the body as JSON (null for a 204 with no body) and the
 * HTTP status code. getBody and getJson give the same object.
 */
public final class RestResponse {
	private JSONObject json;
	private int statusCode;

	public RestResponse(JSONObject json, int statusCode) {
		this.json = json;
		this.statusCode = statusCode;
	}

	public final JSONObject getJson() {
		return json;
	}

	public final JSONObject getBody() {
		return json;
	}

	public final int getStatusCode() {
		return statusCode;
	}
}
