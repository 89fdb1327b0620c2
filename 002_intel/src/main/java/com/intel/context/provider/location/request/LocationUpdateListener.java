package com.intel.context.provider.location.request;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.intel.context.provider.location.filter.FilterChain;
import com.intel.context.provider.location.strategy.IStrategyObserver;

import java.util.Date;

/**
* LocationUpdateListener is responsible for providing location updates
 * to the specified IStrategyObserver
 */
public final class LocationUpdateListener implements LocationListener
{
    private IStrategyObserver observer = null;

    /** The location filter chain */
    private FilterChain filterChain = null;

    /**
     * Constructor.
     *
     * @param observer IStrategyObserver handling location updates.
     * @param filterChain The filter chain to be used.
     */
    public LocationUpdateListener(final IStrategyObserver observer, final FilterChain filterChain)
    {
        // The observer is required; the filter chain may be null, in which case every non-null
        // location is forwarded.
        if(observer == null)
            throw new IllegalArgumentException("IStrategyObserver object must not be null");

        this.observer = observer;
        this.filterChain = filterChain;
    }

    @Override
    public final void onLocationChanged(Location location)
    {
        if(location == null)
            return;

        if(filterChain != null && filterChain.isRejected(location))
            return;

        // Process
        observer.onLocation(location);
    }

    @Override
    public final void onProviderDisabled(String provider)
    {
        // Forward right now the provider is disabled.
        Location loc = new Location("disabled");
        // This synthetic fix has zero coordinates and accuracy and skips the filter chain, where
        // LocationFilter would reject it.
        loc.setTime(new Date().getTime());
        observer.onLocation(loc);
    }

    @Override
    public final void onProviderEnabled(String provider)
    {
        // Not used.
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras)
    {
        // Not used.
    }
}
