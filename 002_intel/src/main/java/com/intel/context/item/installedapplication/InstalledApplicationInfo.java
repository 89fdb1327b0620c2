package com.intel.context.item.installedapplication;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.appsinstalled.ApplicationStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * InstalledApplicationInfo data structure.
 *
 */
public class InstalledApplicationInfo {

    /**
     * Application name
     */
    @SerializedName("appName")
    private String mAppName;

    /**
     * Package name
     */
    @SerializedName("packageName")
    private String mPackageName = null;

    /**
     * Version number
     */
    @SerializedName("version")
    private String mVersion = null;

    /**
     * Installation date
     */
    @SerializedName("installationDate")
    private String mInstallationDate = null;

    /**
     * Update date
     */
    @SerializedName("updateDate")
    private String mUpdateDate = null;

    /**
     * List of permissions
     */
    @SerializedName("permissions")
    private String mPermissions = null;

    /**
     * Application status
     */
    @SerializedName("status")
    private ApplicationStatus mStatus;


    /**
     * public InstalledApplicationInfo constructor
     *
     * @param packageName {@link String} represents package name of the application
     * @param status      {@link ApplicationStatus} represents the status of the application
     */
    public InstalledApplicationInfo(String packageName, ApplicationStatus status) {
        // Only the package name and status are required. The other fields remain null until set.
        setPackageName(packageName);
        setStatus(status);
    }


    /**
     * This overload stores the raw string unchanged. getPermissions later splits it on commas and
     * trims each part. For example, "a,b , c" is read back as [a, b, c].
     */
    public final void setPermissions(String permissions) {
        mPermissions = permissions;
    }

    /**
     * Get the application name
     *
     * @return {@link String} with the name of the app
     */
    public final String getAppName() {
        return mAppName;
    }

    /**
     * Sets the application name
     *
     * @param appName {@link String} represents the name of the app
     */
    public final void setAppName(String appName) {
        this.mAppName = appName;
    }

    /**
     * Gets the package name for this application.
     *
     * @return {@link String} representing the package name of the application
     */
    public final String getPackageName() {
        return mPackageName;
    }

    /**
     * Sets the package name for this application.
     *
     * @param packageName {@link String} represents the package name of the application
     * @throws java.lang.IllegalArgumentException in case the provided parameter is null
     */
    public final void setPackageName(String packageName) {
        if (packageName == null) {
            throw new IllegalArgumentException("InstalledApplicationInfo parameter 'packageName' can not be null");
        }
        mPackageName = packageName;
    }

    /**
     * Gets the version name of the application.
     *
     * @return The version name of the application
     */
    public final String getVersion() {
        return mVersion;
    }

    /**
     * Sets the version name of the application.
     *
     * @param version The version name of the application
     */
    public final void setVersion(String version) {
        this.mVersion = version;
    }

    /**
     * Gets the date the application was installed.
     *
     * @return {@link String} representing the installation date of this application
     */
    public final String getInstallationDate() {
        return mInstallationDate;
    }

    /**
     * Sets the date the application was installed.
     *
     * @param installationDate {@link String} representing the installation date of this application
     */
    public final void setInstallationDate(String installationDate) {
        this.mInstallationDate = installationDate;
    }

    /**
     * Gets the date the application was last updated.
     *
     * @return {@link String} representing the last update date of this application
     */
    public final String getUpdateDate() {
        return mUpdateDate;
    }

    /**
     * Sets the date the application was last updated.
     *
     * @param updateDate {@link String} representing the update date of this application
     */
    public final void setUpdateDate(String updateDate) {
        this.mUpdateDate = updateDate;
    }

    /**
     * Gets the permissions of the application.
     * The permission of the applications in an array of string.
     *
     * @return List of {@link String} representing the permissions requested by the application
     */
    public final List<String> getPermissions() {
        // A new list is built on every call, so changing the returned list does not change the
        // stored permissions.
        List<String> permissionList = new ArrayList<String>();
        if (mPermissions != null) {
            // With limit 0, trailing empty parts are dropped but empty parts in the middle are
            // kept. For example, "a,,b," yields [a, "", b].
            final String[] gotPermissions = mPermissions.split(",", 0);
            for (int i = 0; i < gotPermissions.length; i++) {
                permissionList.add(gotPermissions[i].trim());
            }
        }

        // An empty result is returned as null, not as an empty list, so callers must check for
        // null.
        if (permissionList.size() > 0) {
            return permissionList;
        }
        return null;
    }

    /**
     * Sets the permissions of the application.
     * List of permissions can't be null. The app can be installed without permissions.
     *
     * @param permissions List of {@link java.lang.String} that contains the permissions that the application requests.
     */
    public final void setPermissions(List<String> permissions) {
        // Entries are joined with ", ". The getter splits on the comma and trims, so ["a", "b"] is
        // stored as "a, b" and read back as [a, b]. An entry that itself contains a comma is read
        // back as several entries.
        mPermissions = TextUtils.join(", ", permissions);
    }

    /**
     * Gets the status of the application.
     * The app status it's an enumeration of status
     *
     * @return {@link com.intel.context.item.appsinstalled.ApplicationStatus} that represents the status of the application
     */
    public final ApplicationStatus getStatus() {
        return mStatus;
    }

    /**
     * Sets the status of the application.
     * The app status it's an enumeration of status
     *
     * @param status The status of the application
     * @throws java.lang.IllegalArgumentException in case the provided parameter is null
     */
    public final void setStatus(ApplicationStatus status) {
        if (status == null) {
            throw new IllegalArgumentException("InstalledApplicationInfo parameter 'status' can not be null");
        }
        mStatus = status;
    }

}
