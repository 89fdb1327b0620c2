/*
 * Gathers installed packages on a background thread, newest first, and keeps up to a cap, skipping
 * system packages unless the harvesting mode is "FULL". When the background work finishes, the
 * collected list is published as an AppsInstalled item on the main thread, and a flag is saved in
 * the default shared preferences. The installedApps list is filled in doInBackground and read in
 * onPostExecute, so the two run in that order.
 */
package com.intel.context.provider.apps.monitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.intel.context.common.DateUtils;
import com.intel.context.item.AppsInstalled;
import com.intel.context.item.appsinstalled.ApplicationStatus;
import com.intel.context.item.installedapplication.InstalledApplicationInfo;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.apps.InstalledAppsProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class InstalledAppsCollector extends AsyncTask<Void, Void, Void> {

	private Context mContext;
	private String TAG = InstalledAppsCollector.class.getSimpleName();
	private List<PackageInfo> mPackageInfoList;

	/**
	 * This is the default cap; the constructor replaces it only when given a positive value.
	 */
	private int mMaxAppToCollect = InstalledAppsProvider.maxAppQuantity;

	private List<InstalledApplicationInfo> installedApps = new ArrayList<InstalledApplicationInfo>();

	private IProviderPublisher mPublisher = null;

	public InstalledAppsCollector(Context context,
			IProviderPublisher publisher, int maxAppToCollect) {
		mContext = context;
		mPublisher = publisher;
		if (maxAppToCollect > 0)
			mMaxAppToCollect = maxAppToCollect;
	}

	@Override
	protected Void doInBackground(Void... params) {

		try {

			mPackageInfoList = mContext.getPackageManager()
					.getInstalledPackages(PackageManager.GET_PERMISSIONS);

			// Sort installed apps by install date order descendant in order to
			// get newest ones
			Collections.sort(mPackageInfoList, new Comparator<PackageInfo>() {
				// Orders by the last-modified time of each package's source file, descending: if A
				// was modified at 200 and B at 100, then A.after(B) returns -1, so A sorts before
				// B.
				@Override
				public int compare(PackageInfo lhs, PackageInfo rhs) {
					Date firstAppInstallationDate = new Date(new File(
							lhs.applicationInfo.sourceDir).lastModified());
					Date secondAppInstallationDate = new Date(new File(
							rhs.applicationInfo.sourceDir).lastModified());
					if (firstAppInstallationDate.after(secondAppInstallationDate))
						return -1;
					else if (firstAppInstallationDate
							.before(secondAppInstallationDate))
						return 1;
					else
						return 0;
				}
			});

			// i walks the sorted list while j counts only kept entries, so the cap limits
			// collected apps, not scanned ones. With a cap of 2 and three leading system packages
			// in non-FULL mode, j stays 0 until a non-system package appears. The loop also stops
			// on cancellation.
			for (int i = 0, j = 0; (i < mPackageInfoList.size())
					&& (j < mMaxAppToCollect) && !isCancelled(); i++) {
				PackageInfo packageInfo = mPackageInfoList.get(i);

				if (InstalledAppsProvider.harvestingMode.equals("FULL")
						|| (!isSystemPackage(packageInfo))) {
					j = j + 1;
					installedApps.add(toApplicationInfo(packageInfo, mContext));
				}
			}
		} catch (Exception e) {
			// Any failure is logged and swallowed; entries added before it stay in installedApps
			// and are still published.
			Log.d(TAG, "Generic exception: " + e.getMessage());
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// AsyncTask calls this on the main thread only when the task was not cancelled, so a
		// cancelled run publishes nothing.
		notifyInstalledApplications();
	}

	private void notifyInstalledApplications() {

		// An empty result neither publishes nor sets the APPS_COLLECTED flag.
		if (installedApps != null && installedApps.size() > 0) {
			AppsInstalled appsInstalled = new AppsInstalled();
			appsInstalled.setInstalledApplications(installedApps);
			mPublisher.updateState(appsInstalled);
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putBoolean("APPS_COLLECTED", true);
			editor.commit();
		}
	}

	/**
	 * An installed package as an item entry: label, version, install and update dates, permissions.
	 */
	static InstalledApplicationInfo toApplicationInfo(PackageInfo packageInfo, Context context) {
		InstalledApplicationInfo app = new InstalledApplicationInfo(packageInfo.packageName,
				ApplicationStatus.INSTALLED);
		app.setAppName(String.valueOf(context.getPackageManager().getApplicationLabel(
				packageInfo.applicationInfo)));
		app.setVersion(packageInfo.versionName);
		app.setInstallationDate(DateUtils.getFormatDate(packageInfo.firstInstallTime));
		app.setUpdateDate(DateUtils.getFormatDate(packageInfo.lastUpdateTime));
		// This is null when the package requests no permissions, and then the permissions are left
		// unset.
		if (packageInfo.requestedPermissions != null) {
			app.setPermissions(Arrays.asList(packageInfo.requestedPermissions));
		}
		return app;
	}

	public static boolean isSystemPackage(PackageInfo pkgInfo) {
		// Returns false for a null package; otherwise returns true exactly when the FLAG_SYSTEM
		// bit is set.
		return (pkgInfo != null) ? (((pkgInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0)
				? true
				: false)
				: false;
	}
}
