package com.intel.context.item;

import android.location.Location;

/**
 * Class that represents current location.
 */
public final class LocationCurrent extends Item {
	/**
	 * Information about the current device's location.
	 */
	private Location location = null;
	/**
	 * Accuracy of the location data.
	 */
	private double accuracy = -1;
	/**
	 * Gets the current location.
	 * @return the current location
	 */
	public final Location getLocation() {
		return location;
	}
	/**
	 * Sets the current location.
	 * @param location the current location
	 */
	public final void setLocation(Location location) {
		this.location = location;
	}
	/**
	 * Gets the accuracy of the current location.
	 * @return the accuracy
	 */
	public final double getAccuracy() {
		return accuracy;
	}
	/**
	 * Sets the accuracy of the current location.
	 * @param accuracy the accuracy
	 */
	public final void setAccuracy(double accuracy) {
		// There is no range check, so any value is stored as given, including the starting -1.
		this.accuracy = accuracy;
	}
	
	@Override
	public final String getContextType() {
		// This type is distinct from the LOCATION_VISITS type that LocationVisit reports.
		return ContextType.LOCATION.getIdentifier();
	}
}
