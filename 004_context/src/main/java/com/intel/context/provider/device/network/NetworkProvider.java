/*
 * Runs network state monitoring: start registers a NetworkHarvester for connectivity changes and
 * for this provider's own action, then sets a repeating wake-up alarm that broadcasts that action,
 * so the receiver runs on both. stop reverses both and works only after start has set the context
 * and alarm service.
 */
package com.intel.context.provider.device.network;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.intel.context.error.ContextProviderException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.device.network.stateHarvester.NetworkHarvester;

/**
 * @brief NetworkProvider class registers the NetworkReceiver in the context.
 * 
 */
public class NetworkProvider implements IStateProvider {
	
    private Context mContext;
    private NetworkHarvester networkReceiver = null;
    private AlarmManager mService;
    private PendingIntent mPendingIntent;
    /**
     * Alarm period in milliseconds: 7200000 = 2 × 60 × 60 × 1000.
     */
    private long MONITOR_INTERVAL = 7200000; // 2 hours
    /**
     * Static because NetworkHarvester reads it to skip updates within this many milliseconds of
     * the last one; a settings value changes it for all harvesters.
     */
    public static long TIME_WINDOW = 2*60*1000; // 2 minutes
    public static final String ACTION_FILTER = "com.intel.context.provider.device.network.NetworkProvider";
    
	@Override
	public void start(Context context, IProviderPublisher publisher, Bundle settingsBundle) throws ContextProviderException {
		this.mContext = context;    
		this.networkReceiver = new NetworkHarvester(publisher);
		
		if (settingsBundle != null) {
			MONITOR_INTERVAL = settingsBundle.getLong("MONITOR_INTERVAL", MONITOR_INTERVAL);
			TIME_WINDOW = settingsBundle.getLong("TIME_WINDOW", TIME_WINDOW);
		}
		
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");	

		//Intent between provider controller and network provider.
		filter.addAction(ACTION_FILTER);
		
		mContext.registerReceiver(networkReceiver, filter);
		
		mService = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		
		Intent mIntent = new Intent();
				
		mIntent.setAction(ACTION_FILTER);
		// FLAG_CANCEL_CURRENT replaces any matching pending intent, so stop cancels exactly the
		// one the alarm holds.
		mPendingIntent = PendingIntent.getBroadcast(mContext, 0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		//This will call onReceive() in the receiver class
		mService.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), MONITOR_INTERVAL, mPendingIntent);

	}


	@Override
	public void stop() {
		mContext.unregisterReceiver(this.networkReceiver);
		mService.cancel(mPendingIntent);
		this.networkReceiver = null;		
	}

}
