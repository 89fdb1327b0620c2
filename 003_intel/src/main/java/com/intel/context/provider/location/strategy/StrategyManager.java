package com.intel.context.provider.location.strategy;

import android.content.Context;
import android.util.Log;

import com.intel.context.provider.location.exception.ProviderException;
import com.intel.context.provider.location.filter.FilterChain;
import com.intel.context.provider.location.request.LocationOptions;

/**
 * This class is intended for managing the set of detection strategies.
 * <p>
 * It reports to the observer any received location update.
 * 
 * @see LocationStrategy
 */
public class StrategyManager {

	/*************************************************************************
	 * Types
	 ************************************************************************/

	/**
	 * Enumeration containing the set of supported strategies.
	 */
	public enum Strategy {
		/**
		 * A location strategy using GPS.
		 */
		STRATEGY_GPS,

		/**
		 * A location strategy using Network.
		 */
		STRATEGY_NETWORK,

		/**
		 * A location strategy using Network over GPS.
		 */
		STRATEGY_NETWORK_OVER_GPS,

		/**
		 * A location strategy based on Google Play Service.
		 */
		STRATEGY_GOOGLE_PLAY_SERVICE
	}

	/*************************************************************************
	 * Members
	 ************************************************************************/

	/**
	 * The application context.
	 */
	private Context context = null;

	/**
	 * A reference to the observer that listens to the strategy.
	 */
	private StrategyObserver observer = null;

	/**
	 * The current strategy in use.
	 */
	private LocationStrategy strategy = null;

	/**
	 * Indicates whether the manager is started.
	 */
	private boolean started = false;

	/*************************************************************************
	 * Public Methods
	 ************************************************************************/

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            the application context
	 */
	public StrategyManager(final Context context) {
		this.context = context;
	}

	/**
	 * Starts a single location strategy for receiving location updates
	 * notifications.
	 * 
	 * @param type
	 *            the type of the strategy to start
	 * @param options
	 *            the options related to the location updates
	 * @param observer
	 *            the observer that will receive location updates notifications
	 * @param filterChain
	 *            the set of filters to be applied to the notifications
	 * @throws ProviderException
	 *             in case of any exception
	 */
	public void start(final Strategy type, final LocationOptions options, 
			final StrategyObserver observer, final FilterChain filterChain) throws ProviderException {
		if (type == null) {
			throw new IllegalArgumentException("Strategy must not be null");
		}
		if (filterChain == null) {
			throw new IllegalArgumentException("IFilterChain object must not be null");
		}

		// Asking for the strategy already running does nothing. The new options, observer and
		// filter chain are ignored, so changing them needs stop() first.
		if (this.started && (this.strategy != null) && this.strategy.getType().equals(type)) {
			// Strategy does not need to be changed
			return;
		}
		
		// The old strategy is stopped before the new one is created, so two strategies never
		// deliver updates at the same time.
		if (this.started) {
			this.stop();
		}
		
		this.observer = observer;
		switch (type) {
		case STRATEGY_GPS:
			this.strategy = new GpsStrategy(this.context);
			break;
		case STRATEGY_NETWORK:
			this.strategy = new NetworkStrategy(this.context);
			break;
		case STRATEGY_NETWORK_OVER_GPS:
			this.strategy = new NetworkOverGpsStrategy(this.context);
			break;
		case STRATEGY_GOOGLE_PLAY_SERVICE:
			this.strategy = new GooglePlayStrategy(this.context);
			break;
		// Not reached with the current enum values. It catches a constant added to Strategy
		// without a case here.
		default:
			throw new ProviderException(type + " is not supported");
		}

		// started becomes true only when the strategy's start returns normally.
		this.strategy.start(options, observer, filterChain);
		this.started = true;
	}

	/**
	 * Stops the current location strategy, if any.
	 * 
	 * @throws ProviderException
	 *             in case of any exception
	 */
	public void stop() throws ProviderException {
		if (this.strategy == null) {
			return;
		}

		// A failing stop is logged and not rethrown, so the fields below are always reset and a
		// following start can proceed.
		try {
			this.strategy.stop();
		} catch (ProviderException ace) {
			Log.e("LocationProvider", "Manager::stopStrategy: ", ace);
		}

		this.observer = null;
		this.strategy = null;
		this.started = false;
	}
}
