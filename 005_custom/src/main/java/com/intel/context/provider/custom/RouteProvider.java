package com.intel.context.provider.custom;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.intel.context.auth.AuthInternal;
import com.intel.context.auth.IAuthInternal;
import com.intel.context.auth.rest.AuthorizationException;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.internal.communication.IRestService;
import com.intel.internal.communication.IRestServiceFactory;
import com.intel.internal.communication.ServiceResponse;
import com.intel.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sub-service implementation of transport route details retrieval from
 * cloud service.
 */
class RouteProvider {
	private IRestServiceFactory serviceFactory;

	// Authorization
	private Context context;
	private IAuthInternal authInternal;

	// currently running AsyncTask (if any)
	private AsyncTask loadTask = null;
	
	// route details loading started asynchronously
	private boolean loading = false;

	/**
	 * Initializes a new instance of the class
	 * 
	 * @param restServiceFactory
	 * @param context
	 */
	public RouteProvider(IRestServiceFactory restServiceFactory, Context context) {
		this.context = context;
		authInternal = AuthInternal.getInstance(this.context);
		this.serviceFactory = restServiceFactory;
	}

	/**
	 * Indicates whether provider is still loading queried details.
	 * 
	 * @return true if details are still loading
	 */
	public final boolean isLoading() {
		return this.loading;
	}

	/**
	 * Stops loading of route details
	 */
	public final void cancel() {
		// The stage loops check isCancelled() between routes and stop early.
		loadTask.cancel(true);
		// A cancelled task never reaches onPostExecute, so loading is cleared here.
		loading = false;
	}

	/**
	 * Sets the loading status of provider
	 */
	public final void setLoading(boolean value) {
		loading = value;
	}

	/**
	 * Loads route details asynchronously. Loaded details are returned via
	 * callback
	 * 
	 * @param callback
	 *            Callback used to return loaded routes
	 * @param params
	 *            Map of query parameters
	 */
	public final void load(ModeOfTransportEstimator callback,
			Map<String, String> params) {
		// Set before the task starts so that isLoading() reports true at once.
		loading = true;
		loadTask = new RouteLoadTask(params, callback).execute();
	}

	/**
	 * Fetches the nearby routes, then enriches each route stage by stage. It returns null on
	 * success or an error message, which onPostExecute hands to the callback.
	 */
	final class RouteLoadTask extends AsyncTask<Void, Void, String> {
		public RouteLoadTask(Map<String, String> params,
				ModeOfTransportEstimator callback) {
			this.parameters = params;
			this.callback = callback;
		}

		@Override
		protected final String doInBackground(Void... params) {
			return fetchRoutes();
		}

		/**
		 * Stage order matters. applyNearbyStops sets the stop id that buildParams sends with every
		 * later request, and applyStopTimings fills the stop list used by segment speeds and the
		 * shape fallback. Stages can remove routes, so later stages only query the routes that
		 * survived.
		 */
		private String fetchRoutes() {
			try {

				// request the nearby routes details from cloud service
				JSONArray response = requestItems("v1-routes-nearby",
						this.parameters);

				// deserialize response into TransitRouteDetails objects
				// using Google gson deserializer
				Gson deserializer = new Gson();
				// A non-200 reply makes requestItems return null, so length() throws here and the
				// generic catch turns it into a "Rest error" message.
				for (int i = 0; i < response.length(); ++i) {
					// get the Json object
					JSONObject obj = response.getJSONObject(i);

					// de-serialize the object to transitDetails object
					TransitRouteDetails transitRouteDetails = deserializer
							.fromJson(obj.toString(),
									TransitRouteDetails.class);
					// initialize the object
					transitRouteDetails.intialize();
					// drop the routes with no name and direction
					if (!transitRouteDetails.getRouteName().isEmpty()
							&& !transitRouteDetails.getDirection().isEmpty())
						routes.add(transitRouteDetails);
				}
				
				// get the stops nearby the route
				applyNearbyStops();
				
				// get the timings of stops in route
				applyStopTimings();
				
				// get the segment speeds
				applySegmentSpeeds();
				
				// get the shapes of routes
				applyRouteShapes();
				
				//set the route speeds
				applyRouteSpeeds();

			} catch (AuthorizationException ex) {
				return "Invalid response from Context Service";			
			} catch (Exception e) {
				return "Rest error: " + e.getMessage();
			}
			// null tells onPostExecute that loading succeeded.
			return null;
		}

