/*
 * Converts Route items to JSON and back. getHistoricalValue writes the origin and destination
 * milestones, each a location lat/lon plus a datetime, followed by optional routing settings, and
 * toJson returns the same text. fromJson wraps incoming JSON as {"value": ...} and hands it to
 * fromHistorical, so one parser serves both entry points. Enum settings are written with toString
 * and read back with valueOf. There is no extension.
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
 * Statre Item helper for {@link Route} item
 * 
 *
 */
public final class RouteHelper extends BaseHelper {

	/**
	 * Wrapping is plain string concatenation, so value must be JSON object text, or the parse in
	 * fromHistorical fails with IllegalArgumentException.
	 */
	public static void fromJson(Item item, String value) {
		String historical = "{\"value\":"+value+"}";
		fromHistorical(item, historical);
	}

	public static String toJson(Item item) {
		return getHistoricalValue(item);
	}	
	
	/**
	 * Returns the historical representation of the item in JSON. This data can be used to store
	 * the item in Context Engine server.
	 * @param item
	 * @return The JSON formated string
	 */
	public static String getHistoricalValue(Item item) {
		// Unchecked cast: a non-Route item throws ClassCastException, not
		// IllegalArgumentException.
		Route modelItem = (Route)item;
		JSONObject json = new JSONObject();
		try {
			// Origin is mandatory. Only a point with both coordinates exactly 0 counts as unset, so
			// a point with lat 0.0 on the equator is kept.
			if(modelItem.getOrigin() != null && (modelItem.getOrigin().getLocation().getLat() != 0 || modelItem.getOrigin().getLocation().getLon() != 0)) {
				JSONObject value = new JSONObject();
				JSONObject location = new JSONObject();
				location.put("lat", modelItem.getOrigin().getLocation().getLat());
				location.put("lon", modelItem.getOrigin().getLocation().getLon());
				value.put("location", location);
				value.put("datetime", modelItem.getOrigin().getDatetime());
				json.put("origin", value);
			}
			else {
				throw new IllegalArgumentException("Not all mandatory attributes has been filled.");
			}
			// The destination follows the same rule as the origin: it must be non-null and not at
			// (0, 0).
			if(modelItem.getDestination() != null && (modelItem.getDestination().getLocation().getLat() != 0 || modelItem.getDestination().getLocation().getLon() != 0)) {
				JSONObject location2 = new JSONObject();
				JSONObject destination = new JSONObject();
				location2.put("lat", modelItem.getDestination().getLocation().getLat());
				location2.put("lon", modelItem.getDestination().getLocation().getLon());
				destination.put("location", location2);
				destination.put("datetime", modelItem.getDestination().getDatetime());
				json.put("destination", destination);
			} 
			else {
				throw new IllegalArgumentException("Not all mandatory attributes has been filled.");
			}
			//-- optional
			if(modelItem.getRouteAlgorithm() != null) {
				json.put("routeAlgorithm", modelItem.getRouteAlgorithm().toString());
			}
			// getAvoid and getPreferred are read with size(), so both lists must be non-null. An
			// empty list leaves the key out instead of writing [].
			if(modelItem.getAvoid().size() != 0) {
				JSONArray arrayOfAvoid = new JSONArray();
				for (Route.RoadType roadType : modelItem.getAvoid()) {
					arrayOfAvoid.put(roadType.toString());
				}
				json.put("avoid", arrayOfAvoid);
			}
			// zoom is always written, even when it was never set.
			json.put("zoom", modelItem.getZoom());
			if(modelItem.getPreferred().size() != 0) {
				JSONArray arrayOfPreferred = new JSONArray();
				for(Route.RoadType roadType : modelItem.getPreferred()) {
					arrayOfPreferred.put(roadType.toString());
				}
				json.put("preferred", arrayOfPreferred);
			}
			if(modelItem.getMeasurement() != null) {
				json.put("measurement", modelItem.getMeasurement().toString());
			}
			// alt and trafficAware are written only when non-null, so a null Boolean means "unset"
			// rather than false.
			if(modelItem.getAlt() != null) {
				json.put("alt", modelItem.getAlt());
			}
			if(modelItem.isTrafficAware() != null) {
				json.put("trafficAware", modelItem.isTrafficAware());
			}
			// Via points carry only lat and lon, with no datetime, unlike the origin and
			// destination.
			if(modelItem.getViaPoints().size() != 0) {
				JSONArray viaPoints = new JSONArray();
				for (Point point : modelItem.getViaPoints()) {
					JSONObject viapoint = new JSONObject();
					viapoint.put("lat", point.getLat());
					viapoint.put("lon", point.getLon());
					viaPoints.put(viapoint);
				}
				json.put("viaPoints", viaPoints);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		return json.toString();
	}

	/**
	 * All route data is in the value, so there is no extension.
	 */
	public static String getHistoricalExtension(Item item) {
		return null;
	}
	
	/**
	 * Origin and destination, each with location lat/lon and datetime, are required. Every other
	 * key is applied only when present, so absent keys keep the route's earlier settings. When a
	 * list key is present, the whole list is replaced.
	 */
	public static void fromHistorical(Item item, String hist) {
		if(item instanceof Route) {
			Route route = (Route)item;
			try {
				JSONObject historicalJson = new JSONObject(hist);
				JSONObject value = historicalJson.getJSONObject("value");
				
				JSONObject origin = value.getJSONObject("origin");
				JSONObject location = origin.getJSONObject("location");
				String datetime = origin.getString("datetime");
				route.setOrigin(new Milestone(datetime,new Point(location.getDouble("lat"), location.getDouble("lon"))));
				
				JSONObject destination = value.getJSONObject("destination");
				JSONObject location2 = destination.getJSONObject("location");
				String datetime2 = destination.getString("datetime");
				route.setDestination(new Milestone(datetime2,new Point(location2.getDouble("lat"), location2.getDouble("lon"))));
				
				if(value.has("routeAlgorithm")) {
					// valueOf needs the exact constant name, and an unknown name throws
					// IllegalArgumentException directly, bypassing the JSONException catch.
					// Example: "avoid":["X"] fails unless X is a RoadType constant.
					route.setRouteAlgorithm(Route.RouteAlgorithm.valueOf(value.getString("routeAlgorithm")));
				}
				if(value.has("avoid")) {
					JSONArray avoid = value.getJSONArray("avoid");
					List<Route.RoadType> avoidList = new ArrayList<Route.RoadType>();
					for (int i=0; i < avoid.length(); i++) {
						avoidList.add(Route.RoadType.valueOf(avoid.getString(i)));
					}
					route.setAvoid(avoidList);
				}
				if(value.has("zoom")) {
					route.setZoom(value.getInt("zoom"));
				}
				if(value.has("preferred")) {
					JSONArray preferred = value.getJSONArray("preferred");
					List<Route.RoadType> preferredTypes = new ArrayList<Route.RoadType>();
					for (int i=0; i < preferred.length(); i++) {
						preferredTypes.add(Route.RoadType.valueOf(preferred.getString(i)));
					}
					route.setPreferred(preferredTypes);
				}
				if(value.has("measurement")) {
					route.setMeasurement(Route.MeasureSystem.valueOf(value.getString("measurement")));
				}
				if(value.has("alt")) {
					route.setAlt(value.getString("alt"));
				}
				if(value.has("trafficAware")) {
					route.isTrafficAware(Boolean.valueOf(value.getBoolean("trafficAware")));
				}
				if(value.has("viaPoints")) {
					JSONArray viaPoints = value.getJSONArray("viaPoints");
					List<Point> viaPointsList = new ArrayList<Point>();
					for (int i=0; i < viaPoints.length(); i++) {
						JSONObject viaPoint = viaPoints.getJSONObject(i);
						viaPointsList.add(new Point(viaPoint.getDouble("lat"), viaPoint.getDouble("lon")));
					}
					route.setViaPoints(viaPointsList);
				}
			} catch(JSONException e) {
				throw new IllegalArgumentException(e.getMessage());
			}
		}
		else {
			throw new IllegalArgumentException("Wrong type of item: "
					+ item.getClass().getSimpleName());
		}
	}
}
