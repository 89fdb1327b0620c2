package com.intel.context.provider.location.request;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a container for the parameters specifying the location updates
 * to be received.
 */
public final class LocationOptions {
    /*************************************************************************
     * Members
     ************************************************************************/

    /**
     * Minimum time interval between location updates, in milliseconds.
     */
    private long minTime = 0;

    /**
     * Minimum change in distance between updates, in meters.
     */
    private float minDistance = 0;

    /*************************************************************************
     * Public Methods
     ************************************************************************/

    /**
     * Constructor.
     * 
     * @param rawOptions
     *            a JSON representation of the location options.
     */
    public LocationOptions(final String rawOptions) {
        // A null input keeps both defaults of 0; the strategies pass these values unchanged to the
        // location request.
        if (rawOptions == null) {
            return;
        }

        JSONObject options = null;
        try {
            options = new JSONObject(rawOptions);
        } catch (JSONException jsone) {
            Log.e("LocationProvider", "Options: " + jsone.getMessage());
            return;
        } catch (NullPointerException npe) {
            Log.e("LocationProvider", "Options: " + npe.getMessage());
            return;
        }

        // Each key is read in its own try block, so a missing or non-numeric minTime still lets
        // minDistance be parsed. A key that fails keeps 0 and is only logged at info level.
        try {
            this.minTime = options.getLong("minTime");
        } catch (JSONException jsone) {
            Log.i("LocationProvider", "Options: " + jsone);
        }

        try {
            // Read as a double and narrowed to float, the type the distance field uses.
            this.minDistance = (float) options.getDouble("minDistance");
        } catch (JSONException jsone) {
            Log.i("LocationProvider", "Options: " + jsone);
        }
    }

    /**
     * Returns the minimum time interval between location updates, in
     * milliseconds.
     * 
     * @return the minimum time, in milliseconds, between updates
     */
    public final long getMinTime() {
        return this.minTime;
    }

    /**
     * Returns the minimum change in distance between updates, in meters.
     * 
     * @return the minimum distance, in meters, between updates
     */
    public final float getMinDistance() {
        return this.minDistance;
    }
}
