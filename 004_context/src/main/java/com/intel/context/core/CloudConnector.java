/*
 * Tracks device connectivity and launches background upload jobs when a network is up. The
 * constructor registers the object as a receiver for connectivity broadcasts and reads the current
 * active network once. Each later broadcast refreshes the three status flags and then calls
 * pushStates. pushStates starts a ContextPusher and a SensingPusher, each on its own thread, and
 * hands both this object so they can read the flags, the StateDAO, the RecentStatesMap, the
 * notification callback and the shared context wrapper through the getters.
 */
package com.intel.context.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.intel.context.pushers.ContextPusher;
import com.intel.context.pushers.SensingPusher;
import com.intel.context.state.RecentStatesMap;
import com.intel.context.state.StateDAO;

public class CloudConnector extends BroadcastReceiver implements ICloudConnector {

	private static String LOG_TAG = CloudConnector.class.getName();
	private Context mContext = null;
	@SuppressWarnings("unused")
	private StateDAO datasource = null;
	@SuppressWarnings("unused")
	private RecentStatesMap mRecentStatesMap = null;
	@SuppressWarnings("unused")
	private LocalServiceStartServiceCallback mNotification = null;	
	/**
	 * Static, so every instance hands its pushers the same wrapper, which forwards historical
	 * states to the Intel context API.
	 */
	private static IContextWrapper contextReference = new ContextWrapper();
	private boolean mIsConnected = false;
	private boolean mIsWifiAvailable = false;
	private boolean mIsMobileDataAvailable = false;	
	@SuppressWarnings("unused")
	private ContextPusher mContextPusher;
	/**
	 * Starts as an unstarted Thread, so isAlive is false and the first pushStates launches a
	 * pusher; afterwards it holds the most recently started pusher thread.
	 */
	private Thread mContextPusherThread = new Thread();	
	@SuppressWarnings("unused")
	private SensingPusher mSensingPusher;
	private Thread mSensingPusherThread = new Thread();


	public CloudConnector(Context context, StateDAO sDAO, RecentStatesMap recentStatesMap, LocalServiceStartServiceCallback notification) {
		Log.v(LOG_TAG, "CloudConnector: Start");
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		this.datasource = sDAO;
		this.mRecentStatesMap = recentStatesMap;
		this.mContext = context;
		// From here on each connectivity broadcast reaches onReceive, which refreshes the flags
		// and tries a push.
		mContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)); 
		this.mNotification = notification;

		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// Seeds the flags from the current network without pushing; the first push waits for a
		// broadcast or an explicit pushStates call.
		updateNetworkStatus(networkInfo);		
		Log.v(LOG_TAG, "CloudConnector: End");		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(LOG_TAG, "onReceive: Start");
		
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			updateNetworkStatus(networkInfo);
			pushStates();
		}
		Log.v(LOG_TAG, "onReceive: End");
	}
	
	/**
	 * Null or not-connected info clears all three flags. Connected mobile sets only the mobile
	 * flag and connected Wi-Fi only the Wi-Fi flag. Any other connected type sets mIsConnected but
	 * leaves both type flags at their previous values; for example, a Wi-Fi flag set by an earlier
	 * update stays true.
	 */
	private void updateNetworkStatus(NetworkInfo networkInfo) {
		Log.v(LOG_TAG, "updateNetworkStatus: Start");
		
		if (networkInfo != null && networkInfo.isConnected()) {
			Log.v(LOG_TAG, "updateNetworkStatus: Network active and connected");
			this.mIsConnected = true;
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				this.mIsWifiAvailable = false;
				this.mIsMobileDataAvailable = true;
			}
			else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				this.mIsWifiAvailable = true;
				this.mIsMobileDataAvailable = false;
			}
		}
		else {
			Log.v(LOG_TAG, "updateNetworkStatus: No network available or active");
			this.mIsConnected = false;
			this.mIsWifiAvailable = false;
			this.mIsMobileDataAvailable = false;
		}
		Log.v(LOG_TAG, "updateNetworkStatus: End");
	}

	@Override
	public void pushStates() {
		// At most one thread per pusher kind runs at a time: a kind whose previous thread is still
		// alive is skipped, while the other kind may still start.
		if (this.mIsConnected) {
			if (mContextPusherThread.isAlive()) {
				Log.d(LOG_TAG, "pushStates: mContextPusherThread is still running, skipping launch");
			}
			else {
				mContextPusher = new ContextPusher(this);
				mContextPusherThread = new Thread(mContextPusher);
				mContextPusherThread.start();
			}
			if (mSensingPusherThread.isAlive()) {
				Log.d(LOG_TAG, "pushStates: mSensingPusherThread is still running, skipping launch");
			}
			else {
				mSensingPusher = new SensingPusher(this);
				mSensingPusherThread = new Thread(mSensingPusher);
				mSensingPusherThread.start();
			}			
		}
		else {
			Log.v(LOG_TAG, "pushStates: No network connection available");
		}
	}
	
	public boolean isWifiAvailable() {
		return this.mIsWifiAvailable;
	}
	
	public boolean isMobileDataAvailable() {
		return this.mIsMobileDataAvailable;
	}

	public boolean isConnected() {
		return this.mIsConnected;
	}	
	
	public Context getContext() {
		return this.mContext;
	}
	
	public LocalServiceStartServiceCallback getNotificationCallback() {
		return this.mNotification;
	}
	
	public StateDAO getDataSource() {
		return this.datasource;
	}
	
	public RecentStatesMap getRecentStatesMap() {
		return this.mRecentStatesMap;
	}
	
	public IContextWrapper getContextReference() {
		return contextReference;
	}
}
