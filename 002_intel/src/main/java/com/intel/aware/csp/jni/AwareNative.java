/*
 * Declares only static native methods, with no Java bodies; each call runs native code bound to
 * this class.
 */
package com.intel.aware.csp.jni;

import java.util.Map;

public class AwareNative {


	public static native int startWithRate(int sensorType, int samplingRate , String config, int msgId);
	public static native int stop(int publisher);
	public static native boolean isAvailable(int sensorType);


	public static native int mapFromFd(int fd, String key, Map mapped_ptr);
}
