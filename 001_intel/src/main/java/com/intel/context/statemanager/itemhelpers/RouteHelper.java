/*
 * Converts Route items to and from one JSON shape used for both state and history: toJson
 * delegates to getHistoricalValue, and fromJson wraps its input in a "value" object so
 * fromHistorical can parse it. Origin and destination, each a location with lat and lon plus a
 * datetime, are required in both directions; routeAlgorithm, avoid, preferred, measurement, alt,
 * trafficAware and viaPoints are optional, and zoom is always written. Enum fields travel as
 * strings from toString and are read back with valueOf. Failures surface as
 * IllegalArgumentException, and the flags mark Route as historical only.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Item;
import com.intel.context.item.historical.Route;
import com.intel.context.item.historical.common.Point;
import com.intel.context.item.historical.route.Milestone;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Route class helper
 */
public final class RouteHelper extends BaseHelper {

    private RouteHelper() {
    }

	public static boolean isStateItem() {  
		return false;
	}

	public static boolean isHistoricalItem() {
		return true;
	}

    public static void fromJson(Item item, String jsonString) {
        // The input is spliced in as text, so {"zoom":3,...} becomes {"value":{"zoom":3,...}}, the
        // envelope fromHistorical reads; the input must itself be a JSON object, or
        // getJSONObject("value") fails.
        String s = "{\"value\":" + jsonString + "}";
        fromHistorical(item,s);
    }

    public static String toJson(Item item) {
        // State JSON and historical value are therefore identical for routes.
        return getHistoricalValue(item);
    }

	public static String getHistoricalValue(Item item) {
    	 JSONObject ret = new JSONObject();
    	// No instanceof check: an item that is not a Route fails at this cast with
    	// ClassCastException.
    	Route c = (Route)item;	
    	
    	try
    	{
	       	 // check the attributes that are mandatory to be filled, if not then throw exception
	       	if (c.getOrigin() != null &&
	       			(c.getOrigin().getLocation().getLat() != 0 ||
	       			c.getOrigin().getLocation().getLon() != 0)){
		       	 
	       		// Reached only when origin exists and not both coordinates are 0. A point at
	       		// exactly 0,0 counts as not filled.
	       		JSONObject jsonobjOrigin = new JSONObject();
	       		JSONObject location = new JSONObject();
	       		// For example lat 0 with lon 12.5 passes the check above, since only one
	       		// coordinate has to be non-zero.
	       		location.put("lat", c.getOrigin().getLocation().getLat());
	       		location.put("lon", c.getOrigin().getLocation().getLon());
	       		jsonobjOrigin.put("location", location);
	       		jsonobjOrigin.put("datetime", c.getOrigin().getDatetime());                              
		        ret.put("origin", jsonobjOrigin);
	       		
	       	} else {
	       		// Thrown inside the try but not a JSONException, so it reaches the caller
	       		// unchanged; origin is checked before destination, so a route missing both reports
	       		// this same message.
	       		throw new IllegalArgumentException("Not all mandatory attributes has been filled.");
	       	}

	       	// destination is mandatory
       	if (c.getDestination() != null &&
       			(c.getDestination().getLocation().getLat() != 0 ||
       			c.getDestination().getLocation().getLon() != 0)){
	       	

       		// Same rule as origin: a destination at exactly 0,0 is rejected.
       		JSONObject jsonobjDest = new JSONObject();
       		JSONObject locationDest = new JSONObject();
       		locationDest.put("lat", c.getDestination().getLocation().getLat());
       		locationDest.put("lon", c.getDestination().getLocation().getLon());
       		jsonobjDest.put("location", locationDest);
       		jsonobjDest.put("datetime", c.getDestination().getDatetime());                              
	        ret.put("destination", jsonobjDest);

			} else {
				throw new IllegalArgumentException("Not all mandatory attributes has been filled.");
			}
     	
    	// add other optional attributes in the output
       	if (c.getRouteAlgorithm() != null){
       		ret.put("routeAlgorithm", c.getRouteAlgorithm().toString());
       	}
       	
       	// getAvoid must not return null, since size is called on it without a check; an empty list
       	// leaves the key out entirely.
       	if (c.getAvoid().size() != 0){

		   	JSONArray jsonArrAvoid = new JSONArray();
		   	for(final Route.RoadType r: c.getAvoid()) {
	       		jsonArrAvoid.put(r.toString());
	       	}
		   	ret.put("avoid", jsonArrAvoid);
       	}
       	
       	// zoom has no presence check, so its current value appears in every output.
       	ret.put("zoom", c.getZoom());

       	if (c.getPreferred().size() != 0){
		   	JSONArray jsonArrPreferred = new JSONArray();
		   	for(final Route.RoadType r: c.getPreferred()) {
	       		jsonArrPreferred.put(r.toString());
	       	}
		   	ret.put("preferred", jsonArrPreferred);
       	}

       	if (c.getMeasurement() != null){
       		ret.put("measurement", c.getMeasurement().toString());
       	}

       	// alt and trafficAware are compared with null, so they are reference types and are left
       	// out when unset.
       	if (c.getAlt() != null){
       		ret.put("alt", c.getAlt());
       	}

       	if (c.isTrafficAware() != null){
       		ret.put("trafficAware", c.isTrafficAware());
       	}
       	
       	if(c.getViaPoints().size() != 0) {
		   	JSONArray jsonArrViaPoints = new JSONArray();
		   	// Via points are written as bare lat/lon objects with no datetime, unlike origin and
		   	// destination.
		   	for(final Point p: c.getViaPoints()) {
		   		JSONObject locationViaPoints = new JSONObject();
		   		locationViaPoints.put("lat", p.getLat());
		   		locationViaPoints.put("lon", p.getLon());
	       		jsonArrViaPoints.put(locationViaPoints);
	       	}
		   	ret.put("viaPoints", jsonArrViaPoints);
       	}
       	
    	}catch (JSONException e) { 
            throw new IllegalArgumentException(e.getMessage());  
    	}
    	return ret.toString();
    }

