package com.intel.context;

import android.content.Context;

import com.intel.common.Settings;
import com.intel.context.auth.AuthInternal;
import com.intel.context.auth.IAuthInternal;
import com.intel.context.behavior.IPredictionListener;
import com.intel.context.behavior.IPredictionOptions;
import com.intel.context.behavior.NextDestination;
import com.intel.context.behavior.PointOfInterest;
import com.intel.context.behavior.PredictionModelManager;
import com.intel.context.behavior.PredictionModelRestAdapter;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextException;
import com.intel.context.exception.RestException;
import com.intel.internal.communication.IRestService;
import com.intel.internal.communication.IRestServiceFactory;
import com.intel.internal.communication.RestServiceFactory;
import com.intel.internal.communication.ServiceResponse;
import com.intel.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class that manages the prediction model and the possible
 * prediction outcomes
 *
 */
public final class Behavior {

    private String className = getClass().getName();
    private Double latitude;
    private Double longitude;
    private String time;
    private Context context;
    private IRestServiceFactory serviceFactory;
    private PredictionModelManager predictionModelManager;
    private IPredictionListener listener;

    /**
     * Behavior object that will be used to get the possible next destinations
     * and the corresponded point of interest weights
     * @param context Context object to get invoke the http services
     * @param latitude Latitude of the starting destination
     * @param longitude Longitude of the starting destination
     * @param time Timestamp corresponded to the visit time of the desired location
     */
    public Behavior(Context context, Double latitude, Double longitude, String time){
        // The two query methods need this constructor. The context-only one leaves coordinates and
        // time null, so those methods throw until the setters are used.
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.serviceFactory = new RestServiceFactory();
    }

    /**
     * Behavior object that will be used to get the prediction models
     * @param context Context object to get invoke the http services
     */
    public Behavior(Context context){
        this.context = context;
        this.serviceFactory = new RestServiceFactory();
    }

    /**
     * Get the latitude of the starting destination
     * @return Latitude coordinate
     */
    public final Double getLatitude() {
        return this.latitude;
    }

    /**
     * Set the latitude of the starting destination
     * @param latitude Latitude coordinate
     */
    public final void setLatitude(final Double latitude) {
        this.latitude = latitude;
    }

    /**
     * Get the longitude of the starting destination
     * @return longitude Longitude coordinate
     */
    public final Double getLongitude() {
        return longitude;
    }

