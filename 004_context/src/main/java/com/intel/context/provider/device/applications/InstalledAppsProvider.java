package com.intel.context.provider.device.applications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.intel.context.error.ContextProviderException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.device.applications.stateHarvester.InstalledAppsCollector;
import com.intel.context.provider.device.applications.stateHarvester.InstalledAppsReceiver;

/**
 * The InstalledAppsProvider captures information about those apps installed by the user and automatically publish
 * this information to the subscriber.
 */
public class InstalledAppsProvider implements IStateProvider {
	
	private Context mContext;
	private InstalledAppsCollector mInstalledAppsCollector = null;
	private InstalledAppsReceiver mInstalledAppsReceiver = null;	
	private PendingIntent mPendingIntent;
	private AlarmManager mService;
	
	public static final String APPS_COLLECTED = "APPS_COLLECTED";
	public static final String ACTION_FILTER = "com.intel.context.provider.device.applications.InstalledAppsProvider";
	/**
	 * These fields are static, so values set by one start persist into later instances and starts.
	 */
	public static long MONITOR_INTERVAL = 60*60*1000; // Milliseconds: 1 hour
	public static int MAX_APP_QUANTITY = 30;
	public static final String FULL = "FULL";
	public static final String DOWNLOADED_APPS = "DOWNLOADED_APPS";
	public static String HARVESTING_MODE = DOWNLOADED_APPS;

	@Override
	public void start(Context context, IProviderPublisher publisher, Bundle settings) throws ContextProviderException {

		this.mContext = context;
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Once APPS_COLLECTED is true in the default preferences, the initial full harvest is
		// skipped.
		boolean appsCollected = sharedPrefs.getBoolean(APPS_COLLECTED, false);
		
		if (settings != null) {
			//Set the settings specified by the user
			MAX_APP_QUANTITY = settings.getInt("MAX_APP_QUANTITY", MAX_APP_QUANTITY);
			MONITOR_INTERVAL = settings.getLong("MONITOR_INTERVAL", MONITOR_INTERVAL);
			// No default here: when settings exist but lack this key, the mode resets to
			// DOWNLOADED_APPS even if it was FULL before.
			HARVESTING_MODE = settings.getString("HARVESTING_MODE");
			
			if (HARVESTING_MODE == null || (HARVESTING_MODE != null && HARVESTING_MODE.equals("")))
				HARVESTING_MODE = DOWNLOADED_APPS;
		}
		
		if (!appsCollected) {
		
			try {
				//The task is performed in a new thread so that the provider process is not blocked
				mInstalledAppsCollector = new InstalledAppsCollector(context, publisher, MAX_APP_QUANTITY);
				// Runs asynchronously; stop cancels it if it is still referenced.
				mInstalledAppsCollector.execute();
				
			} catch (Exception e) {
				throw new ContextProviderException("Error enabling provider, check required permissions." + e.getMessage());
			}
		}
		
		//IntentFilter used to specify those intents to which the BroadcastReceiver should respond
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
		// Package broadcasts carry a "package:" data URI, so without this scheme the filter would
		// match none of them.
		intentFilter.addDataScheme("package");
		
		//IntentFilter matching the periodic alarm broadcast
		IntentFilter action_filter = new IntentFilter(ACTION_FILTER);
		
		//Create a new InstalledAppsReceiver instance that processes the received information
		mInstalledAppsReceiver = new InstalledAppsReceiver(publisher);
		//Register the receiver to receive the broadcast
	    mContext.registerReceiver(mInstalledAppsReceiver, intentFilter);
	    //Register the receiver to receive the alarm
	    mContext.registerReceiver(mInstalledAppsReceiver, action_filter);
	    
	    //Get a handle to the AlarmManager service
	    mService = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
	    
	    //Create a PendingIntent that will be broadcasted in the future by android
	    Intent intent2 = new Intent();
	    intent2.setAction(ACTION_FILTER);
	    // FLAG_CANCEL_CURRENT replaces any earlier pending intent with this action, so only the
	    // newest one stays live.
	    mPendingIntent = PendingIntent.getBroadcast(mContext, 0, intent2, PendingIntent.FLAG_CANCEL_CURRENT);
	    
	    //Set repeating alarms to be delivered after every MONITOR_INTERVAL
	    mService.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), MONITOR_INTERVAL, mPendingIntent);
	}
	
	@Override
	public void stop() {
		
		if (mInstalledAppsCollector != null){
			mInstalledAppsCollector.cancel(true);
			mInstalledAppsCollector = null;
		}
		
		//Unregisters the InstalledAppsReceiver from receiving intents
    	mContext.unregisterReceiver(mInstalledAppsReceiver);
    	mInstalledAppsReceiver = null;
    	
    	//Cancel the periodic intent refresh
    	mService.cancel(mPendingIntent);
    	mPendingIntent = null;
    	mService = null;
	}
}
