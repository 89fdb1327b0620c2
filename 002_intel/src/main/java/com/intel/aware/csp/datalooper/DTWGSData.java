package com.intel.aware.csp.datalooper;

/**
 * Result of DTWGestureJni.dtwProcess, filled by the native side.
 */
public class DTWGSData {
    /**
     * Template bytes; the first size bytes are valid once enroll_cnt reaches 3.
     */
    public byte[] buf;
    public int size;
    /**
     * Number of enrollment samples taken so far.
     */
    public int enroll_cnt;
    /**
     * 0 = processed, 1 = too little force, 2 = unlike gesture.
     */
    public int enroll_flag;
}
