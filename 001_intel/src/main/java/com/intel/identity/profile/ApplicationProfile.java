package com.intel.identity.profile;

import android.content.Context;
import android.util.Log;

import com.intel.common.Settings;
import com.intel.errors.RequestUtils;
import com.intel.exception.NotAuthenticatedException;
import com.intel.exception.ProfileException;
import com.intel.context.exception.RestException;
import com.intel.identity.AccessToken;
import com.intel.identity.Auth;
import com.intel.network.credentials.EncryptedStore;
import com.intel.network.RestClient;
import com.intel.network.RestResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Local copy of the key-value pairs kept by the application profile service. The map changes only
 * after the matching request returns without an exception.
 */
public class ApplicationProfile {
	private Context context;
	private Map<String,String> keys = new HashMap<String,String>();
	
	public ApplicationProfile(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns the live map, not a copy. Changes made through it are never sent to the service.
	 */
	public Map<String,String> getKeys() {
		return keys;
	}
	
	/**
	 * Adds a key to the application profile.
	 * @param key key in the key-value pair.
	 * @param value value of the key-value pair.
	 * 
	 * @throws {@link ProfileException}
	 */
	public void addKey(String key, String value) throws ProfileException {
	    // The request is sent first, so a failed call throws before the local map is touched.
	    sendKeyRequest(key, value, 2);
	    keys.put(key, value);
	}
	
	/**
	 * Updates a key from the application profile.
	 * @param key key of the key-value pair. 
	 * @param value new value of the key-value pair.
	 * 
	 * @throws {@link ProfileException}
	 */
	public void updateKey(String key, String value) throws ProfileException {
	    sendKeyRequest(key, value, 3);
	    keys.put(key, value);
	}
	
	/**
	 * Deletes a key from the application profile.
	 * @param key key in the key-value pair.
	 * 
	 * @throws {@link ProfileException}
	 */
	public void deleteKey(String key) throws ProfileException  {
        sendKeyRequest(key, null, 4);
	    keys.remove(key);
	}
	
	/**
	 * Get the value of a key from the application profile.
	 * @param key key of the key-value pair
	 * 
	 * @return value of key key-value pair. Null if the key does not exists.
	 * 
	 * @throws {@link ProfileException}
	 */
	public String getValue(String key) throws ProfileException {
	    // This method never reads the local map. Every call is a request, and it returns the whole
	    // JSON body of the response as a string.
	    return sendKeyRequest(key, null, 1);
	}
	
	/**
	 * Sends a REST request to Application Profile service to manage a key.
	 * 
	 * @param key key of the key-value pair
	 * @param value value of key-value pair
	 * @param method request method code of the REST client (1 read, 2 add, 3 update, 4 delete)
	 * @return value of key key-value pair
	 * 
	 * @throws {@link ProfileException}
	 */
	private String sendKeyRequest(String key, String value, int method) throws ProfileException {
	    // Each call reads the credentials and builds a new authorization header.
	    // NotAuthenticatedException is kept apart so callers can tell a missing login from other
	    // failures.
	    String authorization = null;
	    try {
            // Get credentials
            EncryptedStore encryptedStore = EncryptedStore.getInstance(context);
            String clientId = encryptedStore.getString("client_id");
            String clientSecret = encryptedStore.getString("client_secret");
            
            Auth auth = new Auth(context, clientId, clientSecret);                
            authorization = auth.getAuthorization(AccessToken.AuthenticationType.USER_AUTHENTICATION);  
        }
        catch (NotAuthenticatedException e) 
        {
            throw new ProfileException("Authentication required to manage the Profile.", e);
        }
        catch (Exception e)
        {
            throw new ProfileException("Error while managing the Profile keys.", e);
        }

	    try {
	        RestClient client = new RestClient(Settings.getProfileApplicationBaseURL() + "/self/users/me?key={key}");
	        client.addHeader("authorization", authorization);
	        // Fills the {key} placeholder in the URL with the key.
	        client.addPathParam("key", key);
	        
	        // Update and add requests carry the value
    	    if (method == 3 || method == 2) {
                // A null value is sent as an empty string.
                client.addQueryParam("value", (value != null) ? value : "");
                client.addHeader("content_type", "text/plain");
    	    }
    	    
    	    RestResponse response = client.execute(method);
            
    	    // Only a read (method 1) returns data. A 200 on add, update or delete returns null,
    	    // and any other status goes to RequestUtils.throwOnError.
    	    if (response.getStatusCode() == 200) {
                if (method == 1) {
                    return response.getJson().toString();
                }
            }
    	    else {
    	        RequestUtils.throwOnError(response);
    	    }
    	    
            return null;
    	} catch(RestException e){
            // A RestException is wrapped as it is. Any other exception gets the generic message.
            throw new ProfileException(e);
        } catch(Exception e){
            e.printStackTrace();
            throw new ProfileException("Error while managing the Profile keys.", e);
        }
	}
	
    /**
     * Populates data of the class with a application Profile
     * 
     * @param jsonProfile Profile in JSON format
     * @throws {@link ProfileException}
     */
    public void getKeysFromProfile(JSONObject jsonProfile) throws ProfileException {
        try {
            JSONArray jsonKeys = jsonProfile.getJSONArray("key");
            Map<String,String> keys = new HashMap<String, String>();
            // One read request per listed key, so a profile with 5 keys costs 5 requests, each
            // with its own authorization.
            for(int count = 0; count < jsonKeys.length(); count++) {
              String key = jsonKeys.getString(count);
              String value = this.getValue(key);
              keys.put(key, value);
            }
            // The field is replaced only after every key was read. A failure partway leaves the
            // previous map in place.
            this.keys = keys;
        } catch (Exception e) {
            Log.e("CspAndroid", e.getMessage());
            e.printStackTrace();
            throw new ProfileException("Error getting keys from Profile.", e);
        } 
    }

	@Override
	public String toString() 
	{
		StringBuilder builder = new StringBuilder();
		builder.append("ApplicationProfile [Keys=");
		StringBuffer sb = new StringBuffer();
		Set<String> keySet = keys.keySet(); 
		// The order follows the HashMap, so it can differ between runs.
		for (String name: keySet){
			sb.append("key: "+name+" value: "+keys.get(name));
		}
		builder.append(sb);
		builder.append("]");
		return builder.toString();
	}

}
