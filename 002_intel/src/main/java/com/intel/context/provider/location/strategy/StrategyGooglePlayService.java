/*
 * Obtains locations from Google Play Services instead of LocationManager. The LocationClient is
 * created once in the constructor, with this object as its connection and failure callbacks. start
 * only connects it, and updates are requested later from onConnected, so nothing arrives until the
 * connection succeeds. Each fix is checked against the filter chain stored by start before it
 * reaches the observer; stop removes the update request and disconnects.
 */
package com.intel.context.provider.location.strategy;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.intel.context.provider.location.request.LocationOptions;
import com.intel.context.provider.location.exception.LocationException;
import com.intel.context.provider.location.filter.FilterChain;

/**
* Implementation of Google Play Service location strategy
 */
public final class StrategyGooglePlayService implements GooglePlayServicesClient.ConnectionCallbacks,
                                                    GooglePlayServicesClient.OnConnectionFailedListener,
                                                    LocationListener,
                                                    LocationStrategy
{
    private Context context = null;
    private IStrategyObserver observer = null;
    private FilterChain filterChain = null;
    private LocationClient locationClient = null;
    private LocationRequest locationRequest = null;

    /**
     * Creates a new instance of this strategy.
     *
     * @param context The application context.
     */
    public StrategyGooglePlayService(final Context context)
    {
        this.context = context;
        this.locationClient = new LocationClient(this.context, this, this);
    }

    @Override
    public StrategyManager.StrategyType getStrategyType()
    {
        return StrategyManager.StrategyType.STRATEGY_GOOGLE_PLAY_SERVICE;
    }

    @Override
    public void start(final LocationOptions options, final IStrategyObserver observer, final FilterChain filterChain) throws LocationException
    {
        // onLocationChanged reads both fields later, so they are set before connect leads to
        // onConnected and the first update.
        this.observer = observer;
        this.filterChain = filterChain;

        /*
         * Location updates are requested once connected, see onConnected.
         */            
        locationClient.connect();        
    }

    @Override
    public void stop() throws LocationException
    {
        // Removes the request registered in onConnected, then disconnects the client so that a
        // later start can connect it again.
        locationClient.removeLocationUpdates(this);
        locationClient.disconnect();
    }
    
    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        // A failed connection is only logged: start has already returned without error, so the
        // observer simply receives no locations.
        Log.e("LocationProvider", "GooglePlayService: onConnectionFailed");
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        locationRequest = LocationRequest.create();
        
        // Balanced power priority with a 50000 ms (50 s) interval; the 10000 ms fastest interval
        // lets fixes arrive as often as every 10 s when other requests produce them.
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setInterval(50000);
        locationRequest.setFastestInterval(10000);
        
        locationClient.requestLocationUpdates(locationRequest, this);
    }

    @Override
    public void onDisconnected()
    {
        Log.w("LocationProvider", "GooglePlayService: onDisconnected");
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // The observer is used without a null check, so start must have received one.
        if(filterChain != null && filterChain.isRejected(location))
            return;

        observer.onLocation(location);
    }
}
