/*
 * Turns a JSON customization string into the minimum time (ms) and minimum distance (m) that the
 * strategies pass to LocationManager.requestLocationUpdates. Each key is read in its own try
 * block, so a missing or mistyped key keeps its 0 default without discarding the other key.
 */
package com.intel.context.provider.location.request;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationOptions
{
    public final long getMinTime()
    {
        return minTime;
    }

    public final float getMinDistance()
    {
        return minDistance;
    }

    /** Minimum time (msec) to check again */
    private long minTime = 0;

    /** Minimum distance (mts) to check again */
    private float minDistance = 0.0f;

    public LocationOptions(final String customizationOptions)
    {
        // Null input leaves both values at 0; the strategies build options this way when the
        // caller gives none.
        if(customizationOptions == null)
            return;

        JSONObject options = null;

        // Check options
        try
        {
            options = new JSONObject(customizationOptions);
        }
        catch (JSONException e)
        {
            Log.e("LocationProvider","CustomizationOptions failed");
            return;
        }
        catch (NullPointerException e)
        {
            Log.e("LocationProvider","CustomizationOptions failed");
            return;
        }

        // For example {"minTime": 50000} yields minTime 50000, while minDistance stays 0.0.
        try
        {
            minTime = options.getLong("minTime");
        }
        catch (JSONException e)
        {
            // Keep the default minimum time.
        }

        try
        {
            minDistance = (float) options.getDouble("minDistance");
        }
        catch (JSONException e)
        {
            // Keep the default minimum distance.
        }
    }
}
