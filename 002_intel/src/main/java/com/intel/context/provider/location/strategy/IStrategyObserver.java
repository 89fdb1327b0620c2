package com.intel.context.provider.location.strategy;

import android.location.Location;

/**
* Interface to listen for new location updates.
*/
public interface IStrategyObserver
{
    /**
     * Callback providing newly found locations.
     *
     * @param location The new location measured.
     */
    public void onLocation(Location location);
}
