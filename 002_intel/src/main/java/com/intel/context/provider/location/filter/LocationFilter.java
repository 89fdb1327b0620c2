package com.intel.context.provider.location.filter;

import android.location.Location;
import android.util.Log;

/**
* LocationFilter implements the default location filter
*/
public class LocationFilter
{
    /** Last cached location */
    private Location lastLocation = null;

    /**
     * Accepts a new location and checks gets a evaluation answer over that location
     *
     * @param location The location to be checked
     * @return true, if the location was accepted.
     *         false, if the location should be ignored
     */
    public boolean accept(Location location)
    {
        Location loc1 = lastLocation;
        Location loc2 = location;

        // Only an accepted location becomes the new reference; a rejected one never replaces
        // lastLocation. A fix with latitude, longitude and accuracy all 0 is always rejected.
        boolean retain = false;

        // Invalid Location.
        if(loc2.getLatitude() == 0 && loc2.getLongitude() == 0 && loc2.getAccuracy() == 0)
        {
            retain = false;
        }
        // First Location.
        else if(loc1 == null)
        {
            retain = true;
        }
        else
        {
            // Location evaluation.


            long timeDelta = loc2.getTime() - loc1.getTime();
            double dist = loc2.distanceTo(loc1);
            // Metres per millisecond times 3600 gives km/h: 1000 m in 10000 ms is 360 km/h. Equal
            // timestamps give Infinity, or NaN when dist is 0.
            double speed = (dist * 3600) / timeDelta;

            boolean isUnexpectedJump = (speed > 300); // Speed in km/h.
            boolean hasPoorAccuracy  = (loc2.getAccuracy() > 50);

            // A fast jump is dropped only when accuracy is also worse than 50 m, so a precise fix
            // may still jump.
            if(isUnexpectedJump && hasPoorAccuracy)
            {
                // Something wrong in the estimation, skip.
                retain = false;
                Log.w("LocationProvider", "Filtering: Location rejected. Jumps "+dist+" mts in "+ timeDelta/1000 +" secs.");
            }
            else
            {
                boolean isNewer     = timeDelta > 300000;
                boolean isSlightlyNewer = timeDelta > 0;
                boolean isSlightlyOlder = timeDelta < 0;
                // The cast truncates toward zero, so accuracy must improve by at least 1 m: 10.5
                // against 11.2 gives -0.7, cast to 0.
                boolean isMoreAccurate = (int) (loc2.getAccuracy() - loc1.getAccuracy()) < 0;
                boolean isSignificantlyLessAccurate = (int) (loc2.getAccuracy() - loc1.getAccuracy()) > 200;

                // Order matters: a fix more than 5 minutes newer wins regardless of accuracy, and
                // any older fix is dropped before accuracy is compared.
                if(isNewer)
                {
                    // Significantly, newer. just accept it.
                    retain = true;
                }
                else if(isSlightlyOlder)
                {
                    // Older. Drop.
                    retain = false;
                    Log.w("LocationProvider", "Filtering: Location rejected. Is older by "+timeDelta/1000+" secs.");
                }
                else if(isMoreAccurate)
                {
                    // More accurate. Just accept it.
                    retain = true;
                }
                else if(!isSignificantlyLessAccurate && isSlightlyNewer)
                {
                    // The new is slightly newer, but with no major loss of accuracy; 
                    // accept.
                    retain = true;
                }
                else
                {
                    // Nothing else qualifies; drop.
                    retain = false;
                    Log.w("LocationProvider", "Filtering: Location rejected. No more chances to qualify");
                }
            }
        }

        if(retain)
        {
            // Create a clone for caching
            lastLocation = new Location(location);
        }

        return retain;
    }
}
