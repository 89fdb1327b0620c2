/*
 * Parses a JSON request whose data object holds requester fields and a permissions array, mapping
 * each resource URI to an AllowPermission or DenyPermission. The constructor fails on text without
 * a data object and fills the map through getPermissions. The string getters return an empty
 * string for a missing field.
 */
package com.intel.context.service.policy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonRequestParser {

	private JSONObject data;

	/**
	 * Shared by every getPermissions call, which adds to it and returns this same map.
	 */
	private Map<String, Attribute> permissionsByResource;

	public JsonRequestParser(String requestString) throws JSONException {
		permissionsByResource = new HashMap<String, Attribute>();

		// parse data object
		JSONObject json = new JSONObject(requestString);
		data = json.getJSONObject("data");
		// The returned value is ignored, so a malformed permissions entry leaves the map partly
		// filled without failing construction.
		getPermissions();
	}

	public final String getId() {
		String id;

		try {
			id = data.getString("id");
		} catch (JSONException e) {
			return "";
		}

		return id;
	}

	public final String getRequesterApplication() {
		String requesterApplication;

		try {
			requesterApplication = data.getString("requesterApplication");
		} catch (JSONException e) {
			return "";
		}

		return requesterApplication;
	}

	public final String getRequesterCertificate() {
		String requesterCertificate;

		try {
			requesterCertificate = data.getString("requesterCertificate");
		} catch (JSONException e) {
			return "";
		}

		return requesterCertificate;
	}

	public final String getRequesterUser() {
		String requesterUser;

		try {
			requesterUser = data.getString("requesterUser");
		} catch (JSONException e) {
			return "";
		}

		return requesterUser;
	}

	public final Map<String, Attribute> getPermissions() {

		try {
			JSONArray permissions = data.getJSONArray("permissions");

			for (int i = 0; i < permissions.length(); i++) {

				AllowPermission allow = null;
				DenyPermission deny = null;

				JSONArray actions = null;
				List<String> allowActions = new ArrayList<String>();
				JSONObject auxPermission = permissions.getJSONObject(i);

				if (auxPermission.has("access")) {
					actions = auxPermission.getJSONArray("access");
					allow = new AllowPermission();
				}

				// When both keys are present, the noaccess array replaces the access actions. Both
				// objects are stored under the same resourceUri, and the deny one is put last, so
				// it is the one kept.
				if (auxPermission.has("noaccess")) {
					actions = auxPermission.getJSONArray("noaccess");
					deny = new DenyPermission();
				}

				// A permission with neither key makes the whole call return null.
				if (actions == null)
					return null;

				// Only create and read are kept, e.g. noaccess [read, delete] becomes a
				// DenyPermission with actions [read].
				for (int j = 0; j < actions.length(); j++) {
					if(actions.getString(j) != null)
					{
						if (actions.getString(j).compareTo("create") == 0)
							allowActions.add(actions.getString(j));
						if (actions.getString(j).compareTo("read") == 0)
							allowActions.add(actions.getString(j));
					}
					else
					{
						return null;
					}						
				}

				if (allow != null) {
					allow.setActions(allowActions);
					permissionsByResource.put(permissions.getJSONObject(i).getString("resourceUri"), allow);
				}				

				if (deny != null) {
					deny.setActions(allowActions);
					permissionsByResource.put(permissions.getJSONObject(i).getString("resourceUri"), deny);
				}				
			}

		} catch (JSONException e) {
			return null;
		}
		return permissionsByResource;
	}
}
