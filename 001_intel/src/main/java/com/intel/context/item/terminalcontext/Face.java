package com.intel.context.item.terminalcontext;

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
