package com.intel.context.provider.location.filter;

import android.location.Location;

/**
 * Implementations may update internal state on each call, not just report a verdict.
 */
public interface IFilter {

  /**
   * Checks if the incoming location satisfies the conditions that the particular filter is checking for
   * @param location Candidate to be checked against
   * @return True if this filter accepted the incoming location
   */
  public abstract boolean pass(Location location);

}
