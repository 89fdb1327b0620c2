package com.intel.context.provider.custom;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Class that implements a trail of the locations recently visited
 */
class LocationTrail {
	private List<Location> points = new ArrayList<Location>();
	private double avgSpeed = 0; 	// average speed over the time in the trail
	private double totalDistance = 0; // total distance traveled over the time in this trail
	private double currSpeed = 0; 	// current speed along the trail

	public final int size() {
		return this.points.size();
	}

	/**
	 * An out-of-range index returns null instead of throwing.
	 */
	public final Location getPoint(int i) {
		try {
			return this.points.get(i);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	/**
	 * Adds a new location to the trail only if the distance from the previous point is more than 10 m
	 * 
	 * @param new_point
	 *            The new point to potentially add to the trail
	 * @return true if the point was added, false otherwise
	 */
	public final boolean addPoint(Location new_point) {
		Location last;
		if (this.points.size() == 0)
			return this.points.add(new_point);
		
		last = this.points.get(this.points.size() - 1);

		// distanceKm times 1000 gives metres. A point exactly 10 m away is rejected.
		if (distanceKm(last, new_point) * 1000 > 10)
			return this.points.add(new_point);
		else
			return false;
	}

	/**
	 * Updates the average speed during the timespan in the trail.
	 */
	public final void updateAverageSpeed() {
		Location pt_last, pt_second_last, pt_first;
		double dist, total_time;
		
		
		// checks if there are at least 2 points in the trail
		if (this.size() < 2)
			return;

		pt_last = this.getPoint(size() - 1);
		pt_second_last = this.getPoint(size() - 2);
		pt_first = this.getPoint(0);
		
		// Only the newest segment is added to totalDistance, so this must run once after each
		// successful addPoint. Calling it twice counts that segment twice.
		dist = LocationTrail.distanceKm(pt_second_last, pt_last);
		totalDistance +=dist;
		// The average is taken over the time from the first point to the last.
		total_time = LocationTrail.durationHours(pt_first, pt_last);
		avgSpeed = (total_time == 0) ? 0 : totalDistance/total_time;
	}
	
	/**
	 * Updates the speed over the last 5 minutes of the trail.
	 */
	public final void updateRecentSpeed() {
		Location pt_last, pt_beg;
		long time_beg_interval;
		
		// checks if there are at least 2 points in the trail
		if (this.size() < 2)
			return;
		pt_last = this.getPoint(size() - 1);
		//getting system clock
		time_beg_interval = (TimeUnit.NANOSECONDS.toSeconds(pt_last.getElapsedRealtimeNanos()) - 300);
		for(int i=0; i<=size(); i++){
			pt_beg = this.getPoint(i);
			if(TimeUnit.NANOSECONDS.toSeconds(pt_beg.getElapsedRealtimeNanos())>= time_beg_interval){
				currSpeed = LocationTrail.speedKmh(pt_beg, pt_last);
				return;
			}
		}
	}
	
	public final double getRecentSpeed(){
		return currSpeed;
	}
	
	public final double getAverageSpeed(){
		return avgSpeed;
	}

	public static double distanceToPointKm(Location a, RouteShape.RoutePoint b) {
		return distanceKmFromCoords(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
	}

	public static double distanceKm(Location a, Location b) {
		return distanceKmFromCoords(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
	}
	
	public static double distanceKmFromCoords(double latA, double longA, double latB, double longB) {
		float[] result = new float[1];
		Location.distanceBetween(latA, longA, latB, longB, result);
		// distanceBetween writes metres into result[0], so dividing by 1000 gives kilometres.
		return result[0] / 1000.0f;
	}
	
	public static float distanceMeters(Location a, Location b) {
		float[] result = new float[1];
		Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), result);
		return result[0];
	}
	
	public static double speedKmh(Location a, Location b) {
		double distance = LocationTrail.distanceKm(a, b);
		double duration = LocationTrail.durationHours(a, b);
		// Zero duration returns 0 instead of dividing by zero.
		if (duration == 0)
			return 0;
		else
			return distance / duration;
	}
	
	public static double durationHours(Location startPoint, Location endPoint) {
		return LocationTrail.durationSeconds(startPoint, endPoint) / 3600.0;
	}

	public static long durationSeconds(Location a, Location b) {
		// Math.abs makes the argument order irrelevant. The result is truncated to whole seconds,
		// so 1999 ms becomes 1 s.
		return Math.abs(TimeUnit.MILLISECONDS.toSeconds(b.getTime() - a.getTime()));
	}
	
}
