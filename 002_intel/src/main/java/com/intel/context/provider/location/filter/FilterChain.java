package com.intel.context.provider.location.filter;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
* Filter chain is responsible for checking desired filter evaluation over a location object.
*/
public class FilterChain
{
    /** Registered filters */
    private List<LocationFilter> filters = new ArrayList<LocationFilter>();

    /**
     * Checks if a location is filtered by at least one filter.
     *
     * @param location The location to be checked
     * @return true if the location must be ignored.
     */
    public boolean isRejected(Location location)
    {
        // Stops at the first rejecting filter, so later filters neither see nor cache this
        // location. An empty chain never ignores anything.
        for(LocationFilter f : filters)
        {
            if(!f.accept(location))
                return true;
        }

        return false;
    }

    /**
     * Adds a filter to this chain.
     *
     * @param filter The filter to add
     */
    public void addFilter(LocationFilter filter)
    {
        // Already registered
        if(filters.contains(filter))
            return;

        // LocationFilter does not override equals, so a duplicate is detected only by identity.
        filters.add(filter);
    }
}
