/*
 * Declares only static native methods; each one takes or returns an int array.
 */
package com.intel.aware.csp.jni;

public class AwareNativeHelper {

    public static native int[] pipe();
    public static native int[] poll(int[] pfd);
    public static native void close(int[] fds);
}
