package com.intel.context.item.runningapplication;

/**
 * Represents an application running in the device
 */
public final class RunningApplicationInfo {

    /**
     * Application name
     */
    private String applicationName = null;

    /**
     * Class name of the running activity
     */
    private String className = null;

    /**
     * Package name
     */
    private String packageName = null;

    /**
     * @param applicationName
     *            application name
     * @param className
     *            class name of the running activity
     * @param packageName
     *            package name
     */
    public RunningApplicationInfo(String applicationName, String className, String packageName) {
        this.applicationName = applicationName;
        this.className = className;
        this.packageName = packageName;
    }

    public final String getApplicationName() {
        return this.applicationName;
    }

    public final String getClassName() {
        return this.className;
    }

    public final String getPackageName() {
        return this.packageName;
    }
}
