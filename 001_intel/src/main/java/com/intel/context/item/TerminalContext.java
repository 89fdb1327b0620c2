package com.intel.context.item;

/**
 * This class represents information about the orientation of the device.
 * The possible values for the orientation are portrait or landscape, up or down.
 * The possible values for Face Sensor indicate whether the device is face Up or Down.
 */
public final class TerminalContext extends Item {
	/**
	 * Possible face detection values.
	 */
	public enum Face {
		/**
		 * Unknown face detection.
		 */
		FACE_UNKNOWN("FACE_UNKNOWN"),
		/**
		 * Facing up.
		 */
		FACE_UP("FACE_UP"),
		/**
		 * Facing down.
		 */
		FACE_DOWN("FACE_DOWN");
		
		/**
		 * Each constant holds its own name as the string, so getFace returns the same text as
		 * name(), for example "FACE_UP".
		 */
		private String face = null;
		
		Face(String face) {
			this.face = face;
		}
		/**
		 * Gets the face detected.
		 * @return the face detected
		 */
		public final String getFace() {
			return this.face;
		}
	}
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
	
	/**
	 * Face orientation.
	 */
	private Face face = null;
	/**
	 * Device orientation.
	 */
	private Orientation orientation = null;
	/**
	 * Gets the face orientation.
	 * @return the face orientation
	 */
	public final Face getFace() {
		// Face and orientation start null, not FACE_UNKNOWN or ORIENTATION_UNKNOWN, so null means
		// the setter has not run.
		return this.face;
	}
	/**
	 * Sets the face orientation.
	 * @param face orientation
	 */
	public final void setFace(Face face) {
		// Null is accepted and clears a value set earlier.
		this.face = face;
	}
	/**
	 * Get the device orientation.
	 * @return the orientation
	 */
	public final Orientation getOrientation() {
		return this.orientation;
	}
	/**
	 * Sets the device orientation.
	 * @param orientation of device
	 */
	public final void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}
	@Override
	public final String getContextType() {
		// The type identifier comes from ContextType.TERMINAL_CONTEXT.
		return ContextType.TERMINAL_CONTEXT.getIdentifier();
	}
}
