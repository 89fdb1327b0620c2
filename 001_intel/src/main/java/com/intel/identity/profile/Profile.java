/*
 * Reads the authenticated user's full profile and application profile from the profile service
 * over REST. Both public methods take the same two steps: they load client_id and client_secret
 * from EncryptedStore and ask Auth for a user-authentication authorization value, then send a read
 * request (RestClient method code 1) carrying that value and turn a 200 body into a model object.
 * The credential step has its own try block so a NotAuthenticatedException gets its own message,
 * and failures surface as ProfileException.
 */
package com.intel.identity.profile;

import android.content.Context;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>This class manages the Identity Profile service using a Rest Client.</p>
 * 
 */
public class Profile {

    /**
     * Application context passed on to EncryptedStore and Auth, and to each UserProfile or
     * ApplicationProfile created here, which keep it for their own later requests.
     */
    private Context context;

    /**
     * <p>Constructor of the class.</p>
     * @param context Context of the application using the SDK
      */
    public Profile(Context context) {
        this.context = context;
    }
    
    /**
     * Gets User Profile
     * @return UserProfile of the authenticated user
     * @throws {@link ProfileException}
     */
    public UserProfile getUserProfile() throws ProfileException {
    	// Stays null unless the service answers 200; any other status is handed to
    	// RequestUtils.throwOnError.
    	UserProfile result = null;
    	String authorization = null;
    	// Get credentials
        try {
            EncryptedStore encryptedStore = EncryptedStore.getInstance(context);
            String clientId = encryptedStore.getString("client_id");
            String clientSecret = encryptedStore.getString("client_secret");
            
            Auth auth = new Auth(this.context, clientId, clientSecret);                
            authorization = auth.getAuthorization(AccessToken.AuthenticationType.USER_AUTHENTICATION);
        }
        catch (NotAuthenticatedException e) 
        {
            throw new ProfileException("Authentication required to get user profile.", e);
        }
        catch (Exception e)
        {
            throw new ProfileException("Error trying to get user profile." , e);
        }
        
        // Catch order below matters: RestException and JSONException are handled before the
        // general Exception catch, which would otherwise absorb both and hide their specific
        // messages.
        try {
    		// Same fullprofile resource that UserProfile.update writes back to.
    		String url = Settings.getProfileBaseURL() + "/users/me/fullprofile";
    		RestClient client = new RestClient(url);
    		client.addHeader("authorization", authorization);
	        RestResponse response = client.execute(1);
            
            if(response.getStatusCode() == 200){
                JSONObject jsonObj = response.getJson();
                // jsonToObject requires every basic, personal, location and telephone key; a
                // missing one raises JSONException, reported below as an invalid-format error.
                result = new UserProfile(context);
                result.jsonToObject(jsonObj);
            } else {
                RequestUtils.throwOnError(response);
            }
    	} catch(RestException e) {
            throw new ProfileException(e);
        } catch(JSONException e) {
            e.printStackTrace();
            throw new ProfileException("Invalid format for user profile response obtained from service",e);
        } catch(Exception e) {
            e.printStackTrace();
            throw new ProfileException("Error trying to get user profile.", e);
        }
    	return result;
    }
    
    /**
     * Gets the application Profile
     * @return ApplicationProfile of the authenticated user, empty if none exists
     * @throws {@link ProfileException}
     */
    public ApplicationProfile getApplicationProfile() throws ProfileException {
    	ApplicationProfile result = null;
    	String authorization = null;
    	// Get credentials
        try {
            EncryptedStore encryptedStore = EncryptedStore.getInstance(context);
            String clientId = encryptedStore.getString("client_id");
            String clientSecret = encryptedStore.getString("client_secret");
            
            Auth auth = new Auth(context, clientId, clientSecret);                
            authorization = auth.getAuthorization(AccessToken.AuthenticationType.USER_AUTHENTICATION);  
        }
        catch (NotAuthenticatedException e) 
        {
            throw new ProfileException("Authentication required to get the application profile.", e);
        }
        catch (Exception e)
        {
            throw new ProfileException("Error trying to get the application profile.", e);
        }
        
        try {
    		// No key parameter here; the 200 body is read by getKeysFromProfile as a "key" array
    		// of key names, not their values.
    		RestClient client = new RestClient(Settings.getProfileApplicationBaseURL() + "/self/users/me");
    		client.addHeader("authorization", authorization);
	        RestResponse response = client.execute(1);
            
            if(response.getStatusCode() == 200){
                JSONObject jsonObj = response.getJson();
                result = new ApplicationProfile(context);
                // getKeysFromProfile calls getValue for each name, so a profile with n keys costs
                // n further requests, e.g. 3 keys means 4 requests in total, and a failure on any
                // one of them aborts the whole call.
                result.getKeysFromProfile(jsonObj);
            } else if (response.getStatusCode() == 404) {
            	// A 404 means the user has no application profile yet; it yields an empty
            	// ApplicationProfile instead of an error, so callers can start adding keys to it.
            	result = new ApplicationProfile(context);
            } else {
            	RequestUtils.throwOnError(response);
            }
    	} catch(RestException e) {
            throw new ProfileException(e);
        } catch(JSONException e) {
            e.printStackTrace();
            throw new ProfileException("Invalid format for application profile response obtained from service", e);
        } catch(Exception e) {
            e.printStackTrace();
		    throw new ProfileException("Error trying to get the application profile.", e);
        }
    	return result;
    }
}
