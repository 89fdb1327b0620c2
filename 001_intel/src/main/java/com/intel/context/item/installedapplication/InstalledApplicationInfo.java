package com.intel.context.item.installedapplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents information of an installed applications
 */
public class InstalledApplicationInfo {

    /**
     * Application name
     */
    private String appName = null;

    /**
     * Package name
     */
    private String packageName = null;

    /**
     * Application version
     */
    private String version = null;

    /**
     * Date of installation
     */
    private String installationDate = null;

    /**
     * Date of update
     */
    private String updateDate = null;

    /**
     * Permissions granted to application
     */
    private List<String> permissions = null;

    /**
     * Free text. The constructor and setter accept any string, including null; the constants below
     * name the values used for it.
     */
    private String status = null;

    public static final String APPLICATION_INSTALLED = "INSTALLED";

    public static final String APPLICATION_UNINSTALLED = "UNINSTALLED";

    public static final String APPLICATION_UPDATED = "UPDATED";

    /**
     * @param appName
     *            application name
     * @param packageName
     *            package name
     * @param version
     *            application version
     * @param installationDate
     *            date of installation
     * @param updateDate
     *            date of update
     * @param permissions
     *            permissions granted to application
     * @param status
     *            application status (installed, uninstalled,...)
     */
    public InstalledApplicationInfo(String appName, String packageName, String version,
            String installationDate, String updateDate, String permissions, String status) {
        this.appName = appName;
        this.packageName = packageName;
        this.version = version;
        this.installationDate = installationDate;
        this.updateDate = updateDate;
        // The permissions string is comma-separated. Each piece is trimmed and kept in order,
        // duplicates included: "a, b ,c" gives [a, b, c]. A null string gives an empty list.
        this.permissions = new ArrayList<String>();
        if (permissions != null) {
            // split drops trailing empty pieces but keeps inner ones, so "a,,b," gives [a, "", b],
            // and an empty string gives a single empty entry.
            String[] perm = permissions.split(",");
            for (int i = 0; i < perm.length; i++) {
                this.permissions.add(perm[i].trim());
            }
        }
        this.status = status;
    }

    /**
     * Gets the application name
     * 
     * @return application name
     */
    public final String getAppName() {
        return this.appName;
    }

    /**
     * Sets the application name
     * 
     * @param appName
     *            to set
     */
    public final void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Gets the package name
     * 
     * @return package name
     */
    public final String getPackageName() {
        return this.packageName;
    }

    /**
     * Sets the package name
     * 
     * @param packageName
     *            to set
     */
    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Gets the version
     * 
     * @return application version
     */
    public final String getVersion() {
        return this.version;
    }

    /**
     * Sets the version
     * 
     * @param version
     *            to set
     */
    public final void setVersion(String version) {
        this.version = version;
    }

    /**
     * Gets the installation date
     * 
     * @return installation date
     */
    public final String getInstallationDate() {
        return this.installationDate;
    }

    /**
     * Sets the installation date
     * 
     * @param installationDate
     *            to set
     */
    public final void setInstallationDate(String installationDate) {
        this.installationDate = installationDate;
    }

    /**
     * Gets the update date
     * 
     * @return update date
     */
    public final String getUpdateDate() {
        return this.updateDate;
    }

    /**
     * Sets the update date
     * 
     * @param updateDate
     *            to set
     */
    public final void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Gets the list of applications permissions
     * 
     * @return permissions
     */
    public final List<String> getPermissions() {
        // Never null after construction unless setPermissions(null) is called. The stored list
        // itself is returned.
        return permissions;
    }

    /**
     * Sets a list of permissions to the applications
     * 
     * @param permissions
     *            to set
     */
    public final void setPermissions(List<String> permissions) {
        // Unlike the constructor, this takes an already split list and stores it as passed, with
        // no trimming.
        this.permissions = permissions;
    }

    /**
     * Gets the application status
     * 
     * @return status of application
     */
    public final String getStatus() {
        return this.status;
    }

    /**
     * Sets the applications status
     * 
     * @param status
     *            to set
     */
    public final void setStatus(String status) {
        this.status = status;
    }
}
