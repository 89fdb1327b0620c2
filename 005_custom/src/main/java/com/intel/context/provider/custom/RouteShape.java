package com.intel.context.provider.custom;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A class that represents the trail of somebody's movement to a spatial location.
 */
final class RouteShape {
	private List<RoutePoint> points = new ArrayList<RoutePoint>();
	private double length;
	
	/**
	 * The given list is kept as is, not copied. The length is computed once here.
	 */
	public RouteShape(List<RoutePoint> points) {
		this.points = points;
		length = computeLength();
	}
	
	public RouteShape(JSONArray response) throws JsonSyntaxException, JSONException {
		final Gson deSerializer = new Gson();
		for (int i = 0; i < response.length(); ++i) {
			// get the Json object
			final RoutePoint routePoint = deSerializer.fromJson(response.getJSONObject(i).toString(), RoutePoint.class);
			this.points.add(routePoint);
		}
		length = computeLength();
	}

	/**
	 * Default constructor
	 */
	public RouteShape() {
		
	}

	/**
	 * Removes all the points from the trail of points
	 */
	public final void clearPoints() {
		points.clear();
	}

	/**
	 * Returns the lenght of the shape trail
	 * @return
	 */
	public final double getLength() {
		return length;
	}
	
	/**
	 * Returns the number of points in the trail
	 * @return
	 */
	public final int pointCount() {
		return points.size();
	}
	
	/**
	 * Retrieves the index of the trail point that is the nearest to location pt
	 * @param pt
	 * @return
	 */
	public final int nearestPointIndex(Location pt) {
		double minDistance = Double.MAX_VALUE, ptDistance;
		// An empty shape returns index 0.
		int nearestPtIdx = 0;
		for (RoutePoint routePt : this.points) {
			ptDistance = routePt.distanceKmTo(pt.getLatitude(), pt.getLongitude());
			if (ptDistance < minDistance) {
				minDistance = ptDistance;
				nearestPtIdx = this.points.indexOf(routePt);
			}
		}
		return nearestPtIdx;
	}

	/**
	 * Computes the average between that distance of adjacent points in the trail
	 * @return
	 */
	private double computeLength() {
		// The sum of segment lengths is divided by the point count, not the segment count. For
		// example, three points with segments of 1 km and 2 km give 1.0. Fewer than two points
		// give 1.
		double length = 0.0;
		if (points.size() >= 2) {
			for (int i=0; i<points.size() - 1; ++i) {
				length += points.get(i).distanceKmToPoint(points.get(i + 1));
			}
			return length / points.size();
		} else {
			return 1;
		}
	}

	/**
	 * Appends a point to the trail
	 * @param other
	 * @param pointIndex
	 * @return
	 */
	public final boolean appendPoint(RouteShape other, int pointIndex) {
		RoutePoint routePt = other.getPoint(pointIndex);
		// The coordinates are copied into a new RoutePoint, so the two shapes share no instances.
		return this.points.add(new RoutePoint(routePt.latitude, routePt.longitude));
	}

	/**
	 * Gets a point in the trail
	 * @param i
	 * @return
	 */
	public final RoutePoint getPoint(int i) {
		try {
			return this.points.get(i);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	public static class RoutePoint {
		@SerializedName("latitude")
		private double latitude;
		
		@SerializedName("longitude")
		private double longitude;
		
		public RoutePoint(double lat, double lng) {
			latitude = lat;
			longitude = lng;
		}
		
		public final double getLatitude() {
			return latitude;
		}
		
		public final double getLongitude() {
			return longitude;
		}
		
		public final double distanceKmTo(double lat, double lng) {
			return LocationTrail.distanceKmFromCoords(this.latitude, this.longitude, lat, lng);
		}
		
		public final double distanceKmToPoint(RoutePoint other) {
			return LocationTrail.distanceKmFromCoords(this.latitude, this.longitude, other.latitude, other.longitude);
		}
	}
}
