package com.intel.context.provider.location.filter;

import android.location.Location;
import android.util.Log;

/**
 * Stateful filter that accepts a location only if it improves on the last accepted one. Each
 * instance keeps its own best location.
 */
public class FilterIsBetterAccuracy implements IFilter {
  private static final String LOG_TAG = FilterIsBetterAccuracy.class.getName();

  private static final int TIME_THRESHOLD = 1000 * 60 * 5; // 5 minutes
  /**
   * Zero means any location older than the current best is rejected.
   */
  private static final int AGE_THRESHOLD = 1000 * 60 * 0; // 0 minutes
  private static final int ACCURACY_THRESHOLD = 200; // 200 meters
  private static final double MAX_SPEED = 300.0f; // 300 km/h
  private static final int ACCURACY_FINE = 50; // 50 meters

  private Location mCurrentBestLocation = null;

  /**
   * Checks if the incoming location is better (more accurate / fresh enough...) and in this case keeps it like the best
   * location and returns true, otherwise returns false
   * 
   * @param location Pending to be checked
   * @return True if the filter is ok with the incoming location
   */
  @Override
  public boolean pass(Location location) {

    boolean isBetter = this.isBetterLocation(location, this.mCurrentBestLocation);

    if (isBetter) {
      // A copy is kept so that later changes to the caller's object do not alter the champion.
      mCurrentBestLocation = new Location(location);
    }

    return isBetter;
  }

  /**
   * Based on jumping in time or amount of improvement in the accuracy checks if the candidate is better location than
   * the current best one
   * 
   * @param location Incoming and a potential best candidate
   * @param championLocation The current best location
   * @return True if the incoming location is better than previous one
   */
  private boolean isBetterLocation(Location location, Location championLocation) {

    String log = "Checking (" + location.getLatitude() + ", " + location.getLongitude() + " x " + location.getAccuracy()
        + ")";

    if (championLocation == null) {

      Log.v(FilterIsBetterAccuracy.LOG_TAG, log);
      Log.i(FilterIsBetterAccuracy.LOG_TAG, "First location is accepted!");

      return true;
    }

    log += " * (" + championLocation.getLatitude() + ", " + championLocation.getLongitude() + " x "
        + championLocation.getAccuracy() + ") -> " + championLocation.distanceTo(location);
    Log.v(FilterIsBetterAccuracy.LOG_TAG, log);

    long timeDelta = location.getTime() - championLocation.getTime();

    // Speed in km/h (meters per millisecond times 3600)
    double distanceTraveled = location.distanceTo(championLocation);
    // For example, 1000 m in 10,000 ms gives 360 km/h, above MAX_SPEED. A zero time delta yields
    // infinity, or NaN when the distance is also zero, and NaN never counts as too fast.
    double speed = (3600 * distanceTraveled) / timeDelta;

    boolean isTooFast = speed > MAX_SPEED;
    boolean isLessPrecise = location.getAccuracy() > ACCURACY_FINE;

    // Fast jumps are tolerated only when the new fix has an accuracy within 50 m.
    if (isTooFast && isLessPrecise) {

      Log.w(FilterIsBetterAccuracy.LOG_TAG, "Location rejected. Jumps " + distanceTraveled + " mts in "
          + ((timeDelta) / 1000) + " secs.");

      return false;
    }

    // 5 minutes is 300,000 ms. A fix newer than that wins regardless of its accuracy.
    boolean isSignificantlyNewer = timeDelta > FilterIsBetterAccuracy.TIME_THRESHOLD;
    boolean isSignificantlyOlder = timeDelta < FilterIsBetterAccuracy.AGE_THRESHOLD;
    boolean isNewer = timeDelta > 0;

    if (isSignificantlyNewer) {
      Log.i(FilterIsBetterAccuracy.LOG_TAG,
          "Location accepted. Is newer by " + ((timeDelta) / 1000) + " secs.");
      return true;
    } else if (isSignificantlyOlder) {
      Log.w(FilterIsBetterAccuracy.LOG_TAG,
          "Location rejected. Is older by " + ((timeDelta) / 1000) + " secs.");
      return false;
    }

    // The cast truncates toward zero, so an improvement under 1 m (for example -0.6 m) counts as
    // equal, not as more accurate.
    int accuracyDelta = (int) (location.getAccuracy() - championLocation.getAccuracy());

    boolean isMoreAccurate = accuracyDelta < 0;
    boolean isSignificantlyLessAccurate = accuracyDelta > FilterIsBetterAccuracy.ACCURACY_THRESHOLD;

    if (isMoreAccurate) {
      Log.i(FilterIsBetterAccuracy.LOG_TAG, "Location accepted. Is more accurate");
      return true;
    } else if (!isSignificantlyLessAccurate) {
      if (isNewer) {
        Log.i(FilterIsBetterAccuracy.LOG_TAG, "Location accepted. Is the best effort");
        return true;
      }
    }
    Log.w(FilterIsBetterAccuracy.LOG_TAG, "Location rejected. No more chances to qualify");
    return false;
  }

}
