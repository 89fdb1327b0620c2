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
 * Class to manage the "GPS" strategy.
 * <P>
 * This strategy use the "gps" {@link LocationProvider} to retrieve new
 * {@link Location}they are available and returned to the app.
 * 
 * 
 */
public class StrategyGPS implements IStrategy {

	/**
	 * Main constructor.
	 * 
	 * @param context
	 *            The context of the app.
	 */
	public StrategyGPS(Context context) {
		mContext = context;
	}

	/**
	 * Starts the GPS strategy.
	 * 
	 * @param cust
	 *            A {@link CustomizationOptions} object describing the customization parameters to apply to the "gps" LocationProvider
	 * @param locationUpdateObserver
	 *            The {@link IStrategyObserver} instance associated to the {@link IStrategy} that notifies every time the {@link Location} changes
	 * @param filterChain
	 * @throws StrategyException
	 */
	@Override
	public void start(CustomizationOptions cust, IStrategyObserver locationUpdateObserver, IFilterChain filterChain) throws StrategyException {

		// Looked up again in stop rather than kept, so both calls depend only on mContext.
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

		// A new listener is built on every start. stop removes only this instance, so it must be
		// called on the same object that was started.
		mLocationObserver = new LocationObserver(locationUpdateObserver, filterChain);

		// Null options fall back to the defaults of CustomizationOptions(null).
		if (cust == null) {
			cust = new CustomizationOptions(null);
		}

		// SecurityException comes without location permission, and IllegalArgumentException comes
		// for a bad provider or listener. Other runtime errors, such as a calling thread without a
		// Looper, fall to the last catch. The subclasses must be caught before RuntimeException or
		// this does not compile. Every case is rethrown as StrategyException.
		try {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, cust.getMinTime(), cust.getMinDistance(),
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
	 * Stops the GPS strategy.
	 * 
	 * See {@link IStrategy#stop(IStrategyObserver)}
	 * 
	 * @throws StrategyException
	 */
	@Override
	public void stop(IStrategyObserver locationUpdateObserver) throws StrategyException {

		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

		try {
			// Only IllegalArgumentException is converted; StrategyManager logs it and clears its
			// state anyway.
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
		return IStrategyManager.Strategy.STRATEGY_GPS;
	}

	/** Used for debugging */
	private static final String LOG_TAG = StrategyGPS.class.getName();

	/** The context of the app. */
	private Context mContext = null;

	/** The underlying {@link LocationListener observer} used by the {@link LocationManager} to push updates. */
	private LocationListener mLocationObserver = null;
}
