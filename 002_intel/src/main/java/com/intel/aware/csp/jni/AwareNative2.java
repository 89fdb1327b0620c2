/*
 * Declares only static native methods, with no Java logic; providers are named by strings, and
 * stop and init take an int handle.
 */
package com.intel.aware.csp.jni;

public class AwareNative2 {

    public static native int start(int id , String provider, String config, int sampling,int queue_size, int queue_id  );
    public static native int stop(int handle );
    public static native int init(int handle, String provider );
    public static native boolean isAvailable(String provider);


    public static native String mapFdJson(int fd, String key);
}
