/*
 * Rule action that opens an installed app by package name. The constructor rejects null or empty
 * names. execute confirms the package is installed, asks PackageManager for its launch intent and
 * starts it, and only logs when the package is missing or has no launchable activity.
 */
package com.intel.context.rules.action;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public final class LaunchApplication implements IRuleAction {
    private final String TAG = LaunchApplication.class.getSimpleName();
    private String mPackageName;

    public LaunchApplication(String packageName) {
        if (packageName == null || packageName.length() == 0) {
            throw new IllegalArgumentException(
                    "PackageName must contain a valid application package name");
        }

        mPackageName = packageName;
    }

    public void execute(Context context) {
        final PackageManager pm = context.getPackageManager();

        //Checks if the application is installed on the device

        if (packageExists(context, mPackageName)) {
            Intent intent = pm.getLaunchIntentForPackage(mPackageName);
            // an installed package may have no launchable activity
            if (intent == null) {
                Log.e(TAG, "The package has no launch activity");
                return;
            }
            // Only reached with a non-null launch intent for a package that getPackageInfo found.
            context.startActivity(intent);
        } else {
            Log.e(TAG, "The packageName not exists");
        }
    }

    /**
     * The returned PackageInfo is discarded; only whether getPackageInfo throws
     * NameNotFoundException decides the result.
     */
    private boolean packageExists(Context context, String targetPackage) {
        PackageManager pm = context.getPackageManager();

        //Check if the package exists on the device
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
}