		/**
		 * A route is removed if its speed request fails or returns a zero distance or duration, so
		 * every remaining route has a scheduled average speed.
		 */
		private void applyRouteSpeeds() {
			if(routes.isEmpty())
				return;
			for(TransitRouteDetails route : routes){
				if(isCancelled())
					return;
				double tripDistance = 0.0, tripDuration =0.0;
				final Map<String, String> urlParams = buildParams(route);
				try{
					final JSONArray response = requestItems("v1-route-speed", urlParams);
					if(response == null)
						tripDistance = tripDuration = 0;
					else{
						// retrive the trip duration
						tripDuration = response.getJSONObject(0).getDouble("tripDuration");		
						// retrive the trip distance
						tripDistance = response.getJSONObject(0).getDouble("tripDistance");
					}
				}catch(Exception ex){}
				// set the scheduled avg speed of route
				if(tripDistance == 0.0 || tripDuration==0.0)
					routes.remove(route);
				else{
					// The factor 3600 turns a per-second rate into a per-hour one. For example,
					// distance 6 over duration 720 gives 30.
					double schAvgSpeed = tripDistance/tripDuration*3600;
					route.setScheduledAvgSpeed(schAvgSpeed);
				}
			}
			
		}
		
		/**
		 * This stage never removes a route. An empty reply or any exception falls back to a shape
		 * built from the route's stop info.
		 */
		private void applyRouteShapes() {
			if(routes.isEmpty())
				return;
			for(TransitRouteDetails route : routes){
				if(isCancelled())
					return;
				final Map<String, String> urlParams = buildParams(route);
				try{
					final JSONArray response = requestItems("v1-route-shape", urlParams);
					if(response ==null ||response.length()==0)
						route.setRouteShapeFromStopInfo();
					else{
						final RouteShape routeShape = new RouteShape(response);
						route.setRouteShape(routeShape);
					}
				}catch(Exception ex){
					route.setRouteShapeFromStopInfo();
				}
			}
			
		}

		/**
		 * Build url params from RouteDetails object
		 * @param route
		 * @return
		 */
		private Map<String, String> buildParams(TransitRouteDetails route) {
			// A new map is built for each call, so a caller can add keys without affecting the
			// requests for other routes.
			final Map<String, String> urlParams = new HashMap<String, String>();
			urlParams.put("routeid", route.getRouteName());
			urlParams.put("direction", route.getDirection());
			urlParams.put("agency", route.getAgencyId());
			// The stop id is only present once applyNearbyStops has set it.
			if(route.getStopId()!= null)
				urlParams.put("stopid", route.getStopId());
			return urlParams;
		}

		/**
		 * Only the first item of each reply is used. A failure leaves segment speeds unset but
		 * keeps the route.
		 */
		private void applySegmentSpeeds() {
			if(routes.isEmpty())
				return;
			for(TransitRouteDetails route : routes){
				if(isCancelled())
					return;
				
				// create the url params from route details
				final Map<String, String> urlParams = buildParams(route);
				// request the segment speeds info from server
				try{
				final JSONArray response = requestItems("v1-route-segment-speed", urlParams);
				String stopName = new String();
				double currSpeed = 0;
				if(response!=null){
					stopName = response.getJSONObject(0).getString("transitStopId");
					currSpeed = response.getJSONObject(0).getDouble("speed");
					setStopSpeed(route, stopName, currSpeed);
				}
				}catch(Exception ex){}
			}
			
		}

		/**
		 * Only the first stop with a matching id is updated. If no stop matches, nothing changes.
		 */
		private void setStopSpeed(TransitRouteDetails route, String stopName, double currSpeed) {
			List<StopDetails> stops = route.getRouteStopInfo();
			for(StopDetails stop: stops){
				if(stop.getTransitStopId().equals(stopName)){
					stop.setSegmentSpeed(currSpeed);
					return;
				}
			}		
		}


