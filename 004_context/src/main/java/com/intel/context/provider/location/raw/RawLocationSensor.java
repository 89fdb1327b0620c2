package com.intel.context.provider.location.raw;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.intel.context.provider.location.common.CustomizationOptions;
import com.intel.context.provider.location.exception.StrategyException;
import com.intel.context.provider.location.filter.IFilterChain;
import com.intel.context.provider.location.strategy.IStrategyManager;
import com.intel.context.provider.location.strategy.IStrategyObserver;
import com.intel.context.provider.location.strategy.StrategyManager;

/**
 * A {@link RawLocationSensor} to communicate with the location system.
 * <P>
 * 
 * This class gives access to the device location. It will indicate location
 * changes to {@link IRawLocationListener} by applying the
 * {@link IStrategyManager.Strategy} and {@link CustomizationOptions} given in
 * the start method.
 * 
 * 
 */
public class RawLocationSensor implements IStrategyObserver {

	/**
	 * Main constructor.
	 * 
	 * @param context
	 *            The context of the app.
	 */
	public RawLocationSensor(Context context) {
		// Each sensor owns its own StrategyManager, so at most one strategy runs per sensor.
		mContext = context;
		mStrategyManager = new StrategyManager(mContext);
	}

	/**
	 * method called when there is a change of location that is broadcast.
	 * 
	 * @param location
	 *            A {@link Location} that is broadcast.
	 */
	@Override
	public void onLocationUpdate(Location location) {
		// Null locations are dropped here and never reach the listener.
		if (location == null) {
			return;
		}
		mObserver.onLocationUpdate(location);
	}

	/**
	 * Call this method after a {@link RawLocationSensor#stop()} to restart
	 * updates of the location of the device.
	 * 
	 * @param strategy
	 *            The {@link IStrategyManager.Strategy} to use to get the location.
	 * @param options
	 *            The {@link CustomizationOptions} to use with the requested
	 *            strategy.
	 * @param observer
	 *            The {@link IRawLocationListener} to receive updates about the
	 *            location of the device.
	 * @param filterChain
	 */
	public void start(IStrategyManager.Strategy strategy, CustomizationOptions options, IRawLocationListener observer, IFilterChain filterChain) {

		// Checked before any strategy starts. A null strategy or filter chain is rejected by
		// StrategyManager with IllegalArgumentException, which is not caught below and reaches the
		// caller.
		if (observer == null) {
			Log.e(LOG_TAG, "start: IRawLocationListener object must not be null");
			throw new IllegalArgumentException("IRawLocationListener object must not be null");
		}

		// A StrategyException is logged and not rethrown, so start returns normally and the
		// listener is still recorded.
		try {
			mStrategyManager.startStrategy(strategy, options, this, filterChain);
		} catch (StrategyException se) {
			Log.e(LOG_TAG, se.getMessage());
		}
		mObserver = observer;
	}

	/**
	 * Call this method to stop updates about the location of the device.
	 */
	public void stop() {

		// stopStrategy logs its own failures and always leaves the manager idle.
		mStrategyManager.stopStrategy();

		mObserver = null;
	}

	/** Used for log LOGging. */
	public static final String LOG_TAG = "com.intel.context.provider.location.raw.RawLocationSensor";

	/** The context of the app. */
	private Context mContext = null;

	/** The observer to call when there is a change of location. */
	private IRawLocationListener mObserver = null;

	/** The {@link StrategyManager} that manage the running strategy. */
	private StrategyManager mStrategyManager = null;
}
