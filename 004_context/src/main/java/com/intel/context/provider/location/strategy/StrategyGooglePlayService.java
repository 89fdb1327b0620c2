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
import com.intel.context.provider.location.common.CustomizationOptions;
import com.intel.context.provider.location.exception.StrategyException;
import com.intel.context.provider.location.filter.IFilterChain;

/**
 * Class to manage the "GooglePlayService" strategy.
 * <P>
 * This strategy use the {@link LocationClient} the Google Play
 * Services library exposes to retrieve regular updates of the {@link Location}
 * of the device. Then the {@link Location}s are available and returned to the
 * app.
 */
public class StrategyGooglePlayService implements IStrategy,
	GooglePlayServicesClient.ConnectionCallbacks, 
	GooglePlayServicesClient.OnConnectionFailedListener,
	LocationListener  {

	/**
	 * Main constructor.
	 * 
	 * @param context
	 *            The context of the app.
	 */
	public StrategyGooglePlayService(Context context) {
		mContext = context;
		// This object receives the connection, failure and location callbacks. The client is
		// created once and reused on each connect.
		mLocationClient = new LocationClient(mContext, this, this);
	}

	/**
	 * Starts the GooglePlayService strategy.
	 * 
	 * @param cust
	 *            A {@link CustomizationOptions} object describing the
	 *            customization parameters to apply to the "fused" provider
	 * @param locationUpdateObserver
	 *            The {@link IStrategyObserver} instance associated to the
	 *            {@link IStrategy} that notifies every time the {@link Location}
	 *            changes
	 * @param filterChain
	 * @throws StrategyException
	 */
	@Override
	public final void start(CustomizationOptions cust, IStrategyObserver locationUpdateObserver, IFilterChain filterChain) throws StrategyException {
		Log.d(LOG_TAG, "start!");
		
		// Stored before connect, because onLocationChanged reads both fields.
		mObserver = locationUpdateObserver;
		mFilterChain = filterChain;
		
		// setup options
		if (cust == null) {
			cust = new CustomizationOptions(null);
		}
		
		// start google play services client
		Log.d(LOG_TAG, "client connecting");
		// connect returns at once, and updates are only requested in onConnected. So start
		// succeeds even when the connection later fails.
		mLocationClient.connect();
	}

	/**
	 * Stops the GooglePlayService strategy.
	 * 
	 * See {@link IStrategy#stop(IStrategyObserver)}
	 * 
	 * @throws StrategyException
	 */
	@Override
	public final void stop(IStrategyObserver locationUpdateObserver) throws StrategyException {
		Log.d(LOG_TAG, "stop!");
		// Updates are removed while the client is still connected; only then is it disconnected.
		if (mLocationClient.isConnected()) {
			mLocationClient.removeLocationUpdates(this);
		}
		mLocationClient.disconnect();
	}

	/**
	 * Get the {@link IStrategyManager.Strategy} name.
	 * 
	 * See {@link IStrategy#getName()}
	 */
	@Override
	public final IStrategyManager.Strategy getName() {
		return IStrategyManager.Strategy.STRATEGY_GOOGLE_PLAY_SERVICE;
	}
	
	/*
	 * GooglePlayServicesClient.OnConnectionFailedListener
	 */
	public final void onConnectionFailed(ConnectionResult cr) {
		// Only logged. No updates will arrive, and no StrategyException reaches StrategyManager.
		Log.e(LOG_TAG, "onConnectionFailed");
	}
	
	/**
	 * Called when the client is connected.
	 */
	public final void onConnected(Bundle connectionHint) {
		Log.d(LOG_TAG, "onConnected");
		
		// A new request is built on each connection, and CustomizationOptions play no part in it.
		mLocationRequest = LocationRequest.create();
		
		// Request balanced power accuracy
		mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		// Updates are asked for every 50 s (50000 ms). They may arrive as often as every 10 s
		// (10000 ms) when other requests already produce them.
		mLocationRequest.setInterval(UPDATE_INTERVAL);
		mLocationRequest.setFastestInterval(MIN_SUPPORTED_INTERVAL);
		
		// Start requesting inputs
		mLocationClient.requestLocationUpdates(mLocationRequest, this);
		
	}
	
	/**
	 * Called when location client is disconnected.
	 */
	public void onDisconnected() {
		Log.w(LOG_TAG, "onDisconnected");
	}

	/**
	 * Handler called on LocationChanged
	 * @param location
	 */
	public void onLocationChanged(Location location) {
		Log.d(LOG_TAG, "new location from " + location.getProvider());
		
		// first filter locations through the IFilterChain object
		if (mFilterChain == null || !mFilterChain.applyFilter(location)) {
			// Reached only when there is no chain or applyFilter returned false; a true result
			// drops the location.
			mObserver.onLocationUpdate(location);
		}
	}

	private static final String LOG_TAG = StrategyGooglePlayService.class.getName();
	private static final long UPDATE_INTERVAL = 50000; 		// (in ms)
	private static final long MIN_SUPPORTED_INTERVAL = 10000;	// (in ms)

	/** The context of the app. */
	private Context mContext = null;
	
	/** The observer for location updates */
	private IStrategyObserver mObserver = null;
	
	/** The filter chain through onLocationUpdate goes */
	private IFilterChain mFilterChain = null;
	
	/** GooglePlayService {@link LocationClient} associated to the {@link StrategyGooglePlayService} */
	private LocationClient mLocationClient = null;
	
	/** GooglePlayService {@link LocationRequest} associated to the {@link StrategyGooglePlayService} */
	private LocationRequest mLocationRequest = null;

}
