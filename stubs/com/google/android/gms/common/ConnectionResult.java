/*
 * Stand-in for Google Play services' ConnectionResult (old LocationClient API, no longer served).
 * Written from the project's callers: the result codes of a Play services check.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
