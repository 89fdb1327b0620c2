package com.intel.context.rules.action;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

/**
 * 
 * IRuleAction implementation. Let the user launch an Application.
 *
 */

public final class LaunchApplication implements IRuleAction {

  private final String TAG = LaunchApplication.class.getSimpleName();
  
  private String mPackageName;
  
  /**
   * 
   * @param packageName the package name of the application which the user wants to launch.
   * If the packageName has no value this constructor will throw an IllegalArgumentException.
   */
  public LaunchApplication(String packageName) {
    // Null and empty names are rejected here, so execute always has a name to look up.
    if(packageName == null || packageName.length() == 0)
      throw new IllegalArgumentException("PackageName must contain a valid application package name");
    else
      this.mPackageName = packageName;
  }

  @Override
  public final void execute(Context context) {
    // Checking existence first lets a missing package be logged apart from an installed package
    // with no launch intent.
    if(!packageExists(context, mPackageName)) {
      Log.e(TAG, "The packageName not exists");
      return;
    }
    Intent i = context.getPackageManager()
        .getLaunchIntentForPackage(mPackageName);
    // Installed packages without a launcher activity have no launch intent
    if(i == null) {
      Log.e(TAG, "The packageName has no launch intent");
      return;
    }
    context.startActivity(i);
  }
  
  /**
   * Find out if a package exists on the current device.
   * 
   * @param context
   * @param packageName
   * @return true if the package was found, false otherwise
   */
  private boolean packageExists(Context context, String packageName) {
    PackageManager packageManager = context.getPackageManager();
    
    try {
      // Only whether the lookup throws matters; the returned info is discarded.
      packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
      return true;
    } catch (NameNotFoundException e) {
      return false;
    }
  }
}
