package com.intel.context;

import android.content.Context;

import com.intel.common.Settings;
import com.intel.context.behavior.NextDestination;
import com.intel.context.behavior.PointOfInterest;
import com.intel.errors.RequestUtils;
import com.intel.context.exception.ContextException;
import com.intel.exception.NotAuthenticatedException;
import com.intel.context.exception.RestException;
import com.intel.identity.AccessToken;
import com.intel.identity.Auth;
import com.intel.network.credentials.EncryptedStore;
import com.intel.network.RestClient;
import com.intel.network.RestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * User Behavior module.
 * Use the Behavior to get access to user behavioral patterns.
 */
public final class Behavior {
	
	private Context context;
	private Double latitude;
	private Double longitude;
	private String time;
	
	/**
	 * Create a new instance
	 * @param ctx
	 * app context reference
	 * @param latitude
	 * latitude representing the current location
	 * @param longitude
	 * longitude representing the current location
	 * @param time
	 * time stamp
	 */
	public Behavior(Context ctx, Double latitude, Double longitude, String time){
			this.context = ctx;
			this.latitude = latitude;
			this.longitude = longitude;
			this.time = time;
	}
	
	/**
	 * Get latitude value
	 * @return latitude
	 */
	public final Double getLatitude(){
		return this.latitude;
	}
	
	/**
	 * Set latitude
	 * @param latitude
	 */
	public final void setLatitude(Double latitude){
		this.latitude = latitude;
	}
	
	/**
	 * Get longitude
	 * @return longitude
	 */
	public final Double getLongitude(){
		return this.longitude;
	}
	
	/**
	 * Set longitude
	 * @param longitude
	 */
	public final void setLongitude(Double longitude){
		this.longitude = longitude;
	}
	
	/**
	 * Get time
	 * @return time stamp
	 */
	public final String getTime(){
		return this.time;
	}
	
	/**
	 * Set time stamp
	 * @param time
	 */
	public final void setTime(String time){
		this.time = time;
	}
	
	/**
	 * Return a list of possible next destinations based on user historical behavior 						
     * @return a list of NextDestinations object. Each object contains the corresponding 					
     * poiType, the centroid(lat and lon), the weight and distance factor.
	 * @throws ContextException
	 * when an error occurs getting possible destinations from Behavior Module
	 * when specified parameters are invalid
	 */
	public final List<NextDestination> getPossibleNextDestinations() throws ContextException{
		//test if all parameters were filled
		if((latitude == null) || (longitude == null) || (time == null)){
			// The check runs before any credentials are read or any request is built, so a missing
			// value never reaches the network; toString() on a null coordinate below would
			// otherwise throw NullPointerException.
			throw new ContextException("Invalid parameter. 'latitude', 'longitude' and time are required fields.");
		}
		
		List<NextDestination> nextDestinations = new ArrayList<NextDestination>();
		String authorization;
		try {
			 // Client id and secret are read from the encrypted store on every call; nothing is
			 // cached on this instance, so a credential change takes effect on the next call.
			 EncryptedStore encryptedStore = EncryptedStore.getInstance(context);
			 String clientID = encryptedStore.getString("client_id");
			 String clientSecret = encryptedStore.getString("client_secret");
			 Auth auth = new Auth(this.context, clientID, clientSecret);
			 authorization = auth.getAuthorization(AccessToken.AuthenticationType.USER_AUTHENTICATION); 
			 
		} catch (NotAuthenticatedException nre) {
			// NotAuthenticatedException is caught before the generic handler so callers can tell a
			// missing user login from other failures; the original exception is kept as the cause.
			throw new ContextException("Authentication required to get the list of possible next destinations.", nre);
		} catch(Exception ex){
			throw new ContextException("Error trying to get the list of possible next destinations.", ex);
		}
		
		
		RestClient restClient = new RestClient(Settings.getBehaviorPlaces());
		restClient.addHeader("authorization", authorization);
		restClient.addQueryParam("lat", this.latitude.toString());
		restClient.addQueryParam("lon", this.longitude.toString());
		restClient.addQueryParam("timestamp", this.time);
		
		try{
			 RestResponse restResponse = restClient.execute(1);
			 //parse response 
			 if(restResponse.getStatusCode() == 200){
				// Each item must carry "poi-type", "weight", "distance-factor" and a "centroid"
				// object with "lat" and "lon". A missing key makes the JSON getter throw, which
				// the generic catch wraps, so one bad item fails the whole call and no partial
				// list is returned.
				JSONArray items = restResponse.getBody().getJSONArray("items");
				NextDestination nd = null;
				JSONObject jsObj = null;
				for(int i = 0; i < items.length(); i++){
					nd = new NextDestination();
					nd.setPoiType(items.getJSONObject(i).getString("poi-type"));
					nd.setWeight(items.getJSONObject(i).getDouble("weight"));
					nd.setDistanceFactor(items.getJSONObject(i).getDouble("distance-factor"));
					jsObj = items.getJSONObject(i).getJSONObject("centroid");
					nd.setLon(jsObj.getDouble("lon"));
					nd.setLat(jsObj.getDouble("lat"));
					nextDestinations.add(nd);
				}
			 }else{
				// Any status other than 200 goes to throwOnError; if that returns without
				// throwing, the method returns the empty list.
				RequestUtils.throwOnError(restResponse); 
			 }
		}catch(RestException restEx){
			// RestException is caught ahead of the generic handler so it is wrapped as is rather
			// than under the generic message.
			throw new ContextException(restEx);
		}catch(Exception ex){
			throw new ContextException("Error trying to get the list of possible next destinations.", ex);
		}
		
		// An empty "items" array yields an empty list, never null.
		return nextDestinations;
   }
	
