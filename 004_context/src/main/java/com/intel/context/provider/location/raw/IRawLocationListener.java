package com.intel.context.provider.location.raw;

import android.location.Location;

/**
 * Interface to be implemented to be notified that the location has changed.
 * <P>
 * It is a simple interface that contains methods called when there is a change
 * of location.
 * 
 */
public interface IRawLocationListener {

	/**
	 * method called when there is a change of location that is broadcast.
	 * 
	 * @param location
	 *            A {@link Location} that is broadcast.
	 */
	public void onLocationUpdate(Location location);
}
