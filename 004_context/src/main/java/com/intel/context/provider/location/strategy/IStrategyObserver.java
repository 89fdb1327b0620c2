package com.intel.context.provider.location.strategy;

import android.location.Location;

/**
 * An interface called every time {@link Location} changes in {@link IStrategy}
 * 
 * 
 */
public interface IStrategyObserver {
	/**
	 * Called when {@link Location} changes
	 * 
	 * @param location
	 *            The new location.
	 */
	public void onLocationUpdate(Location location);
}
