package com.intel.context.provider.location.common;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration information
 */
public class CustomizationOptions {
  public static final String LOG_TAG = CustomizationOptions.class.getName();

  /**
   * Parses optional JSON with the keys "minTime" and "minDistance". A null or unparseable string,
   * or a missing key, leaves the matching value at 0. Each key is read on its own, so one bad key
   * does not discard the other.
   */
  public CustomizationOptions(String optData) {
    if (optData == null) {
      // NO CUSTOM OPTIONS FOUND
      return;
    }

    JSONObject json = null;

    try {
      json = new JSONObject(optData);
    } catch (JSONException e) {
      Log.e(LOG_TAG, "CustomizationOptions: " + e.getMessage());
      return;

    } catch (NullPointerException e) {

      Log.e(LOG_TAG, "CustomizationOptions: " + e.getMessage());
      return;
    }

    try {
      mMinTime = json.getLong("minTime");
    } catch (JSONException e) {
      Log.i(LOG_TAG, "CustomizationOptions: " + e);
    }

    try {
      mMinDistance = (float) json.getDouble("minDistance");
    } catch (JSONException e) {
      Log.i(LOG_TAG, "CustomizationOptions: " + e);
    }
  }

  /**
   * min time between location updates
   * 
   * @return Returns a time in milliseconds
   */
  public long getMinTime() {
    return mMinTime;
  }

  private long mMinTime = 0;

  /**
   * min distance between location updates
   * 
   * @return Returns a distance in meters
   */
  public float getMinDistance() {
    return mMinDistance;
  }

  private float mMinDistance = 0;
}
