package com.intel.context.service.accesspolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse a JSON Permission structure.
 *
 *
 */
public class PermissionParser {
	/** 
	 * Permission extracted informations.
	 */
	public final static String PERMISSION_CREATE = "create";
	public final static String PERMISSION_READ = "read";
	
    /** 
	 * The JSON object for data section.
	 */
	private JSONObject jsonObj;
	
	/** 
	 * A map which contains all permissions, by resource URI.
	 */
	private Map<String,AccessInterface> map = new HashMap<String, AccessInterface>();
	
	/**
	 * Constructor. Parse the jSON permission structure.
	 * @param input The jSON string for parse.
	 */
	public PermissionParser(String input) throws JSONException
	{
		 // Input must be a JSON object holding a "data" object, or the constructor throws
		 // JSONException. The map is then filled eagerly. If a later entry fails, the map keeps
		 // the entries added before it.
		 JSONObject obj = new JSONObject(input);
		 jsonObj =  obj.getJSONObject("data");
		 getAccessPermissions();
	}
	
	/**
	 * Gets terminal ID of the terminal.
	 * @return terminal ID of the terminal.
	 */
	public String getId()
	{
		// A missing field returns "" instead of throwing, so an absent field and an empty one look
		// the same to callers.
		try {
			return jsonObj.getString(PermissionBuilder.PERMISSION_ID);
		} catch (JSONException e) {
			return "";
		}
	}
	
	
	/**
	 * Gets name given by the user to the application.
	 * @return name given by the user to the application.
	 */
	public String getApplicationName()
	{
		try {
			return jsonObj.getString(PermissionBuilder.PERMISSION_APP_NAME);
		} catch (JSONException e) {
			return "";
		}
	}

	
	/**
	 * Gets application package (com.company.application).
	 * @return application package (com.company.application).
	 */
	public String getRequesterApplication()
	{
		try {
			return jsonObj.getString(PermissionBuilder.PERMISSION_APP_PACKAGE);
		} catch (JSONException e) {
			return "";
		}
	}
	
	/**
	 * Gets application package (com.company.application).
	 * @return application package (com.company.application).
	 */
	public String getApplicationPackageName()
	{
		// Reads the same key as getRequesterApplication and returns the same value.
		try {
			return jsonObj.getString(PermissionBuilder.PERMISSION_APP_PACKAGE);
		} catch (JSONException e) {
			return "";
		}
	}
	
	
	/**
	 * Gets certificate of the application.
	 * @return certificate 
	 */
	public String getApplicationCertificate()
	{
		try {
			return jsonObj.getString(PermissionBuilder.PERMISSION_APP_CERTIFICATE);
		} catch (JSONException e) {
			return "";
		}
	}
	
	/**
	 * Gets user who want to have access to the resource.
	 * @return user 
	 */
	public String getUser()
	{
		try {
			return jsonObj.getString(PermissionBuilder.PERMISSION_APP_USER);
		} catch (JSONException e) {
			return "";
		}
	}

	
	/**
	 * Gets resources protected by policy manager.
	 * @return displayName 
	 */
	public List<String> getResourceDisplayName()
	{
		// The first entry without a display name ends the loop, and only the names gathered before
		// it are returned. Entries written by PermissionBuilder carry no display name, so for them
		// this list is empty.
		List<String> l = new ArrayList<String>();
		try {
			JSONArray arr = jsonObj.getJSONArray(PermissionBuilder.PERMISSION_PERM);
			for(int i=0;i<arr.length();i++)
				l.add(arr.getJSONObject(i).getString(PermissionBuilder.PERMISSION_RESOURCE_NAME));
			return l;
		} catch (JSONException e) {
			return l;
		}
	}
	
	/**
	 * Gets resources protected by policy manager.
	 * @return resourceUri string with the resource URI
	 */
	public List<String> getResourceURI()
	{
		/*read all the resource URI and return the list*/
		List<String> l = new ArrayList<String>();
		try {
			// As above, an entry without a URI stops collection and returns the partial list.
			JSONArray arr   = jsonObj.getJSONArray(PermissionBuilder.PERMISSION_PERM);
			for(int i=0;i<arr.length();i++)
				l.add(arr.getJSONObject(i).getString(PermissionBuilder.PERMISSION_RESOURCE_URI));
			return l;
		} catch (JSONException e) {
			return l;
		}
	}
	
