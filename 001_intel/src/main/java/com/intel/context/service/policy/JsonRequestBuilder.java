/*
 * Builds a JSON request of the form {"data": {...}} at construction time and returns its text from
 * toString. The data object holds the requester fields and a permissions array with one entry per
 * resource.
 */
package com.intel.context.service.policy;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonRequestBuilder {

	private JSONObject json = new JSONObject();

	public JsonRequestBuilder(String id, String applicationDisplayName, String requesterApplication, String requesterCertificate,
			String requesterUser, Map<String, Boolean> permissionsByResource, List<String> operations) throws JSONException {

		// create data object
		JSONObject data = new JSONObject();
		// Empty-string arguments are left out of the data object rather than written as empty
		// values.
		if (!"".equals(id))
			data.put("id", id);
		if (!"".equals(applicationDisplayName))
			data.put("applicationDisplayName", applicationDisplayName);
		if (!"".equals(requesterApplication))
			data.put("requesterApplication", requesterApplication);
		if (!"".equals(requesterCertificate))
			data.put("requesterCertificate", requesterCertificate);
		if (!"".equals(requesterUser))
			data.put("requesterUser", requesterUser);

		// create permissions
		JSONArray permissions = new JSONArray();
		for (String resource : permissionsByResource.keySet()) {

			JSONObject permissionObject = new JSONObject();
			permissionObject.put("resourceUri", resource);

			JSONArray operationsArray = new JSONArray();
			for (String operation : operations) {
				operationsArray.put(operation);
			}

			// Every resource gets the same operations; true puts them under access and false under
			// noaccess, e.g. {"r1": false} with [read] yields
			// {"resourceUri":"r1","noaccess":["read"]}.
			if (permissionsByResource.get(resource)) {
				permissionObject.put("access", operationsArray);
			} else {
				permissionObject.put("noaccess", operationsArray);
			}

			permissions.put(permissionObject);
		}
		data.put("permissions", permissions);

		json.put("data", data);

	}

	@Override
	public final String toString() {
		if(json != null)
		{
			// The JSON is also printed to standard output on each call.
			System.out.println(json.toString());
			return json.toString();
		}			
		else
			return "";
	}
}
