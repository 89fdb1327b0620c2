/*
 * Requests locations from LocationManager's network provider. start builds a
 * LocationUpdateListener around the observer and filter chain and registers it; stop removes that
 * listener, which a field holds between the two calls. Rejected fixes never reach the observer,
 * while a provider-disabled event reaches it as a location named "disabled" stamped with the
 * current time.
 */
package com.intel.context.provider.location.strategy;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import com.intel.context.provider.location.request.LocationOptions;
import com.intel.context.provider.location.request.LocationUpdateListener;
import com.intel.context.provider.location.exception.LocationException;
import com.intel.context.provider.location.filter.FilterChain;

/**
 * Implementation of location-based services (LBS) and WIFI strategy
 */
public final class NetworkStrategy implements LocationStrategy
{
    /** Application context */
    private Context context = null;

    /** Location Listener */
    private LocationListener listener = null;

    /**
     * Creates a new instance of this strategy.
     *
     * @param context The application context.
     */
    public NetworkStrategy(final Context context)
    {
        this.context = context;
    }

    /**
     * StrategyManager compares this value with a requested type so that it does not restart the
     * same strategy.
     */
    @Override
    public StrategyManager.StrategyType getStrategyType()
    {
        return StrategyManager.StrategyType.STRATEGY_NETWORK;
    }

    @Override
    public void start(final LocationOptions options, final IStrategyObserver observer, final FilterChain filterChain) throws LocationException 
    {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        /*
         * Create the location update listener.
         */
        listener = new LocationUpdateListener(observer, filterChain);

        // Null options mean no throttling: the empty LocationOptions has minTime 0 ms and
        // minDistance 0 m.
        LocationOptions opt = options;
        if(opt == null)
            opt = new LocationOptions(null);
        
        try
        {
            // Any RuntimeException from the request, such as a SecurityException when location
            // permission is missing or an IllegalArgumentException for an unknown provider, is
            // logged and rethrown as LocationException, so callers handle one checked type.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
            		                               opt.getMinTime(), opt.getMinDistance(), listener);
        }
        catch (SecurityException e)
        {
            Log.e("LocationProvider","Network: start");
            throw new LocationException(e.getMessage());
        }
        catch (IllegalArgumentException e)
        {
            Log.e("LocationProvider", "Network: start");
            throw new LocationException(e.getMessage());
        }
        catch (RuntimeException e)
        {
            Log.e("LocationProvider", "Network: start");
            throw new LocationException(e.getMessage());
        }
    }

    @Override
    public void stop() throws LocationException
    {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        try
        {
            // Removal reuses the listener from the most recent start; an IllegalArgumentException
            // here is converted to LocationException.
            locationManager.removeUpdates(listener);
        }
        catch(IllegalArgumentException e)
        {
            Log.e("LocationProvider", "Network: stop");
            throw new LocationException(e.getMessage());
        }
    }
}