	 /**
     * Return a list of POIs and their weights 					
     * @return a list of PointOfInterest object. Each object contains the corresponding 					
     * price, cuisine and the weight.
	 * @throws ContextException
	 * when an error occurs getting POIs and their weights from Behavior Module
	 * when specified parameters are invalid
	 */
	public final List<PointOfInterest> getPointOfInterestWeights() throws ContextException{
		//test if all parameters were filled
		if((latitude == null) || (longitude == null) || (time == null)){
			throw new ContextException("Invalid parameter. 'latitude', 'longitude' and time are required fields.");
		}
		
		List<PointOfInterest> pois = new ArrayList<PointOfInterest>();
		
		
		String authorization;
		try {
			 EncryptedStore encryptedStore = EncryptedStore.getInstance(context);
			 String clientID = encryptedStore.getString("client_id");
			 String clientSecret = encryptedStore.getString("client_secret");
			 Auth auth = new Auth(this.context, clientID, clientSecret);
			 authorization = auth.getAuthorization(AccessToken.AuthenticationType.USER_AUTHENTICATION); 
			 
		} catch (NotAuthenticatedException nre) {
			throw new ContextException("Authentication required to get point of interest weights.", nre);
		} catch(Exception ex){
			throw new ContextException("Error trying to get point of interest weights.", ex);
		}
		
		
		// Same flow as getPossibleNextDestinations, against the POIs URL, with identical lat, lon
		// and timestamp parameters.
		RestClient restClient = new RestClient(Settings.getBehaviorPOIsURL());
		restClient.addHeader("authorization", authorization);
		restClient.addQueryParam("lat", this.latitude.toString());
		restClient.addQueryParam("lon", this.longitude.toString());
		restClient.addQueryParam("timestamp", this.time);
		
		try{
			 RestResponse restResponse = restClient.execute(1);
			 //parse response 
			 if(restResponse.getStatusCode() == 200){
				// Each item must carry "weight" and an "attributes" object with "cuisine" and
				// "price"; any missing key fails the whole call.
				JSONArray items = restResponse.getBody().getJSONArray("items");
				PointOfInterest poi = null;
				JSONObject jsObj = null;
				for(int i = 0; i < items.length(); i++){
					poi = new PointOfInterest();
					poi.setWeight(items.getJSONObject(i).getDouble("weight"));
					jsObj = items.getJSONObject(i).getJSONObject("attributes");
					poi.setCuisine(jsObj.getString("cuisine"));
					poi.setPrice(jsObj.getDouble("price"));
					pois.add(poi);
				}
			 }else{
				RequestUtils.throwOnError(restResponse); 
			 }
		}catch(RestException restEx){
			throw new ContextException(restEx);
		}catch(Exception ex){
			throw new ContextException("Error trying to get point of interest weights.", ex);
		}
		
		return pois;
   }

}
