package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.flick.FlickType;

/**
 * This class represents the gesture called flick and contains the necessary
 * items which describe its identifier.
 * 
 */
public class FlickItem extends Item {

	/**
	 * This field describes the gesture type based on the direction of the
	 * movement.
	 */
	@SerializedName(value = "directionFlick")
	private FlickType mDirectionFlick;

	/**
	 * This field describes the gesture type based on the rotation of the
	 * terminal.
	 */
	@SerializedName(value = "orientationFlick")
	private FlickType mOrientationFlick;

	/**
	 * Public constructor of flick type. Then the user constructs an object of
	 * type flick, having to pass as parameter the gesture type.
	 * 
	 * @param directionFlick
	 *            Parameter which define the idientifier, it is based on the
	 *            direction of movement when the user did the flick gesture.
	 * @param orientationFlick
	 *            Parameter which define the idientifier, it is based on the rotation'terminal
	 *            movement when the user did the flick gesture.
	 */
	public FlickItem(FlickType directionFlick, FlickType orientationFlick) {
        // Both identifiers are stored as given, with no null check, so either getter may return
        // null. The serialized keys are directionFlick and orientationFlick.
        mDirectionFlick = directionFlick;
        mOrientationFlick = orientationFlick;
	}

	/**
	 * This method returns the identifier of gesture direction gesture.
	 * 
	 * @return The direction identifier of this flick.
	 */
	public FlickType getDirectionFlick() {
        return mDirectionFlick;
	}

	/**
	 * This method returns the identifier of gesture orientation gesture.
	 * 
	 * @return The orientation identifier of this flick.
	 */
	public FlickType getOrientationFlick() {
        return mOrientationFlick;
	}

	/**
	 * {@inheritDoc} override
	 */
	@Override
	public String getContextType() {
		// Every flick item reports the same context type, whatever its direction or orientation
		// values are.
		return ContextType.GESTURE_FLICK.getIdentifier();
	}
}
