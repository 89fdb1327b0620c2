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
 * This class is intended for managing the {@link LocationManager} based on
 * network.
 * <p>
 * This class can be considered a wrapper that handles the location updates
 * notifications provided by the {@link LocationManager}, delegating them to the
 * observer.
 */
public final class NetworkStrategy implements LocationStrategy {

	/*************************************************************************
	 * Members
	 ************************************************************************/

	/**
	 * The application context.
	 */
	private Context context = null;

	/**
	 * The LocationManager listener.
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
	public NetworkStrategy(final Context context) {
		this.context = context;
	}

	/**
	 * Starts the Network location updates notifications.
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

		// A new listener is created on every start, and stop() removes only this one, so starts
		// and stops must be paired.
		this.listener = new ObserverListener(observer, filterChain);
		LocationOptions locationOptions;

		// Without options, updates are requested with minTime 0 and minDistance 0.
		if (options == null) {
			locationOptions = new LocationOptions(null);
		} else {
			locationOptions = options;
		}

		// IllegalArgumentException covers a device that has no network provider, and
		// SecurityException covers a missing permission. Both, like any other runtime failure,
		// reach the caller as ProviderException.
		try {
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, locationOptions.getMinTime(),
					locationOptions.getMinDistance(), this.listener);
		} catch (SecurityException se) {
			Log.e("LocationProvider", "Network: start: ", se);
			throw new ProviderException(se.getMessage());
		} catch (IllegalArgumentException iae) {
			Log.e("LocationProvider", "Network: start: ", iae);
			throw new ProviderException(iae.getMessage());
		} catch (RuntimeException re) {
			Log.e("LocationProvider", "Network: start: ", re);
			throw new ProviderException(re.getMessage());
		}
	}

	/**
	 * Stops the Network location updates notifications.
	 * 
	 * @throws ProviderException
	 *             in case of any exception
	 */
	@Override
	public void stop() throws ProviderException {
		// Calling stop before start leaves the listener null. The IllegalArgumentException raised
		// for that is converted to ProviderException.
		LocationManager manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		try {
			manager.removeUpdates(this.listener);
		} catch (IllegalArgumentException iae) {
			Log.e("LocationProvider", "Network: stop: ", iae);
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
		return StrategyManager.Strategy.STRATEGY_NETWORK;
	}
}
