package com.intel.context.provider2;

/**
 * The networks over which items may be pushed to the cloud; DISABLED pushes nothing.
 */
public enum ConnectivityStrategy {
    DISABLED,
    WIFI,
    MOBILE,
    ALL
}
