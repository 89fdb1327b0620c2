package com.intel.context;

/**
 * {@link Enum} class for information type filters.
 * <p/>
 * This is an enumerator that stores all the context types available at the
 * Context Sensing solution.
 */
public enum Type {

	/**
	 * Indicates that we want to detect the location of the device
	 */
	LOCATION("urn:x-intel:context:type:location:current", com.intel.core.context.Context.Types.CURRENT_LOCATION),

	/**
	 * Indicates that we want to sense the incoming and outgoing calls of the
	 * device.
	 */
	CALL("urn:x-intel:context:type:device:telephony:call", null),

	/**
	 * Indicates that we want to detect the current status of the device and
	 * applications running on it.
	 * 
	 */
	APPS("urn:x-intel:context:type:device:applications", null),

	/**
	 * Indicates that we want to detect the battery status values of the device.
	 */
	BATTERY("urn:x-intel:context:type:device:battery", null),

	/**
	 * Indicates that we want to detect the current status of the music
	 * application and the detailed information about the track being played.
	 */
	MUSIC("urn:x-intel:context:type:media:audio", com.intel.core.context.Context.Types.PRIVATE),

	/**
	 * Indicates that we want to detect the changes of the user contacts of the
	 * device.
	 */
	CONTACTS("urn:x-intel:context:type:device:telephony:contacts", null),

	/**
	 * Indicates that we want to detect changes in the user calendar events.
	 */
	CALENDAR("urn:x-intel:context:type:device:calendar", null),

	/**
	 * The status of the network is provided by this info which refers to the
	 * current state of the wireless and cellular data connectivity.
	 */
	NETWORK("urn:x-intel:context:type:device:network", null),

	/**
	 * Indicates that we want to know which apps are installed in the device.
	 */
	INSTALLED_APPS("urn:x-intel:context:type:device:installedapplications", null),

	/**
	 * MESSAGE, DEVICE_INFORMATION and ACTIVITY_RECOGNITION carry no situation type, so
	 * toSituationType returns null for them.
	 */
	MESSAGE("urn:x-intel:context:type:device:telephony:message", null),

	DEVICE_INFORMATION("urn:x-intel:context:type:device:information", null),

	ACTIVITY_RECOGNITION("urn:x-intel:context:type:device:activity:recognition", null);

	private String mUrn;
	private com.intel.core.context.Context.Types mSituationType;

	/**
	 * Type constructor
	 * 
	 * @param urn
	 *            unique uniform resource name
	 * @param situationType
	 *            associated situation type, may be null
	 */
	Type(String urn, com.intel.core.context.Context.Types situationType) {
		mUrn = urn;
		mSituationType = situationType;
	}

	/**
	 * Returns the URN, not the constant name, so Type.valueOf(type.toString()) does not
	 * round-trip. Use name() for the constant.
	 */
	@Override
	public String toString() {
		return mUrn;
	}

	/**
	 * Only LOCATION and MUSIC return a non-null value. Callers must handle null for every other
	 * type.
	 */
	public com.intel.core.context.Context.Types toSituationType() {
		return mSituationType;
	}
}
