package com.intel.internal.communication;

import org.json.JSONObject;

/**
 * The outcome of one REST call: the body as JSON (null for a 204 with no body), the HTTP status
 * code and its reason phrase.
 */
public final class ServiceResponse {
	private JSONObject json;
	private int responseCode;
	private String reasonPhrase;
	
	public ServiceResponse(JSONObject json, int responseCode, String reasonPhrase) {
		this.json = json;
		this.responseCode = responseCode;
		this.reasonPhrase = reasonPhrase;
	}
	
	public JSONObject getJson() {
		return json;
	}
	
	public int getResponseCode() {
		return responseCode;
	}
	
	public String getReasonPhrase() {
		return reasonPhrase;
	}
}
