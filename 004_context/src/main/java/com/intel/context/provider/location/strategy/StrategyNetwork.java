package com.intel.context.provider.location.strategy;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import com.intel.context.provider.location.common.CustomizationOptions;
import com.intel.context.provider.location.common.LocationObserver;
import com.intel.context.provider.location.exception.StrategyException;
import com.intel.context.provider.location.filter.IFilterChain;

/**
 * Class to manage the "Network" strategy.
 * <P>
 * This strategy use the "network" {@link LocationProvider} to retrieve new
 * {@link Location}they are available and returned to the app.
 * 
 * 
 */
public class StrategyNetwork implements IStrategy {

	/**
	 * Main constructor.
	 * 
	 * @param context
	 *            The context of the app.
	 */
	public StrategyNetwork(Context context) {
		mContext = context;
	}

	/**
	 * Starts the Network position strategy.
	 * 
	 * @param cust
	 *            A {@link CustomizationOptions} object describing the
	 *            customization parameters to apply to the "network"
	 *            LocationProvider
	 * @param locationUpdateObserver
	 *            The {@link IStrategyObserver} instance associated to the
	 *            {@link IStrategy} that notifies every time the {@link Location}
	 *            changes
	 * @param filterChain
	 * @throws StrategyException
	 */
	@Override
	public void start(CustomizationOptions cust, IStrategyObserver locationUpdateObserver, IFilterChain filterChain) throws StrategyException {

		// Same lookup as in stop; no LocationManager reference is held between calls.
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

		// Replaced on every start, so stop can only unregister the listener built by the latest
		// start on this instance.
		mLocationObserver = new LocationObserver(locationUpdateObserver, filterChain);

		// With no options, the minimum time and distance come from CustomizationOptions(null).
		if (cust == null) {
			cust = new CustomizationOptions(null);
		}
		// Permission errors arrive as SecurityException, and an unknown provider or null listener
		// as IllegalArgumentException. Any other RuntimeException, for example from a calling
		// thread with no Looper, is caught last. Java requires the narrower catches first. All
		// become StrategyException for StrategyManager.
		try {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, cust.getMinTime(), cust.getMinDistance(),
					mLocationObserver);
		} catch (SecurityException se) {
			Log.e(LOG_TAG, "start: ", se);
			throw new StrategyException(se.getMessage());
		} catch (IllegalArgumentException iae) {
			Log.e(LOG_TAG, "start: ", iae);
			throw new StrategyException(iae.getMessage());
		} catch (RuntimeException re){
			Log.e(LOG_TAG, "start: ", re);
			throw new StrategyException(re.getMessage());
		}
	}

	/**
	 * Stops the Network strategy.
	 * 
	 * See {@link IStrategy#stop(IStrategyObserver)}
	 * 
	 * @throws StrategyException
	 */
	@Override
	public void stop(IStrategyObserver locationUpdateObserver) throws StrategyException {

		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

		try {
			// A failure here becomes StrategyException, which StrategyManager only logs.
			locationManager.removeUpdates(mLocationObserver);
		} catch (IllegalArgumentException iae) {
			Log.e(LOG_TAG, "stop: ", iae);
			throw new StrategyException(iae.getMessage());
		}
	}

	/**
	 * Get the {@link IStrategyManager.Strategy} name.
	 * 
	 * See {@link IStrategy#getName()}
	 */
	@Override
	public IStrategyManager.Strategy getName() {
		return IStrategyManager.Strategy.STRATEGY_NETWORK;
	}

	/** Used for debugging */
	private static final String LOG_TAG = StrategyNetwork.class.getName();

	/** The context of the app. */
	private Context mContext = null;

	/**
	 * The underlying {@link LocationListener observer} used by the
	 * {@link LocationManager} to push updates.
	 */
	private LocationListener mLocationObserver = null;
}
