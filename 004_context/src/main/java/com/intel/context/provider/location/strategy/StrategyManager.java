package com.intel.context.provider.location.strategy;

import android.content.Context;
import android.util.Log;

import com.intel.context.provider.location.common.CustomizationOptions;
import com.intel.context.provider.location.exception.StrategyException;
import com.intel.context.provider.location.filter.IFilterChain;

/**
 * Generic class to manage location strategies.
 * <P>
 * This class allows to start a {@link IStrategy}. Only one strategy is started
 * at a time. You can switch from one strategy to another calling the
 * startStrategy method.
 * 
 * 
 */
public class StrategyManager implements IStrategyManager {

	/**
	 * Main constructor.
	 * 
	 * @param context
	 *            The context of the app.
	 */
	public StrategyManager(Context context) {
		mContext = context;
	}

	/**
	 * Starts a strategy. If a strategy is already running it is automatically
	 * stopped before starting the new one.
	 * 
	 * @param strategy
	 *            The strategy to start.
	 * @param cust
	 *            The customization to use with the requested strategy.
	 * @param callback
	 *            The location update callback to use with the requested
	 *            strategy.
	 * @param filterChain
	 * @throws StrategyException
	 */
	@Override
	public final void startStrategy(Strategy strategy, CustomizationOptions cust, IStrategyObserver callback, IFilterChain filterChain)
			throws StrategyException {

		// Both checks throw unchecked exceptions before any running strategy is touched.
		if (strategy == null) {
			throw new IllegalArgumentException("Strategy must not be null");
		}
		if (filterChain == null) {
			throw new IllegalArgumentException("IFilterChain object must not be null");
		}

		// Asking again for the running strategy returns at once; the new options, callback and
		// filter chain are ignored.
		if (mIsRunningAStrategy && mStrategy != null && mStrategy.getName().equals(strategy)) {
			// this strategy is already runnint
			return;
		}

		// The old strategy is stopped before the new one is created, so two strategies never
		// deliver updates together.
		if (mIsRunningAStrategy) {
			stopStrategy();
		}

		mStrategyObserver = callback;
		// mStrategy is set before start. If start throws, the flag stays false, but stopStrategy
		// still stops it because it checks mStrategy rather than the flag.
		mStrategy = createStrategy(strategy);
		mStrategy.start(cust, callback, filterChain);
		mIsRunningAStrategy = true;
	}

	/**
	 * Stop the running strategy. If no strategy is running this method doesn't
	 * do anything.
	 */
	@Override
	public final void stopStrategy() {

		if (mStrategy == null) {
			return;
		}

		// Stop failures are only logged. The fields below are cleared regardless, so the manager
		// always ends idle.
		try {
			mStrategy.stop(mStrategyObserver);
		} catch (StrategyException se) {
			Log.e(LOG_TAG, "stopStrategy: ", se);
		}

		mStrategyObserver = null;
		mStrategy = null;
		mIsRunningAStrategy = false;
	}

	/**
	 * Call this method to create a strategy.
	 * 
	 * @param strategy
	 *            The {@link Strategy} to start.
	 */
	private IStrategy createStrategy(Strategy strategy) throws StrategyException {

		IStrategy strat = null;

		switch (strategy) {
			case STRATEGY_GPS:
				strat = new StrategyGPS(mContext);
				break;
			case STRATEGY_NETWORK:
				strat = new StrategyNetwork(mContext);
				break;
			case STRATEGY_NETWORK_OVER_GPS:
				strat = new StrategyNetworkOverGps(mContext);
				break;
			case STRATEGY_GOOGLE_PLAY_SERVICE:
				strat = new StrategyGooglePlayService(mContext);
				break;
			// Reached only by a constant with no case above.
			default:
				throw new StrategyException(strategy + " is not supported");
		}

		return strat;
	}

	/** Used for debugging */
	private static final String LOG_TAG = StrategyManager.class.getName();

	/** The context of the app. */
	private Context mContext = null;

	/** The {@link IStrategyObserver} called to give updates about device location. */
	private IStrategyObserver mStrategyObserver = null;

	/** The current running {@link IStrategy} */
	private IStrategy mStrategy = null;

	/** Defines if there is or not a running strategy. */
	private boolean mIsRunningAStrategy = false;
}