    /**
     * Set the longitude of the starting destination
     * @param longitude Longitude coordinate
     */
    public final void setLongitude(final Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Get the timestamp of the visit
     * @return String with the time
     */
    public final String getTime() {
        return this.time;
    }

    /**
     * Set the timestamp of the visit
     * @param time timestamp of the visit
     */
    public final void setTime(final String time) {
        this.time = time;
    }

    /**
     * Requests the creation of a prediction model with the given options;
     * the listener is notified with the result
     */
    public final void createPredictionModel(IPredictionOptions options, IPredictionListener listener){
        // The manager and listener are stored in fields before the request starts because
        // onPredictionModelReceived reads them. Each call replaces both, so a late response goes
        // to the most recent listener.
        this.predictionModelManager = new PredictionModelManager(context, options);
        this.listener = listener;
        PredictionModelRestAdapter pmAdapter;
        // Passes 2 where getPredictionModels passes 1, and only this path sends the options as
        // body parameters.
        pmAdapter = new PredictionModelRestAdapter(IRestService.POST, this.serviceFactory, context, this);
        pmAdapter.setBodyParams(options);
        pmAdapter.execute();
    }

    /**
     * Get the the prediction models that will be used for calculating the different
     * prediction outcomes, from the local copy if it exists or else from the service
     */
    public final void getPredictionModels(IPredictionOptions options, IPredictionListener listener){
        this.predictionModelManager = new PredictionModelManager(context, options);
        this.listener = listener;
        try{
            // A local copy is delivered to the listener synchronously, with no request.
            if(this.predictionModelManager.existsLocally()){
                listener.onPredictionModelReceived(this.predictionModelManager.getPredictionModel());
            }else{
                PredictionModelRestAdapter pmAdapter;
                pmAdapter = new PredictionModelRestAdapter(IRestService.GET, this.serviceFactory, this.context, this);
                pmAdapter.execute();
            }
        }catch(ContextException p){
            // Failures while checking or starting the request reach the listener instead of being
            // thrown. ContextException maps to BEHAVIOR_API_ERROR and anything else to
            // CONTEXT_SENSING_ERROR.
            this.listener.onPredictionModelError(new ContextError("Could not receive Prediction model", ErrorCode.BEHAVIOR_API_ERROR));
        }catch(Exception e){
            this.listener.onPredictionModelError(new ContextError("Internal SDK error", ErrorCode.CONTEXT_SENSING_ERROR));
        }
        
    }

    /**
     * Requires predictionModelManager and listener to have been set by createPredictionModel or
     * getPredictionModels, otherwise both are null. The response is stored first and then read
     * back through the manager. Only ContextException is caught here.
     */
    public final void onPredictionModelReceived(JSONObject response){
        try{
            this.predictionModelManager.setPredictionModel(response);
            this.listener.onPredictionModelReceived(this.predictionModelManager.getPredictionModel());
        }catch(ContextException p){
            this.listener.onPredictionModelError(new ContextError("Could not receive Prediction model", ErrorCode.BEHAVIOR_API_ERROR));
        }
        
    }

    /**
     * Hands an error of the request started by createPredictionModel or getPredictionModels to
     * its listener.
     */
    public final void onPredictionModelError(ContextError error){
        this.listener.onPredictionModelError(error);
    }


    /**
     * Get the possible next destinations from the starting destinations (latitude, longitude)
     * for a certain time
     * @return List of NextDestination objects
     * @throws ContextException 
     */
    public final List<NextDestination> getPossibleNextDestinations() throws ContextException {
        List<NextDestination> nextDestinations = new ArrayList<NextDestination>();
        // Checked before any request is built, and reported as ContextException rather than
        // IllegalArgumentException.
        if (latitude == null || longitude == null || time == null) {
            throw new ContextException("Invalid parameter. 'latitude', 'longitude' and time are required fields.");
        }
        IAuthInternal authInternal = AuthInternal.getInstance(this.context);
        Utils.checkIfUserIsAuthorized(authInternal);
        String authorization = authInternal.getAccessToken().getTokenType() + " " + authInternal.getAccessToken().getToken();
        IRestService service = serviceFactory.create(Settings.getBehaviorPlaces());
        service.addHeader("authorization", authorization);
        // Coordinates are sent using Double.toString, so 45.5 becomes "45.5".
        service.addParam("lat", this.latitude.toString());
        service.addParam("lon", this.longitude.toString());
        service.addParam("timestamp", this.time);
        try {
           ServiceResponse response = service.executeResponse(IRestService.GET);
           // Only 200 is parsed. For other codes Utils.errorMessage is called and, if it returns,
           // an empty list comes back.
           if(response.getResponseCode() == IRestService.HTTP_OK){
               JSONObject jsonResponse = response.getJson();
               JSONArray listPredictionNDest = jsonResponse.getJSONArray("items");
               NextDestination nextDestination = null;

               for (int i = 0; i < listPredictionNDest.length(); ++i) {
                   nextDestination = new NextDestination();
                   // Every item needs poi-type, weight, distance-factor and a centroid with lon
                   // and lat. A missing key throws JSONException, which the generic catch wraps,
                   // so one bad item fails the whole call.
                   nextDestination.setPoiType(listPredictionNDest.getJSONObject(i).getString("poi-type"));
                   nextDestination.setWeight(listPredictionNDest.getJSONObject(i).getDouble("weight"));
                   nextDestination.setDistanceFactor(listPredictionNDest.getJSONObject(i).getDouble("distance-factor"));
                   JSONObject centroid = listPredictionNDest.getJSONObject(i).getJSONObject("centroid");
                   nextDestination.setLon(centroid.getDouble("lon"));
                   nextDestination.setLat(centroid.getDouble("lat"));
                   nextDestinations.add(nextDestination);
               }
           }else{
               Utils.errorMessage(response);
           }
           return nextDestinations;
       }catch (RestException e) {
            throw new ContextException(e);
       } catch (Exception e) {
            throw new ContextException("Error trying to get the list of possible next destinations.", e);
       }
    }

    /**
     * Get the PointOfInterest objects that are calculated for a certain starting destination
     * @return List of PointOfInterest objects
     * @throws ContextException 
     */
    public final List<PointOfInterest> getPointOfInterestWeights() throws ContextException{
        List<PointOfInterest> pointOfInterests = new ArrayList<PointOfInterest>();
        if (latitude == null || longitude == null || time == null) {
            throw new ContextException("Invalid parameter. 'latitude', 'longitude' and time are required fields.");
        }
        IAuthInternal authInternal = AuthInternal.getInstance(this.context);
        Utils.checkIfUserIsAuthorized(authInternal);
        String authorization = authInternal.getAccessToken().getTokenType() + " " + authInternal.getAccessToken().getToken();
        IRestService service = serviceFactory.create(Settings.getBehaviorPOIsURL());
        service.addHeader("authorization", authorization);
        service.addParam("lat", this.latitude.toString());
        service.addParam("lon", this.longitude.toString());
        service.addParam("timestamp", this.time);
        try {
           ServiceResponse response = service.executeResponse(IRestService.GET);
           // Same rules as getPossibleNextDestinations: only 200 is parsed, and each item needs
           // weight plus attributes with cuisine and price, or the call fails.
           if(response.getResponseCode() == IRestService.HTTP_OK){
               JSONObject jsonResponse = response.getJson();
               JSONArray listPOI = jsonResponse.getJSONArray("items");
               PointOfInterest pointOfInterest = null;
               

               for (int i = 0; i < listPOI.length(); ++i) {
                   pointOfInterest = new PointOfInterest();
                   pointOfInterest.setWeight(listPOI.getJSONObject(i).getDouble("weight"));
                   JSONObject attributes = listPOI.getJSONObject(i).getJSONObject("attributes");
                   pointOfInterest.setCuisine(attributes.getString("cuisine"));
                   pointOfInterest.setPrice(attributes.getDouble("price"));
                   pointOfInterests.add(pointOfInterest);
               }
           }else{
               Utils.errorMessage(response);
           }
           return pointOfInterests;
       }catch (RestException e) {
            throw new ContextException(e);
       } catch (Exception e) {
            throw new ContextException("Error trying to get point of interest weights.", e);
       }
    }

}
