package com.intel.context.provider.location.filter;

import android.location.Location;

/**
 * Note the opposite sense from IFilter: applyFilter returns true when the location is rejected,
 * and false when it should be passed on.
 */
public interface IFilterChain {

  /**
   * Registers a new filter in the chain
   * @param filter Newly added filter
   */
  public abstract void addFilter(IFilter filter);

  /**
   * Removes a filter from the chain
   * @param filter Filter to be removed
   */
  public abstract void removeFilter(IFilter filter);

  /**
   * Navigates over the list of filters to check if any of them will reject the incoming location
   * @param location Pending to be checked
   * @return True if any of the filters rejected the incoming location
   */
  public abstract boolean applyFilter(Location location);

}
