package com.intel.context.provider.location.filter;

import android.location.Location;
import android.util.Log;

/**
 * A simple location filter.
 * <p>
 * It rejects any location which is not better than the previous one.
 */
public class LocationFilter {
	/*************************************************************************
	 * Members
	 ************************************************************************/
	/**
	 * Last accepted location.
	 */
	private Location lastLocation = null;

	/*************************************************************************
	 * Public Methods
	 ************************************************************************/

	/**
	 * Checks if a location passed the filter test.
	 * 
	 * @param location
	 *            the location to be checked
	 * @return true if the location has been accepted by the filter, false
	 *         otherwise
	 */
	public boolean accept(final Location location) {
    	boolean accept = true;
    	
    	String logMessage = "Filtering: Checking (" + location.getLatitude() + ", " + location.getLongitude()
                + " x " + location.getAccuracy() + ")";
    	
    	// A location with latitude, longitude and accuracy all exactly 0 is rejected and never
    	// cached, so it can never become the reference for later comparisons.
    	if (location.getLatitude() == 0 && location.getLongitude() == 0 && location.getAccuracy() == 0) {
    		// Invalid locations
        	Log.v("LocationProvider", logMessage);
    		Log.i("LocationProvider", "Filtering: Invalid locations are rejected!");
    		accept = false;
    	} else if (this.lastLocation == null) {
    		// Accepting first accepted location
        	Log.v("LocationProvider", logMessage);
    		Log.i("LocationProvider", "Filtering: First location is accepted!");
    		accept = true;
    	} else {
    		// Let's check whether the location qualifies
        	logMessage += " * (" + this.lastLocation.getLatitude() + ", " + this.lastLocation.getLongitude()
                    + " x " + this.lastLocation.getAccuracy() + ") -> " + this.lastLocation.distanceTo(location);
	    	Log.v("LocationProvider", logMessage);

	    	
    		double distance = location.distanceTo(this.lastLocation);
    		long time = location.getTime() - this.lastLocation.getTime();
    		
    		// distanceTo gives meters and getTime gives milliseconds, so meters per millisecond
    		// times 3600 is km/h. For example, 1000 m in 10000 ms gives 360, which is over the 300
    		// limit. A zero interval gives Infinity, or NaN when the distance is also 0, and NaN
    		// never counts as a jump.
    		double speed = 60 * 60 * distance * 1 / (double) time;
    		
    		boolean jumps = (speed > 300.0);
    		
    		// A fast jump is still tolerated when the new accuracy is 50 m or better.
    		if (jumps && (location.getAccuracy() > 50.0F)) {
    			// Location jumps too much, and it is not very accurate. Caught a ghost!
    			accept = false;

	    		Log.w("LocationProvider", "Filtering: Location rejected. Jumps " + distance + " mts in " + (time / 1000) + " secs.");
    		} else {
    			// Analysing if location qualifies
    			boolean newer = time > 300000L;
    			boolean older = time < 0;
    			// The accuracy difference is truncated to int, so a new fix must be at least 1 m
    			// more accurate. muchWorse means more than 200 m worse after truncation.
    			boolean moreAccurate = (int) (location.getAccuracy() - this.lastLocation.getAccuracy()) < 0;
    			boolean muchWorse =	(int) (location.getAccuracy() - this.lastLocation.getAccuracy()) > 200;
    			boolean bestEffort = time > 0;
    			
    			// Order matters. A fix over 5 minutes newer always wins. Any older fix loses, even
    			// if it is more accurate. A fix with the same timestamp passes only by being more
    			// accurate.
    			if (newer) {
    				accept = true;
    				Log.i("LocationProvider", "Filtering: Location accepted. Is newer by " + (time / 1000) + " secs.");
    			} else if (older) {
    				accept = false;
    				Log.w("LocationProvider", "Filtering: Location rejected. Is older by " + (time / 1000) + " secs.");
    			} else if (moreAccurate) {
    				accept = true;
    				Log.i("LocationProvider", "Filtering: Location accepted. Is more accurate");
    			} else if (bestEffort && !muchWorse) {
    				accept = true;
    				Log.i("LocationProvider", "Filtering: Location accepted. Is the best effort");
    			} else {
    				accept = false;
    				Log.w("LocationProvider", "Filtering: Location rejected. No more chances to qualify");
    			}
    			
    		}
    	}
    	
    	if (accept) {
    		// Only accepted locations are cached
    		this.lastLocation = new Location(location);
    	}

        return accept;
    }
}