	/**
	 * Determine if we have an access for this permission
	 * @param permission check if we have it 
	 */
	public boolean isAccess(String permission) throws JSONException
	{
			// Only the first entry of "permissions" is consulted. An empty array, or a first entry
			// without "access", throws JSONException.
			JSONArray arr   = jsonObj.getJSONArray(PermissionBuilder.PERMISSION_PERM);
			/*Store all entry from data,permission tag, to a array.*/
			
			JSONObject entryAccess = arr.getJSONObject(0);
			JSONArray arrPermission = entryAccess.getJSONArray(PermissionBuilder.PERMISSION_ACCESS);
			for(int j=0;j<arrPermission.length();j++)
			{
				String keyPermissions =  arrPermission.getString(j);
				
				// Exact, case-sensitive comparison.
				if(keyPermissions.compareTo(permission)==0)
					return true;
			}
			

		return false;
	}
	
	/**
	 * Determine if we have no access for this permission
	 * @param permission check if we have it 
	 */
	public boolean isNoAccess(String permission) throws JSONException
	{
			// Only the first entry is consulted, and it must carry a "noaccess" array or
			// JSONException is thrown.
			JSONArray arr   = jsonObj.getJSONArray(PermissionBuilder.PERMISSION_PERM);
			/*Store all entry from data,permission tag, to a array.*/
			
			JSONObject entryAccess = arr.getJSONObject(0);
			JSONArray arrPermission = entryAccess.getJSONArray(PermissionBuilder.PERMISSION_NO_ACCESS);
			for(int j=0;j<arrPermission.length();j++)
			{
				String keyPermissions =  arrPermission.getString(j);
				
				if(keyPermissions.compareTo(permission)==0)
					return true;
			}
			

		return false;
	}
	
	/**
	 * Get a map with all the access permissions.
	 * @return a map with all access permissions.
	 */
	public Map<String,AccessInterface> getAccessPermissions()
	{
		
		/*Read the list of all permissions*/
		try {
			// Only "create" and "read" survive into each list; for example, [read, write, create]
			// becomes [read, create]. The map is a field, so repeated calls add into and return
			// the same instance. A later entry with the same URI replaces the earlier one.
			AccessListImplementation access = null;
			int i=0;
			JSONArray arr   = jsonObj.getJSONArray(PermissionBuilder.PERMISSION_PERM);
			while(i<arr.length())
			{
				List<String> l = new ArrayList<String>();
				access = null;
				NoAccessListImplementation noAccess = null;
				
				JSONObject objInside = arr.getJSONObject(i);
				JSONArray arrInside = null;
					
				if(objInside.has(PermissionBuilder.PERMISSION_ACCESS))
				{
					arrInside = objInside.getJSONArray(PermissionBuilder.PERMISSION_ACCESS);
					access = new AccessListImplementation();
				}
				
				// If an entry has both keys, the "noaccess" array is the one copied, and the
				// no-access object is stored last. For that URI it is the value left in the map.
				if(objInside.has(PermissionBuilder.PERMISSION_NO_ACCESS))
				{
					arrInside =  objInside.getJSONArray(PermissionBuilder.PERMISSION_NO_ACCESS);
					noAccess = new NoAccessListImplementation();
				}
				
				if(arrInside==null)
					return null;
				int j=0;
				/*copy all the permissions into this list*/
				while(j<arrInside.length())
				{
					if(arrInside.getString(j)==null)
						return null;
					if(arrInside.getString(j).compareTo(PERMISSION_CREATE)==0)
						l.add(arrInside.getString(j));
					if(arrInside.getString(j).compareTo(PERMISSION_READ)==0)
						l.add(arrInside.getString(j));
					j++;
				}
				
				/*create a resource URI and set the permission hash*/
				if(access!=null){
					access.setAccessList(l);
					map.put(arr.getJSONObject(i).getString(PermissionBuilder.PERMISSION_RESOURCE_URI), access);
				}
				if(noAccess!=null){
					noAccess.setAccessList(l);
					map.put(arr.getJSONObject(i).getString(PermissionBuilder.PERMISSION_RESOURCE_URI), noAccess);	
				}
				i++;
			}
		} catch (JSONException e) {
			// Any malformed entry makes the whole call return null, though entries stored before
			// it remain in the field map.
			return null;
		}
		return map;
	}
}