		/**
		 * Routes with no usable timings are removed. An exception skips the route and leaves it in
		 * the list.
		 */
		private void applyStopTimings() {
			if(routes.isEmpty())
				return;
			for(TransitRouteDetails route : routes){
				if(isCancelled())
					return;
				
				// create the url params from route details
				final Map<String, String> urlParams = buildParams(route);
				List<StopDetails> stopList = null;
				// request the stop timings info from server
				try{
				final JSONArray response = requestItems("v1-route-timing", urlParams);
				if(response!=null)
					stopList = buildStopDetails(response);
				if(stopList==null || stopList.isEmpty())
					routes.remove(route);
				else
					route.setRouteStopInfo(stopList);
				}catch(Exception ex){}			
			}		
		}

		/**
		 * A single incomplete stop discards the whole list, which makes the caller drop the route.
		 * Incomplete means an empty time, delta or id, or a zero coordinate. An empty array also
		 * yields an empty list.
		 */
		private List<StopDetails> buildStopDetails(JSONArray response) throws JSONException {
			// deserialize response into StopDetails objects
			// using Google gson deserializer
			final Gson deSerializer = new Gson();
			final List<StopDetails> stops = new ArrayList<StopDetails>();
			for (int i = 0; i < response.length(); ++i) {
				// get the Json object
				final JSONObject obj = response.getJSONObject(i);
				final StopDetails stop = deSerializer.fromJson(obj.toString(), StopDetails.class);
				// drop stops with empty values
				if(stop.getDepartureTime().isEmpty() ||
						stop.getDepartureTimeDelta().isEmpty() || stop.getTransitStopId().isEmpty() || 
						stop.getLatitude() ==0 || stop.getLongitude() == 0)
				{
					stops.clear();
					break;
				}else{
					stops.add(stop);
				}
			}
			return stops;
		}

		/**
		 * The caller's query parameters are merged in after the route keys, so on a key clash the
		 * caller's value wins. A route whose reply has no stop id is removed.
		 */
		private void applyNearbyStops() {
			if(routes.isEmpty())
				return;
			for(TransitRouteDetails route : routes){
				if(isCancelled())
					return;
				// create the url params from route details
				final Map<String, String> urlParams = buildParams(route);
				urlParams.putAll(parameters);
				try{
				// request the stop list from server
				final JSONArray response = requestItems("v1-route-stops-nearby", urlParams);
				String stopId = new String();
				if(response!=null && response.length() > 0)
					stopId = response.getJSONObject(0).getString("stopID");
				if(stopId== null || stopId.isEmpty())
					routes.remove(route);
				else
					route.setStopId(stopId);
				}catch(Exception ex){}
			}
			
		}

		private JSONArray requestItems(String urlPath, Map<String, String> params)
						throws IOException, JSONException, Exception {
			final String url = TransportationUrls.buildUrl(urlPath);
			final IRestService service = serviceFactory.create(url);
			// handle authorization
			Utils.checkIfUserIsAuthorized(authInternal);
			// The header value is the token type, a space, then the token.
			service.addHeader("Authorization", authInternal.getAccessToken()
					.getTokenType()
					+ " "
					+ authInternal.getAccessToken().getToken());
			// add the parameters
			for (String key : params.keySet())
				service.addParam(key, params.get(key));

			final ServiceResponse response = service.executeResponse(IRestService.GET);
			if (response.getResponseCode() != IRestService.HTTP_OK) {
				if(urlPath == "v1-routes-nearby"){
					Utils.errorMessage(response);
				}
				return null;
			}
			final JSONObject json = response.getJson();
			final JSONObject data = json.getJSONObject("data");
			// The body must have the form {"data":{"items":[...]}}. A missing key throws
			// JSONException.
			return data.getJSONArray("items");
		}

		@Override
		protected final void onPostExecute(String error) {
			super.onPostExecute(error);
			// Loading is cleared before the callback runs, so the callback already sees
			// isLoading() return false.
			setLoading(false);
			if (error == null) {
				callback.setRoutes(routes);
			} else {
				callback.onError(new ContextError(error,
						ErrorCode.CLOUD_SERVICE_ERROR));
			}
		}

		private ModeOfTransportEstimator callback;
		/**
		 * A copy-on-write list lets the stages remove routes while iterating, because each loop
		 * walks a snapshot.
		 */
		private List<TransitRouteDetails> routes = new CopyOnWriteArrayList<TransitRouteDetails>();
		private Map<String, String> parameters;

	}
}
