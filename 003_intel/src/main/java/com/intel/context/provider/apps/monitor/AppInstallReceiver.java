package com.intel.context.provider.apps.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.intel.context.common.DateUtils;
import com.intel.context.item.AppsInstalled;
import com.intel.context.item.appsinstalled.ApplicationStatus;
import com.intel.context.item.installedapplication.InstalledApplicationInfo;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.apps.InstalledAppsProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AppInstallReceiver extends BroadcastReceiver {

	private final String TAG = AppInstallReceiver.class.getSimpleName();

	private IProviderPublisher mPublisher;

	/**
	 * Static, so pending changes are shared by all receiver instances. Keyed by package name, the
	 * last event for a package replaces earlier ones until the next flush.
	 */
	private static HashMap<String, InstalledApplicationInfo> applications = new HashMap<String, InstalledApplicationInfo>();

	public AppInstallReceiver(IProviderPublisher publisher) {
		mPublisher = publisher;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		/**
		 * The provider's own broadcast publishes the collected application
		 * changes and resets them; package broadcasts are collected.
		 */
		if (intent.getAction().equals(
				"com.intel.context.provider.device.applications.InstalledAppsProvider")) {
			notifyInstalledApplications();
			// Cleared even when nothing was published, for example with no publisher.
			applications.clear();

		} else {
			Uri data = intent.getData();
			// Package broadcasts carry a "package:" URI whose scheme-specific part is the package
			// name.
			String pkgName = data.getEncodedSchemeSpecificPart();

			PackageInfo pkInfo = null;

			try {
				// A removed package can no longer be queried, so pkInfo stays null.
				// isSystemPackage(null) is false, so removals are always recorded.
				if (!intent.getAction().equals(
						Intent.ACTION_PACKAGE_REMOVED)) {
					pkInfo = context.getApplicationContext().getPackageManager()
							.getPackageInfo(pkgName,
									PackageManager.GET_PERMISSIONS);
				}

				if (InstalledAppsProvider.harvestingMode
						.equals("FULL")
						|| (!InstalledAppsCollector.isSystemPackage(pkInfo))) {
					validateApplication(pkgName, pkInfo, context, intent
							.getAction());
					// The provider sends no flush broadcast, so each package change is published
					// at once. A removal that is part of a replacement is held until the package
					// is added again, so the pair is published as an update.
					if (!(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)
							&& intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))) {
						notifyInstalledApplications();
						applications.clear();
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Error collecting app info: " + e.getMessage());
			}

		}

	}

	private void validateApplication(String pkgName, PackageInfo pkInfo,
			Context context, String action) {

		InstalledApplicationInfo app;
		if (pkInfo == null) {
			app = new InstalledApplicationInfo(pkgName, ApplicationStatus.UNINSTALLED);
		} else {
			app = InstalledAppsCollector.toApplicationInfo(pkInfo, context);
		}

		// Actions other than added, install or removed leave no status, which setStatus rejects.
		ApplicationStatus status = null;

		// An uninstall still pending when the same package reports installed is recorded as an
		// update. It keeps the date stored with the uninstall.
		if (applications.get(app.getPackageName()) != null
				&& applications.get(app.getPackageName()).getStatus().equals(
						ApplicationStatus.UNINSTALLED)
				&& app.getStatus().equals(ApplicationStatus.INSTALLED)) {
			status = ApplicationStatus.UPDATED;
			app.setUpdateDate(DateUtils.getFormatDate(new Date().getTime()));
			app.setInstallationDate(applications.get(app.getPackageName())
					.getInstallationDate());
		} else if (action.equals(Intent.ACTION_PACKAGE_ADDED)
				|| action.equals(Intent.ACTION_PACKAGE_INSTALL)) {
			status = ApplicationStatus.INSTALLED;
		} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			status = ApplicationStatus.UNINSTALLED;
			// For removals the installation date field holds the removal time. A following
			// re-install carries that value over.
			app.setInstallationDate(DateUtils.getFormatDate(new Date().getTime()));
		}

		app.setStatus(status);
		applications.put(app.getPackageName(), app);
	}

	/**
	 * Notify to provider the collected application changes
	 */
	private void notifyInstalledApplications() {
		if (mPublisher != null && applications != null
				&& applications.size() > 0) {

			AppsInstalled appsInstalled = new AppsInstalled();
			appsInstalled.setInstalledApplications(new ArrayList<InstalledApplicationInfo>(applications.values()));
			mPublisher.updateState(appsInstalled);

		}
	}
}
