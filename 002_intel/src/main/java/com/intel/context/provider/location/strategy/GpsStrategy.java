/*
 * Drives the platform GPS provider. start wraps the observer and filter chain in a
 * LocationUpdateListener and registers it with LocationManager, so each fix passes the filter
 * chain before it reaches the observer, and stop unregisters that same listener. The listener
 * field is the state shared between the two calls, so stop acts on whatever listener the latest
 * start created.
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
* Implementation of GPS location strategy
*/
public final class GpsStrategy implements LocationStrategy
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
    public GpsStrategy(final Context context)
    {
        this.context = context;
    }

    @Override
    public StrategyManager.StrategyType getStrategyType()
    {
        return StrategyManager.StrategyType.STRATEGY_GPS;
    }

    @Override
    public void start(final LocationOptions options, final IStrategyObserver observer, final FilterChain filterChain) throws LocationException 
    {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        /*
         * Create the location update listener.
         */
        listener = new LocationUpdateListener(observer, filterChain);
    
        // Null options fall back to an empty LocationOptions, giving minTime 0 and minDistance 0,
        // so updates come as often as the provider delivers them.
        LocationOptions opt = options;
        if(opt == null)
            opt = new LocationOptions(null);
        
        // SecurityException and IllegalArgumentException are subclasses of RuntimeException and so
        // must be caught first; every branch logs and rethrows the message as a checked
        // LocationException.
        try
        {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                                   opt.getMinTime(), opt.getMinDistance(), listener);
        }
        catch (SecurityException e)
        {
            Log.e("LocationProvider","GPS: start");
            throw new LocationException(e.getMessage());
        }
        catch (IllegalArgumentException e)
        {
            Log.e("LocationProvider","GPS: start");
            throw new LocationException(e.getMessage());
        }
        catch (RuntimeException e)
        {
            Log.e("LocationProvider","GPS: start");
            throw new LocationException(e.getMessage());
        }
    }

    @Override
    public void stop() throws LocationException
    {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        try
        {
            // A failure here becomes a LocationException, which StrategyManager.stopStrategy logs
            // before clearing its strategy anyway.
            locationManager.removeUpdates(listener);
        }
        catch(IllegalArgumentException e)
        {
            Log.e("LocationProvider", "GPS: stop");
            throw new LocationException(e.getMessage());
        }
    }
}
