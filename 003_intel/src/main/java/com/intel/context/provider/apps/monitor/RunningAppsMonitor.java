package com.intel.context.provider.apps.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.intel.context.item.AppsRunning;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.statemanager.itemhelpers.AppsRunningHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for collecting the applications currently running
 * on the android device into thread
 */
public class RunningAppsMonitor implements Runnable {

	/**
	 * Polls the running tasks on its own thread and publishes the foreground app plus the other
	 * recent apps only when either changes.
	 */
	private ActivityManager activityManager;
	private String TAG = "RunningAppsMonitor";
	private List<ActivityManager.RunningTaskInfo> taskInfo;
	private PackageManager pm;
	private int MONITOR_INTERVAL = 10000;
	private int MAX_TASKS_QUANTITY = 10;
	/**
	 * Volatile so that stop(), called from another thread, is seen by the polling loop.
	 */
	volatile boolean enabled = true;

	private IProviderPublisher mPublisher = null;
	private JSONObject notifiedCurrentApp = new JSONObject();
	private JSONArray notifiedLatestApps = new JSONArray();

	public RunningAppsMonitor(Context ctx, IProviderPublisher mPublisher,
			int monitorInterval, int maxTasksQuantity) {
		this.activityManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);

		this.mPublisher = mPublisher;

		// Non-positive arguments keep the defaults of 10000 ms and 10 tasks.
		if (monitorInterval > 0)
			this.MONITOR_INTERVAL = monitorInterval;

		if (maxTasksQuantity > 0)
			this.MAX_TASKS_QUANTITY = maxTasksQuantity;
		this.pm = ctx.getPackageManager();
	}

	/**
	 * Monitor the running applications and checks if the current or latest
	 * applications have changed to update the state
	 */
	@Override
	public void run() {
		try {
			Log.d("DEBUG", "ENABLED: " + enabled);
			while (enabled) {
				try {
				// Index 0 is the task on top; entries from 1 onward become the latest-apps list.
				taskInfo = activityManager.getRunningTasks(MAX_TASKS_QUANTITY);
				Log.d("DEBUG", "Task info: " + taskInfo);
				android.content.pm.ApplicationInfo appInfo;
				try {
					appInfo = pm.getApplicationInfo(taskInfo.get(0).topActivity
							.getPackageName(), 0);
				} catch (final PackageManager.NameNotFoundException e) {
					appInfo = null;
				}
				// A package that can't be resolved is labelled "(unknown)" instead of failing the
				// pass.
				final String currentAppName = (String) (appInfo != null ? pm
						.getApplicationLabel(appInfo) : "(unknown)");
				JSONObject currentApp = new JSONObject();
				currentApp.put("className", taskInfo.get(0).topActivity.getClassName());
				currentApp.put("packageName", taskInfo.get(0).topActivity
						.getPackageName());
				currentApp.put("appName", currentAppName);
				JSONArray latestApps = new JSONArray();

				for (int i = 1; i < taskInfo.size(); i++) {
					try {
						appInfo = pm.getApplicationInfo(taskInfo.get(i).topActivity
								.getPackageName(), 0);
					} catch (final PackageManager.NameNotFoundException e) {
						appInfo = null;
					}
					final String latestAppName = (String) (appInfo != null ? pm
							.getApplicationLabel(appInfo) : "(unknown)");
					JSONObject singleApp = new JSONObject();
					singleApp.put("className", taskInfo.get(i).topActivity
							.getClassName());
					singleApp.put("packageName", taskInfo.get(i).topActivity
							.getPackageName());
					singleApp.put("appName", latestAppName);
					latestApps.put(singleApp);
				}

				// Change is detected by comparing serialized JSON, so reordering the same latest
				// apps also counts as a change. The first pass compares against an empty object
				// and an empty array.
				if (!currentApp.toString().equals(
						notifiedCurrentApp.toString())
						|| !latestApps.toString().equals(
								notifiedLatestApps.toString())) {
					notifyNewAppsState(currentApp, latestApps);
				}
				// The snapshots are replaced on every completed pass, whether or not anything was
				// published.
				notifiedCurrentApp = currentApp;
				notifiedLatestApps = latestApps;
				} catch (Exception e) {
					Log.e(TAG, "Error in monitoring pass" + e.getMessage());
				}
				// stop() takes effect only after this sleep ends, so exit can lag by up to one
				// interval.
				Thread.sleep(MONITOR_INTERVAL);
			}
			finalize();
		} catch (InterruptedException e) {
			Log.d(TAG, "Thread interrupted" + e.getMessage());
		} catch (Throwable t) {
			Log.e(TAG, "Error trying to stop thread" + t.getMessage());
		}
	}

	public void stop() {
		enabled = false;
	}

	/**
	 * Notify to provider the current and latest running applications
	 */
	public void notifyNewAppsState(JSONObject currentApp, JSONArray latestApps) throws JSONException {
		Log.d("DEBUG", "IM DEBUGGING");
		AppsRunning appsState = new AppsRunning();
		JSONObject state = new JSONObject();
		state.put("currentApplication", currentApp);
		state.put("latestApplications", latestApps);
		AppsRunningHelper.fromJson(appsState, state.toString());
		mPublisher.updateState(appsState);
	}
}
