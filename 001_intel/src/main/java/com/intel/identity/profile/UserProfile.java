/*
 * Models a user profile as four sections (basic, personal, location, telephone) and converts it to
 * and from the service's JSON layout, where basic and personal sit at the top level and location
 * and telephone sit under extended. jsonToObject and objectToJson use the same key names, so a
 * parsed profile serializes back into the same shape. update sends the serialized profile to the
 * fullprofile resource, using credentials reached through the stored context, and then reloads the
 * fields from the service's reply.
 */
package com.intel.identity.profile;

import android.content.Context;

import com.intel.common.Settings;
import com.intel.util.JsonModel;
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
 * This class creates an object which contains the different profile elements
 * that can be saved in a user profile
 * 
 */
public class UserProfile implements JsonModel 
{
	// Basic data
    private BasicData basic;

    private PersonalData personal;
    
    private LocationData location;
    
    private TelephoneData telephone;
    
    /**
     * Used only by update to reach EncryptedStore and Auth; the JSON conversions do not need it.
     */
    private Context context;
   
    /**
     * Constructor of the class. Initialization of the objects.
     */
    public UserProfile(Context context) 
    {
    	this.context = context;
    	// All four sections exist from construction so jsonToObject can fill them in place and the
    	// getters return null only if a setter replaces a section with null.
    	basic = new BasicData();
		personal = new PersonalData();
		location = new LocationData();
		telephone = new TelephoneData();
    }
    
    /**
     * Copies values into the existing section objects field by field; getJSONObject and getString
     * throw JSONException when a key is absent, and since earlier setters have already run, a
     * failure midway leaves the profile partly updated.
     */
    public void jsonToObject(JSONObject json) throws JSONException 
    {
    	// Set values
    	basic.setFirstName(json.getJSONObject("basic").getString("firstName"));
    	basic.setLastName(json.getJSONObject("basic").getString("lastName"));
    
    	personal.setEducation(json.getJSONObject("personal").getString("education"));
    	Object birthday = json.getJSONObject("personal").get("birthday");
		
		// A JSON null comes back from get as JSONObject.NULL, whose toString is "null", so both
		// that and the literal string "null" are stored as ""; any other value is stored as its
		// string form, e.g. the number 5 becomes "5".
		personal.setBirthday((birthday != null && !birthday.toString().equals("null")) ? birthday.toString() : "");
		personal.setGender(json.getJSONObject("personal").getString("gender"));
		personal.setLanguage(json.getJSONObject("personal").getString("language"));
		personal.setMaritalStatus(json.getJSONObject("personal").getString("maritalStatus"));
		personal.setOccupation(json.getJSONObject("personal").getString("occupation"));
		
		// location and telephone sit one level deeper, inside the extended object.
		JSONObject extended = json.getJSONObject("extended");
		location.setCountry(extended.getJSONObject("location").getString("country"));
		location.setLocality(extended.getJSONObject("location").getString("locality"));
		location.setRegion(extended.getJSONObject("location").getString("region"));
		location.setStreet(extended.getJSONObject("location").getString("street"));
		location.setZipCode(extended.getJSONObject("location").getString("zipCode"));
		
		telephone.setHome(extended.getJSONObject("telephone").getString("home"));
		telephone.setMobile(extended.getJSONObject("telephone").getString("mobile"));
		telephone.setWork(extended.getJSONObject("telephone").getString("work"));
    }
    
    
    /**
     * Builds the same nesting jsonToObject reads; each call creates fresh JSONObjects, so the
     * result does not follow later changes to the sections.
     */
    public JSONObject objectToJson() throws JSONException 
    {
    	JSONObject json = new JSONObject();
		JSONObject basic_json = new JSONObject();
		basic_json.put("firstName", basic.getFirstName());
		basic_json.put("lastName", basic.getLastName());
		json.put("basic",basic_json);
		
		JSONObject personal_json = new JSONObject();
		personal_json.put("education", personal.getEducation());
		// A null birthday, as on a never-parsed profile, is left out because org.json removes a
		// key put with a null value; the same holds for any unset location or telephone field.
		personal_json.put("birthday", personal.getBirthday());
		personal_json.put("maritalStatus", personal.getMaritalStatus());
		personal_json.put("occupation", personal.getOccupation());
		personal_json.put("gender", personal.getGender());
		personal_json.put("language", personal.getLanguage());
		
		json.put("personal",personal_json);
				
		JSONObject extended = new JSONObject();
		JSONObject location_json = new JSONObject();
		location_json.put("country", location.getCountry());
		location_json.put("locality", location.getLocality());
		location_json.put("region", location.getRegion());
		location_json.put("street", location.getStreet());
		location_json.put("zipCode", location.getZipCode());
		
		extended.put("location", location_json);
			
		JSONObject telephone_json = new JSONObject();
		telephone_json.put("home", telephone.getHome());
		telephone_json.put("mobile", telephone.getMobile());
		telephone_json.put("work", telephone.getWork());
		
		extended.put("telephone", telephone_json);
		
		json.put("extended", extended);
		return json;
    }

