package com.intel.context.item.terminalcontext;

/**
 * Possible orientation detections.
 */
public enum Orientation {
	/**
	 * Unknown orientation.
	 */
	ORIENTATION_UNKNOWN("ORIENTATION_UNKNOWN"),
	/**
	 * Facing portrait up.
	 */
	PORTRAIT_UP("PORTRAIT_UP"),
	/**
	 * Facing landscape up.
	 */
	LANDSCAPE_UP("LANDSCAPE_UP"),		
	/**
	 * Facing portrait down.
	 */
	PORTRAIT_DOWN("PORTRAIT_DOWN"),
	/**
	 * Facing landscape down.
	 */
	LANDSCAPE_DOWN("LANDSCAPE_DOWN");
	
	/**
	 * This works as in Face: each constant's string equals its name(), for example
	 * "PORTRAIT_UP".
	 */
	private String orientation = null;
	
	Orientation(String orientation) {
		this.orientation = orientation;
		
	}
	/**
	 * Gets the orientation detected.
	 * @return the orientation detected
	 */
	public final String getOrientation() {
		return this.orientation;
	}
}