    public static void fromHistorical(Item item, String rValues) {

        if(item instanceof Route) {
        	Route route = (Route)item;

           try{
              JSONObject jsonObj = new JSONObject(rValues);
              // Every key below is read from inside the "value" envelope; a missing envelope
              // throws JSONException.
              JSONObject jsonChildObj = jsonObj.getJSONObject("value");
              
              // mandatory attributes
              JSONObject jsonOriginCompleteObj = jsonChildObj.getJSONObject("origin");
              JSONObject jsonOriginObj = jsonOriginCompleteObj.getJSONObject("location");
              String datetime = jsonOriginCompleteObj.getString("datetime");
              
              // The 0,0 check of getHistoricalValue is not applied when reading, so a route with
              // origin at 0,0 loads here but is rejected when written back out.
              Milestone originMilestone = new Milestone(datetime, new Point(jsonOriginObj.getDouble("lat"),jsonOriginObj.getDouble("lon")));
              route.setOrigin(originMilestone);
              
              // The origin variables are reused for the destination, which is required and read
              // the same way.
              jsonOriginCompleteObj = jsonChildObj.getJSONObject("destination");
              jsonOriginObj = jsonOriginCompleteObj.getJSONObject("location");
              datetime = jsonOriginCompleteObj.getString("datetime");
              Milestone destMilestone = new Milestone(datetime, new Point(jsonOriginObj.getDouble("lat"),jsonOriginObj.getDouble("lon")));
              route.setDestination(destMilestone);
              
              //check for non mandatory

              // routeAlgo
              if (jsonChildObj.has("routeAlgorithm")) {
            	  // valueOf matches exact constant names only; an unknown string throws
            	  // IllegalArgumentException, which the JSONException catch does not intercept.
            	  Route.RouteAlgorithm r = Route.RouteAlgorithm.valueOf(jsonChildObj.getString("routeAlgorithm"));
                  route.setRouteAlgorithm(r);                 
              }

              // avoid
              if (jsonChildObj.has("avoid")) { // avoid
                    // Each list is rebuilt from scratch and replaces the route's list as a whole;
                    // an empty array sets an empty list, while an absent key keeps the existing
                    // one.
                    JSONArray attrValArray = jsonChildObj.getJSONArray("avoid");
                    final List<Route.RoadType> avoidList = new ArrayList<Route.RoadType>();
                    for(int i = 0; i < attrValArray.length(); i++) {
                            avoidList.add(Route.RoadType.valueOf(attrValArray.getString(i)));
                    }
                    // Set it into the route
                    route.setAvoid(avoidList);            
              }
              
              // zoom
              if (jsonChildObj.has("zoom")) {
            	  int r = jsonChildObj.getInt("zoom");
            	  route.setZoom(r); 
              }

              // preferred
              if (jsonChildObj.has("preferred")) {
                    JSONArray attrValArray = jsonChildObj.getJSONArray("preferred");
                    final List<Route.RoadType> pferredList = new ArrayList<Route.RoadType>();
                    for(int i = 0; i < attrValArray.length(); i++) {
                    	pferredList.add(Route.RoadType.valueOf(attrValArray.getString(i)));
                    }
                    // Set it into the route
                    route.setPreferred(pferredList);            
              }
              
              // measurement
              if (jsonChildObj.has("measurement")) {
            	  Route.MeasureSystem s = Route.MeasureSystem.valueOf(jsonChildObj.getString("measurement"));
            	  route.setMeasurement(s); 
              }
              
              // alt
              if (jsonChildObj.has("alt")) {
            	  String s = jsonChildObj.getString("alt");
            	  route.setAlt(s); 
              }

              // trafficAware
              if (jsonChildObj.has("trafficAware")) {
            	  Boolean b = jsonChildObj.getBoolean("trafficAware");
            	  // This one-argument isTrafficAware call is what stores the parsed flag on the
            	  // route.
            	  route.isTrafficAware(b); 
              }

              // viaPoints
              if (jsonChildObj.has("viaPoints")) {
                    JSONArray attrValArray = jsonChildObj.getJSONArray("viaPoints");
                    List<Point> viaPointsList = new ArrayList<Point>();
                    for(int i = 0; i < attrValArray.length(); i++) {
                    	JSONObject jsonObjVia = attrValArray.getJSONObject(i);
                    	// Each via point needs both lat and lon; one incomplete entry fails the
                    	// whole parse after origin, destination and the earlier optional fields
                    	// have already been set on the route.
                    	viaPointsList.add(new Point(jsonObjVia.getDouble("lat"), jsonObjVia.getDouble("lon")));
                    }
                    // Set it into the route
                    route.setViaPoints(viaPointsList);            
              }
             
           } catch(JSONException e){               
        	   throw new IllegalArgumentException(e.getMessage()); 
           }     

        } else	{      
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }

    }
    
    /**
     * Returns null for every item, so no extension accompanies the historical value.
     */
    public static String getHistoricalExtension(Item rItem) {
        return null;
    }
}
