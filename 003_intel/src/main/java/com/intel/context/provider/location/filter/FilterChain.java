package com.intel.context.provider.location.filter;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a chain of filters.
 * <p>
 * The purpose of the location filters is to determine whether a new location
 * detection is good and accurate enough or not.
 * <p>
 * A location is rejected if any of the filters are not passed.
 */
public class FilterChain {

	/*************************************************************************
	 * Members
	 ************************************************************************/

	/**
	 * List of filters.
	 */
	private List<LocationFilter> filters = new ArrayList<LocationFilter>();

	/*************************************************************************
	 * Public Methods
	 ************************************************************************/

	/**
	 * Checks if a location has passed the filters test.
	 * 
	 * @param location
	 *            the location to be checked
	 * @return false if the location has been accepted by the filters, true
	 *         otherwise
	 */
	public boolean isRejected(final Location location) {
		// Stops at the first rejection, so later filters never see that location and their cached
		// state stays unchanged. An empty chain rejects nothing.
		for (LocationFilter filter : filters) {
			if (!filter.accept(location)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Adds a filter to the subscribers list of this chain.
	 * 
	 * @param filter
	 *            provided filter
	 */
	public void addFilter(final LocationFilter filter) {
		// A filter listed twice would compare each location against the copy it just cached, with
		// the same time and accuracy, and reject it.
		if (this.filters.contains(filter)) {
			return;
		}

		this.filters.add(filter);
	}

}
