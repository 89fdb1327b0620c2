package com.intel.context.item.appsinstalled;

/**
 * Status of an installed application.
 */
public enum ApplicationStatus {
    INSTALLED,
    UNINSTALLED,
    UPDATED
}
