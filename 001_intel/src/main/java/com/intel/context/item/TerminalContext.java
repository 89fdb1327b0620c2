package com.intel.context.item;

import com.intel.context.item.terminalcontext.Face;
import com.intel.context.item.terminalcontext.Orientation;

/**
 * This class represents information about the orientation of the device.
 * The possible values for the orientation are portrait or landscape, up or down.
 * The possible values for Face Sensor indicate whether the device is face Up or Down.
 */
public final class TerminalContext extends Item {
	/**
	 * Face orientation.
	 */
	private Face face = null;
	/**
	 * Device orientation.
	 */
	private Orientation orientation = null;

	public TerminalContext() {
	}

	/**
	 * @param face face orientation
	 * @param orientation device orientation
	 */
	public TerminalContext(Face face, Orientation orientation) {
		this.face = face;
		this.orientation = orientation;
	}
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