	/**
	 * Returns the live section, so changes made through its setters are what the next update
	 * sends.
	 */
	public BasicData getBasic() {
		return basic;
	}

	/**
	 * The replacement must not be null, since jsonToObject and objectToJson call into each section
	 * without a null check.
	 */
	public void setBasic(BasicData basic) {
		this.basic = basic;
	}

	public PersonalData getPersonal() {
		return personal;
	}

	public void setPersonal(PersonalData personal) {
		this.personal = personal;
	}

	public LocationData getLocation() {
		return location;
	}

	public void setLocation(LocationData location) {
		this.location = location;
	}

	public TelephoneData getTelephone() {
		return telephone;
	}

	public void setTelephone(TelephoneData telephone) {
		this.telephone = telephone;
	}
	
	/**
	 * Updates user's profile on the back-end. 
	 * 
	 * @throws {@link ProfileException}
	 */
	public synchronized void update() throws ProfileException {
    	// Credentials are resolved first, in their own try, so a missing login is reported as an
    	// authentication error before any request is built.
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
            throw new ProfileException("Authentication required to update user's profile.", e);
        }
        catch (Exception e)
        {
            throw new ProfileException("Error trying to update user's profile." , e);
        }
	        
	    try {
    		String url = Settings.getProfileBaseURL() + "/users/me/fullprofile";
    		RestClient client = new RestClient(url);
    		client.addHeader("authorization", authorization);
    		client.addHeader("Content-Type", "application/json");
    		// The method is synchronized, so another update on the same instance cannot interleave
    		// between this snapshot of the fields and the reload below.
    		JSONObject json_body = this.objectToJson();
    		String body = json_body.toString();
    		client.setBody(body);
    		// 3 is the update request method code of the REST client
    		RestResponse response = client.execute(3);
            
    		if(response.getStatusCode() == 200){
                // On 200 the reply is parsed back into this object so it reflects what the service
                // returned; a reply missing any required key throws JSONException and is reported
                // as an invalid-format error, possibly after some fields were already overwritten.
                this.jsonToObject(response.getJson());
            } else {
                RequestUtils.throwOnError(response);
            }
    	} catch(RestException e) {
           throw new ProfileException(e.getMessage());
        } catch(JSONException e) {
            e.printStackTrace();
            throw new ProfileException("Invalid format for user profile response obtained from service",e);
        } catch(Exception e) {
            e.printStackTrace();
            throw new ProfileException("Error trying to update user's profile.", e);
        }
	}
	
    /**
     * Relies on each section's own toString, giving nested bracketed output; a section set to null
     * prints as "null".
     */
    @Override
	public String toString() 
    {
    	StringBuilder builder = new StringBuilder();
    	builder.append("UserProfile [basic=");
    	builder.append(basic);
    	builder.append(", personal=");
    	builder.append(personal);
    	builder.append(", location=");
    	builder.append(location);
    	builder.append(", telephone=");
    	builder.append(telephone);
    	builder.append("]");
    	return builder.toString();
	}
}
