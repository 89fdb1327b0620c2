package com.intel.context.provider.location.strategy;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import com.intel.context.provider.location.exception.ProviderException;
import com.intel.context.provider.location.filter.FilterChain;
import com.intel.context.provider.location.request.LocationOptions;
import com.intel.context.provider.location.request.ObserverListener;
import com.intel.context.provider.location.strategy.StrategyManager.Strategy;

/**
 * This class is intended for managing the {@link LocationManager} based on GPS.
 */
public final class GpsStrategy implements LocationStrategy {

	/*************************************************************************
	 * Members
	 ************************************************************************/

	/**
	 * The application context.
	 */
	private Context context = null;

	/**
	 * The {@link LocationManager} listener.
	 */
	private LocationListener listener = null;

	/*************************************************************************
	 * Public Methods
	 ************************************************************************/

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            the application context
	 */
	public GpsStrategy(final Context context) {
		this.context = context;
	}

	/**
	 * Starts the GPS location updates notifications.
	 * 
	 * @param options
	 *            the set of options related to the location updates
	 * @param observer
	 *            the observer
	 * @throws ProviderException
	 *             in case of any exception
	 */
	@Override
	public void start(final LocationOptions options, final StrategyObserver observer, final FilterChain filterChain) throws ProviderException {
		LocationManager manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);

		// stop() removes only the listener held in this field, so each start needs a matching
		// stop.
		this.listener = new ObserverListener(observer, filterChain);
		LocationOptions locationOptions;

		// Null options become an empty LocationOptions, which gives minTime 0 and minDistance 0.
		if (options == null) {
			locationOptions = new LocationOptions(null);
		} else {
			locationOptions = options;
		}

		// Every runtime failure is logged and rethrown as the checked ProviderException, so
		// callers handle a single type. This includes a missing location permission, which raises
		// SecurityException.
		try {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, locationOptions.getMinTime(),
					locationOptions.getMinDistance(), this.listener);
		} catch (SecurityException se) {
			Log.e("LocationProvider", "GPS: start: ", se);
			throw new ProviderException(se.getMessage());
		} catch (IllegalArgumentException iae) {
			Log.e("LocationProvider", "GPS: start: ", iae);
			throw new ProviderException(iae.getMessage());
		} catch (RuntimeException re) {
			Log.e("LocationProvider", "GPS: start: ", re);
			throw new ProviderException(re.getMessage());
		}
	}

	/**
	 * Stops the GPS location updates notifications.
	 * 
	 * @throws ProviderException
	 *             in case of any exception
	 */
	@Override
	public void stop() throws ProviderException {
		// If start never ran, the listener is null and removeUpdates raises
		// IllegalArgumentException. That is rethrown here, and StrategyManager logs and swallows
		// it.
		LocationManager manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		try {
			manager.removeUpdates(this.listener);
		} catch (IllegalArgumentException iae) {
			Log.e("LocationProvider", "GPS: stop: ", iae);
			throw new ProviderException(iae.getMessage());
		}
	}

	/**
	 * Returns the type of strategy.
	 * 
	 * @return the type of strategy
	 */
	@Override
	public Strategy getType() {
		return StrategyManager.Strategy.STRATEGY_GPS;
	}
}
