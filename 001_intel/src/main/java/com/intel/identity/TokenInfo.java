/*
 * Turns a JSON object holding a "clientId" string and a "scopes" array into a client identifier
 * and a list of scope strings. The constructor parses at once, and converting back to JSON returns
 * null.
 */
package com.intel.identity;

import com.intel.util.JsonModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Token information class for communicating between the POJO and Json element. 
 * @see JsonModel
 *
 */
public class TokenInfo implements JsonModel {

	private String clientId;
	private List<String> scopes = new ArrayList<String>();
	
	public TokenInfo(JSONObject aJS) throws JSONException{
		jsonToObject(aJS);
	}
	
	@Override
	public void jsonToObject(JSONObject aJson) throws JSONException {
		// getString and getJSONArray throw JSONException when the key is missing, so both fields
		// are required.
		this.clientId = aJson.getString("clientId");

		final JSONArray scopesArr = aJson.getJSONArray("scopes");

		// Scopes are appended without clearing the list, so a second jsonToObject call adds to the
		// earlier entries.
		for (int i = 0; i < scopesArr.length(); i++) {
		  this.scopes.add(scopesArr.getString(i));
		}
	}

	public JSONObject objectToJson() throws JSONException {
		// Serialization is not supported
		return null;
	}

	public String getClientID() {
		return clientId;
	}

	public void setClientID(String clientID) {
		this.clientId = clientID;
	}

	public List<String> getScopes() {
		return scopes;
	}

	public void setScopes(List<String> scopes) {
		this.scopes = scopes;
	}
}
