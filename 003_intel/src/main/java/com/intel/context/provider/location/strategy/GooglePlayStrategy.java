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
import com.intel.context.provider.location.exception.ProviderException;
import com.intel.context.provider.location.filter.FilterChain;
import com.intel.context.provider.location.request.LocationOptions;
import com.intel.context.provider.location.strategy.StrategyManager.Strategy;

/**
 * This class is intended for managing the Google Play Service detection
 * strategy.
 */
public final class GooglePlayStrategy implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener,
		LocationListener, LocationStrategy {

	/*************************************************************************
	 * Members
	 ************************************************************************/
	/**
	 * The application context.
	 */
	private Context context = null;

	/**
	 * The object implementing the observer interface.
	 */
	private StrategyObserver observer = null;

	/**
	 * A reference to the FilterChain to be applied to the notifications.
	 */
	private FilterChain filterChain = null;

	/**
	 * The GooglePlayService client.
	 */
	private LocationClient client = null;

	/**
	 * A reference to the request parameters.
	 */
	private LocationRequest locationRequest = null;

	/*************************************************************************
	 * Public Methods
	 ************************************************************************/

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            the application context
	 */
	public GooglePlayStrategy(final Context context) {
		this.context = context;
		// The client is created once per instance and uses this object for both the connection and
		// failure callbacks. Connecting waits until start().
		this.client = new LocationClient(this.context, this, this);
	}

	/**
	 * Starts the Google Play Service location updates notifications.
	 * 
	 * @param options
	 *            the set of options related to the location updates
	 * @param observer
	 *            the observer
	 * @throws ProviderException
	 *             in case of any exception
	 */
	@Override
	public void start(final LocationOptions options,
		   final StrategyObserver observer, final FilterChain filterChain)
					throws ProviderException {
		// The observer and chain are stored before connecting, because locations arrive later
		// through onConnected and onLocationChanged, possibly after start has returned.
		this.observer = observer;
		this.filterChain = filterChain;
		LocationOptions locationOptions;

		if (options == null) {
			locationOptions = new LocationOptions(null);
		} else {
			locationOptions = options;
		}
		
		Log.d("LocationProvider", "GooglePlayService: client connecting");
		// connect() is asynchronous, and updates are only requested in onConnected. A failed
		// connection is only logged, so start() itself never reports it.
		this.client.connect();
	}

	/**
	 * Stops the Google Play Service location updates notifications.
	 * 
	 * @throws ProviderException
	 *             in case of any exception
	 */
	@Override
	public void stop() throws ProviderException {
		// Updates are removed first, while the client is still connected, and only then is it
		// disconnected.
		if (this.client.isConnected()) {
			this.client.removeLocationUpdates(this);
		}
		this.client.disconnect();
	}

	/**
	 * Returns the type of strategy.
	 * 
	 * @return the type of strategy
	 */
	@Override
	public Strategy getType() {
		return StrategyManager.Strategy.STRATEGY_GOOGLE_PLAY_SERVICE;
	}

	/**
	 * Called by Location Services if the attempt to connect fails.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Only logged. There is no retry and nothing is sent to the observer, which receives no
		// locations until start connects again.
		Log.e("LocationProvider", "GooglePlayService: onConnectionFailed");
	}
	
	/**
	 * Called by Location Services when the request to
	 * connect the client finishes successfully. Starts periodic updates.
	 */
	@Override
	public void onConnected(Bundle dataBundle) {
		Log.d("LocationProvider", "GooglePlayService: onConnected");
		
		// The request is fixed at balanced power, an interval of 50000 ms (50 s) and a fastest
		// interval of 10000 ms (10 s).
		this.locationRequest = LocationRequest.create();
		this.locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		this.locationRequest.setInterval(50000);
		this.locationRequest.setFastestInterval(10000);
		
		this.client.requestLocationUpdates(this.locationRequest, this);
	}

	/**
	 * Called by Location Services if the connection to the
	 * location client drops.
	 */
	@Override
	public void onDisconnected() {
		Log.w("LocationProvider", "GooglePlayService: onDisconnected");
	}

	/**
	 * This method is called when the location has changed.
	 * 
	 * @param location
	 *            provided location object
	 */
	@Override
	public void onLocationChanged(final Location location) {
		Log.d("LocationProvider", "GooglePlayService: new location from "
				+ location.getProvider());
		// Same rule as ObserverListener: a null chain lets everything through, and a rejected
		// location is dropped silently.
		if (this.filterChain != null) {
			if (this.filterChain.isRejected(location)) {
				// Location does not pass the filter
				return;
			}
		}

		// Notifies to the outer observer
		this.observer.onLocationUpdate(location);
	}
}
