package com.intel.context.provider.location.request;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.intel.context.provider.location.filter.FilterChain;
import com.intel.context.provider.location.strategy.IStrategyObserver;

import java.util.Date;

/**
 * This class represents an Android {@link LocationListener}.
 * <p>
 * It is a wrapper-adapter of an Android {@link LocationListener} and a
 * {@link IStrategyObserver} to expose location manager notifications to
 * the desired observer. Any received location updated is filtered by using
 * provided {@link FilterChain} object.
 */
public final class ObserverListener implements LocationListener {
	/**************************************************************************
	 * Members
	 *************************************************************************/

    private IStrategyObserver observer = null;
    private FilterChain filterChain = null;
	
	/*************************************************************************
	 * Public Methods
	 ************************************************************************/

    /**
     * Creates a new <code>ObserverListener</code> object.
     * 
     * @param observer
     *            a <code>IStrategyObserver</code> object
     * @param filterChain
     *            a <code>FilterChain</code> object
     */
    public ObserverListener(final IStrategyObserver observer, final FilterChain filterChain) {
        // The observer is required because every non-empty callback calls it. The filter chain may
        // be null, in which case every non-null location passes.
        if (observer == null) {
            throw new IllegalArgumentException("IStrategyObserver object must not be null");
        }

        this.observer = observer;
        this.filterChain = filterChain;
    }

    /**
     * This method is called when the location has changed.
     * 
     * @param location
     *            provided location object
     */
    @Override
    public final void onLocationChanged(final Location location) {
        if (location == null) {
            // Null objects are not allowed to be sent to the observer.
            return;
        }

        // The filters keep state, so each call here can change the reference that later locations
        // are compared against.
        if (this.filterChain != null) {
            if (this.filterChain.isRejected(location)) {
                // Location does not pass the filter
                return;
            }
        }

        // It notifies to the outer observer.
        this.observer.onLocation(location);
    }

    /**
     * Notifies the observer with a "disabled" location stamped with the
     * current time.
     * 
     * @param provider
     *            the name of the provider
     */
    @Override
    public final void onProviderDisabled(final String provider) {
        // The provider name "disabled" marks a signal, not a fix. Latitude, longitude and accuracy
        // stay 0. It also skips the filter chain, which would reject an all-zero location as
        // invalid.
        Location location = new Location("disabled");
        location.setTime(new Date().getTime());
        this.observer.onLocation(location);
    }

    /**
     * Does nothing.
     * 
     * @param provider
     *            the name of the provider
     */
    @Override
    public final void onProviderEnabled(final String provider) {
        // Intentionally empty.
    }

    /**
     * Does nothing.
     */
    @Override
    public final void onStatusChanged(final String provider, final int status, final Bundle extras) {
        // Intentionally empty.
    }
}
