package com.intel.context.service.accesspolicy;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Build a JSON Permission structure.
 *
 *
 */
public class PermissionBuilder{
	
    /** 
	 * The jSON structure
	 */
	private JSONObject obj;

    /** 
	 * Permission extracted informations.
	 */
	public final static String PERMISSION_ID = "id";
	public final static String PERMISSION_APP_NAME = "applicationDisplayName";
	public final static String PERMISSION_APP_PACKAGE = "requesterApplication";
	public final static String PERMISSION_APP_CERTIFICATE = "requesterCertificate";
	public final static String PERMISSION_APP_USER = "requesterUser";
	public final static String PERMISSION_RESOURCE_NAME = "resourceDisplayName";
	public final static String PERMISSION_RESOURCE_URI = "resourceUri";
	public final static String PERMISSION_ACCESS = "access";
	public final static String PERMISSION_NO_ACCESS = "noaccess";
	public final static String PERMISSION_DATA = "data";
	public final static String PERMISSION_PERM = "permissions";
		
	/**
	 * Constructor. Convert all information to a jSON structure. This jSON is put in the policy manager for verification.
	 * @param terminalID the TerminalID who want access of a resource.
	 * @param applicationName the App Name of the App who want access of a resource.
	 * @param packageName the Package Name of the App who want access of a resource.
	 * @param signature the signature of the App who want access of a resource.
	 * @param user the user who want access of a resource.
	 * @param resourceUri the resources URI who wants to access.
	 * @param permissions the permissions list who the user wants access.
	 */
	public PermissionBuilder( String terminalID, String applicationName, String packageName, String signature, String user, Map<String,Boolean> resourceUri,List<String> permissions) throws JSONException
	{
		JSONObject data = new JSONObject();
		obj = new JSONObject();
		// Empty strings are left out of the JSON. PermissionParser's getters return "" for a
		// missing key, so an empty field reads back as "".
		if(!"".equals(terminalID))data.put(PERMISSION_ID, terminalID);
		if(!"".equals(applicationName))data.put(PERMISSION_APP_NAME, applicationName);
		if(!"".equals(packageName))data.put(PERMISSION_APP_PACKAGE, packageName);
		if(!"".equals(signature))data.put(PERMISSION_APP_CERTIFICATE, signature);
		if(!"".equals(user))data.put(PERMISSION_APP_USER, user);
		
		JSONArray arrayPermissions = new JSONArray();
		// One entry per resource URI, each with the same full permissions list. The Boolean only
		// chooses the key. For example, {r1=true, r2=false} with [read] gives
		// [{"resourceUri":"r1","access":["read"]},{"resourceUri":"r2","noaccess":["read"]}]. Entry
		// order follows the map's iteration order.
		Iterator<String> iter = resourceUri.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			JSONObject entry = new JSONObject();
			entry.put(PERMISSION_RESOURCE_URI, key);
			JSONArray arrayLists = new JSONArray();
			Iterator<String> iterPermissions = permissions.iterator();
			while (iterPermissions.hasNext()) {
				String keyPermissions = iterPermissions.next();		
				arrayLists.put(keyPermissions);
			}
			if(resourceUri.get(key)==true)
				entry.put(PERMISSION_ACCESS,arrayLists);
			else
				entry.put(PERMISSION_NO_ACCESS,arrayLists);
			//store all permissions to the jsonarray
			arrayPermissions.put(entry);
		}
		//add all permissions in permission TAG
		data.put(PERMISSION_PERM,arrayPermissions);
		// Final shape is {"data":{...,"permissions":[...]}}, the layout PermissionParser expects
		// under its "data" object.
		obj.put(PERMISSION_DATA, data);
	}
	
	/**
	 * The string representation of the a jSON.
	 * @return Return the JSON object in a string.
	 */
	@Override
	public String toString() {
	    if (obj != null) {
	        System.out.println(obj.toString());
	        return obj.toString();
	    }
	    return "";
	}
}
