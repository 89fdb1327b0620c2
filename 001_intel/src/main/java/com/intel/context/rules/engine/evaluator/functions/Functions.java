/*
 * Numeric and location helpers: distances between two points through Android's
 * Location.distanceTo, in meters or converted to miles, powers and roots through Math.pow, and
 * builders that wrap a latitude and longitude in a Location or LocationCurrent.
 */
package com.intel.context.rules.engine.evaluator.functions;

import android.location.Location;

import com.intel.context.item.LocationCurrent;

public class Functions {
	public final static String UNIT_MILES = "miles";
	public final static String UNIT_METERS = "meters";
	/**
	 * Miles per meter: 1609.344 meters times this gives about 1 mile.
	 */
	public final static double MILES = 0.000621371192;
	
	public final double distanceTo(LocationCurrent locOrigin,
			LocationCurrent locDestiny, String unit) {
		Location loc1 = locOrigin.getLocation();
		Location loc2 = locDestiny.getLocation();
		float distance = loc1.distanceTo(loc2);
		// Only an exact, case-sensitive "meters" returns meters; any other unit string, a
		// misspelling included, is converted to miles.
		if (unit.compareTo(UNIT_METERS) == 0) {
			return distance;
		}
		else {
			return distance * MILES;
		}

	}
	public final double distanceTo(Double lat1, Double long1,
			Double lat2, Double long2, String unit) {
		Location loc1 = new Location("l1");
		Location loc2 = new Location("l2");
		loc1.setLatitude(lat1);
		loc1.setLongitude(long1);
		loc2.setLatitude(lat2);
		loc2.setLongitude(long2);
		// Both points are new Location objects, so only the four coordinates affect the result.
		float distance = loc1.distanceTo(loc2);
		if (unit.compareTo(UNIT_METERS) == 0) {
			return distance;
		}
		else {
			return distance * MILES;
		}

	}
	public final double pow(Double base, Double exponential) {
		return Math.pow(base, exponential);
	}
	
	public final double sqr(Double number, Double base) {
		// Because base unboxes to double, 1 / base is floating-point division: sqr(27.0, 3.0) is
		// 27 raised to 1/3, about 3, and a base of 2 gives a square root.
		return Math.pow(number, 1 / base);
	}
	
	public final Location toLocation(Double latitude, Double longitude) {
		Location location = new Location("location");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
		
	}
	
	/**
	 * A null latitude or longitude throws NullPointerException when it is unboxed.
	 */
	public final LocationCurrent locationCurrent(Double latitude, Double longitude) {
		LocationCurrent locationCurrent = new LocationCurrent();
		Location location = new Location("location");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		locationCurrent.setLocation(location);
		return locationCurrent;
		
	}
	

}
