/*
 * Declares the native DTW gesture calls: setup, cleanup, and processing of 16-bit samples.
 */
package com.intel.aware.csp.datalooper;

public class DTWGestureJni{
    public native int dtwInit();
    public native int dtwClean();
    public native DTWGSData dtwProcess(short[] r_buff, int size);
}
