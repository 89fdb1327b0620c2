/*
 * Keeps a list of filters without duplicates and reports a location as rejected as soon as any
 * filter's pass returns false. An empty chain rejects nothing.
 */
package com.intel.context.provider.location.filter;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class FilterChain implements IFilterChain {

  private List<IFilter> mFilters = new ArrayList<IFilter>();

  @Override
  public void addFilter(IFilter filter) {
    if (mFilters.contains(filter)) {
      // Filter was previously added
      return;
    }
    mFilters.add(filter);
  }

  @Override
  public void removeFilter(IFilter filter) {
    if (mFilters.contains(filter)) {
      // Filter is found
      mFilters.remove(filter);
    }
  }

  @Override
  public boolean applyFilter(Location location) {
    // Filters run in insertion order and stop at the first rejection, so a stateful filter placed
    // later never sees locations that an earlier filter rejected.
    for (IFilter filter : mFilters) {
      if (!filter.pass(location))
        return true;
    }
    return false;
  }
}
