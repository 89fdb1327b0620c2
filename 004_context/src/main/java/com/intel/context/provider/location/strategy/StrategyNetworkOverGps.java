package com.intel.context.provider.location.strategy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.intel.context.provider.location.common.CustomizationOptions;
import com.intel.context.provider.location.exception.StrategyException;
import com.intel.context.provider.location.filter.IFilterChain;
import com.intel.context.provider.location.strategy.IStrategyManager.Strategy;

/**
 * Uses a network-based strategy (Google Play service if available, else the network provider)
 * while connected with the network provider enabled, and GPS otherwise. A GPS run is watched by an
 * alarm: with no update within 3 minutes GPS is stopped, and a new start is tried 10 minutes
 * later.
 */
public class StrategyNetworkOverGps implements IStrategy, IStrategyObserver {

	private static final String LOG_TAG = StrategyNetworkOverGps.class.getName();

	// sensing time in milli seconds passed as "minTime" to the started strategy
	private static final String SENSING_TIME = "50000";

	// alarm name/action
	private static final String GPS_WATCHER_INTENT = StrategyNetworkOverGps.class.getName() + ".ALARM";
	
	// one minute in milli seconds
	private static final long ONE_MINUTE = 60000;
	
	// one hour in milli seconds
	private static final long ONE_HOUR = 3600000;
	
	// time interval to expect a location update in minutes
	private static final long CHECK_TIME_WITH_GPS_ON = 3;
	
	// minutes to keep GPS stopped before trying to start a strategy again
	private static final long CHECK_TIME_WITH_GPS_OFF = 10;

	// class vars
	private Context mContext = null;
	private IStrategyManager mStrategyManager = null;
	private Strategy mLastStrategy = null;

	private CustomizationOptions mOptions = null;
	private IStrategyObserver mObserver = null;
	private IFilterChain mFilterChain = null;

	private LocationManager mLocationManager = null;
	private ConnectivityManager mConnectivityManager = null;

	// connectivity state, updated from connectivity change broadcasts
	private boolean mIsMobileDataAvailable = false;
	private boolean mIsWifiAvailable = false;
	
	private Strategy mStrategyForNetwork = null;

	// vars to check gps time out
	private AlarmManager mAlarmManager = null;
	private PendingIntent mPendingIntent = null;

	// set when a location update arrives, checked by the GPS activity watcher
	private boolean mLocationUpdated = false;

	public StrategyNetworkOverGps(Context context) {

		this.mContext = context;
		this.mStrategyManager = new StrategyManager(this.mContext);
		this.mConnectivityManager = (ConnectivityManager) this.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.mLocationManager = (LocationManager) this.mContext.getSystemService(Context.LOCATION_SERVICE);
		this.mAlarmManager = (AlarmManager) this.mContext.getSystemService(Context.ALARM_SERVICE);

		this.mStrategyForNetwork = Strategy.STRATEGY_NETWORK;

		try {

			// NoClassDefFoundError is caught so that a missing Play services library at runtime
			// leaves STRATEGY_NETWORK in place instead of failing construction.
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.mContext) == ConnectionResult.SUCCESS) {
				this.mStrategyForNetwork = Strategy.STRATEGY_GOOGLE_PLAY_SERVICE;
			}

		} catch (NoClassDefFoundError e) {
			Log.e(LOG_TAG, "Error checking Google Play Service", e);
		}

		Log.i(LOG_TAG, "using " + this.mStrategyForNetwork + " strategy!");
	}

	public final void start(CustomizationOptions options, IStrategyObserver observer, IFilterChain filterChain)
			throws StrategyException {

		Log.i(LOG_TAG, "start!");
		// update customization options
		this.mOptions = new CustomizationOptions("{\"minTime\": " + SENSING_TIME + "}");
		this.mObserver = observer;
		this.mFilterChain = filterChain;

		// Both connectivity flags are still false here, so this first start picks GPS. A later
		// connectivity broadcast switches to the network strategy.
		this.start();

		// int Network provider watcher
		// check every hour if switched to STRATEGY_NETWORK and still using net

		try {
			// This listener ignores locations and only reacts to provider enable/disable, hence
			// the one hour minTime. A failure here is logged so the receivers below still get
			// registered.
			this.mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, ONE_HOUR, 0,
					this.mNetworkProviderWatcher);
			Log.i(LOG_TAG, "start - network provider watcher registered");
		} catch (Exception e) {
			Log.e(LOG_TAG, "start - " + e.getMessage());
		}

		// register conectivity watcher
		this.mContext.registerReceiver(this.mConnectivityWatcher, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		Log.i(LOG_TAG, "start - connectivity watcher registered");

		// register gps activity watcher
		this.mContext.registerReceiver(this.mGPSActivityWatcher, new IntentFilter(GPS_WATCHER_INTENT));
		Log.i(LOG_TAG, "start - GPS activity watcher registered");
	}

	/**
	 * Receivers left unregistered by a failed start() are skipped, as unregisterReceiver throws
	 * IllegalArgumentException for them. The observer argument is not used.
	 */
	public final void stop(IStrategyObserver observer) throws StrategyException {

		Log.i(LOG_TAG, "stop!");

		// unreg location manager
		this.mLocationManager.removeUpdates(this.mNetworkProviderWatcher);

		try {
			// unreg conectivity watcher
			this.mContext.unregisterReceiver(this.mConnectivityWatcher);

			// unreg gps activity wacher
			this.mContext.unregisterReceiver(this.mGPSActivityWatcher);
		} catch (IllegalArgumentException e) {
			Log.e(LOG_TAG, "stop - " + e.getMessage());
		}

		this.stop();
	}

	public final Strategy getName() {
		return Strategy.STRATEGY_NETWORK_OVER_GPS;
	}

	public final void onLocationUpdate(Location location) {

		Log.i(LOG_TAG, "onLocationUpdate - " + location.getProvider());

		// to check whether the GPS is updating, check in GPS activity watcher
		this.mLocationUpdated = true;

		// Null until start() has run.
		if (this.mObserver != null) {
			this.mObserver.onLocationUpdate(location);
		}
		
	}

	/**
	 * Picks the strategy for the current connectivity and provider state. It does nothing when
	 * that strategy is already running, so frequent calls from the watchers are cheap.
	 */
	private void start() throws StrategyException {

		Strategy currentStrategy = null;

		// only start if there are connectivity and network provider enabled
		if (this.isConnected() && this.mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			
			// use what's available: google play service or network
			currentStrategy = this.mStrategyForNetwork;
		} else {
			// use GPS as fall back plan
			currentStrategy = Strategy.STRATEGY_GPS;
		}

		// don't start same strategy again
		if (this.mLastStrategy == currentStrategy) {
			return;
		}

		// stop old strategy, if any
		this.stop();

		// check after CHECK_TIME_WITH_GPS_ON minutes whether GPS delivered any location update, or
		// retry the start if it throws below
		this.setAlarmTo(ONE_MINUTE * CHECK_TIME_WITH_GPS_ON);

		this.mStrategyManager.startStrategy(currentStrategy, this.mOptions, this, this.mFilterChain);
		// Set only after startStrategy returns. If it throws, mLastStrategy stays null from
		// stop(), and the next alarm retries the start.
		this.mLastStrategy = currentStrategy;
		// Cleared so updates delivered by the previous strategy do not count toward the new GPS
		// check window.
		this.mLocationUpdated = false;

		Log.v(LOG_TAG, "start - strategy " + currentStrategy.toString() + " started");

	}
	/**
	 * Clearing mLastStrategy makes the next start() restart even the same strategy. The GPS
	 * watcher relies on null to mean "stopped, retry later".
	 */
	private void stop() throws StrategyException {

		// unreg GPS activity watcher
		this.cancelAlarm();

		this.mStrategyManager.stopStrategy();
		this.mLastStrategy = null;

	}

	/**
	 * Keeps at most one pending alarm. ELAPSED_REALTIME_WAKEUP fires even while asleep, e.g. 3
	 * minutes gives elapsedRealtime() + 180000 ms.
	 */
	private void setAlarmTo(long interval) {

		this.cancelAlarm();

		// set it again
		this.mPendingIntent = PendingIntent.getBroadcast(this.mContext, 0,
				new Intent(GPS_WATCHER_INTENT), 0);
		
		// fire after the given interval from now
		this.mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, this.mPendingIntent);

		Log.i(LOG_TAG, "setAlarmTo: " + interval / ONE_MINUTE + " minutes from now");
	}

	private void cancelAlarm() {

		if (this.mPendingIntent != null) {
			this.mAlarmManager.cancel(this.mPendingIntent);
			// to make sure, reset
			this.mPendingIntent = null;
			Log.i(LOG_TAG, "cancelAlarm: pending alarm cancelled");
		}

	}

	/**
	 * Reflects only the flags set from connectivity broadcasts, not a fresh query.
	 */
	private boolean isConnected() {

		if (this.mIsMobileDataAvailable || this.mIsWifiAvailable) {
			return true;
		}

		return false;
	}

	private BroadcastReceiver mConnectivityWatcher = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().compareTo(ConnectivityManager.CONNECTIVITY_ACTION) == 0) {

				Log.i(LOG_TAG, "ConnectivityWatcher - connectivity changed");

				// check and update connectivity, if connected start a new strategy to use internet
				try {

					// The extra describes only the network that changed, so each type keeps its
					// own flag. Types other than mobile and wifi leave both flags untouched.
					NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

					if (networkInfo.isConnected()) {
						Log.i(LOG_TAG, "ConnectivityWatcher - " + networkInfo.getTypeName() + " is connected");

						if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
							StrategyNetworkOverGps.this.mIsMobileDataAvailable = true;
						} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
							StrategyNetworkOverGps.this.mIsWifiAvailable = true;
						}

					} else {
						Log.i(LOG_TAG, "ConnectivityWatcher - " + networkInfo.getTypeName() + " is not connected");

						if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
							StrategyNetworkOverGps.this.mIsMobileDataAvailable = false;
						} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
							StrategyNetworkOverGps.this.mIsWifiAvailable = false;
						}

					}

					// Re-evaluated on every change. It is a no-op when the chosen strategy is
					// unchanged.
					StrategyNetworkOverGps.this.start();

				} catch (StrategyException e) {
					Log.e(LOG_TAG, "ConnectivityWatcher - " + e.getMessage());
				}

			}
		}
	};

	// on alarm: while using GPS, stop it if no location update arrived; when stopped, start a strategy again
	private BroadcastReceiver mGPSActivityWatcher = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Log.v(LOG_TAG, "mGPSActivityWatcher - alarm received");

			// Only a running GPS strategy is checked. null means GPS was stopped for lack of
			// updates, or a start failed, and is due for a retry. Under a network strategy the alarm
			// does nothing.
			if (StrategyNetworkOverGps.this.mLastStrategy == Strategy.STRATEGY_GPS) {

				Log.i(LOG_TAG, "mGPSActivityWatcher - checking GPS updates");
				if (!StrategyNetworkOverGps.this.mLocationUpdated) {

					// GPS has not been updated!
					// stop old strategy
					try {
						StrategyNetworkOverGps.this.stop();
					} catch (StrategyException e) {
						Log.e(LOG_TAG, "mGPSActivityWatcher - " + e.getMessage());
					}
					
					// GPS has not updated location after CHECK_TIME_WITH_GPS_ON minutes
					// keep it stopped for CHECK_TIME_WITH_GPS_OFF minutes before trying again
					StrategyNetworkOverGps.this.setAlarmTo(ONE_MINUTE * CHECK_TIME_WITH_GPS_OFF);
					Log.v(LOG_TAG, "mGPSActivityWatcher - no location updates, stopping strategy");	
				} else {

					// GPS has been updated!
					// reset gps time out and check later
					StrategyNetworkOverGps.this.setAlarmTo(ONE_MINUTE * CHECK_TIME_WITH_GPS_ON);
					Log.i(LOG_TAG, "mGPSActivityWatcher - location updated!");	
					
				}
				
			} else if (StrategyNetworkOverGps.this.mLastStrategy == null) {

				// no strategy running: try starting one again
				Log.i(LOG_TAG, "mGPSActivityWatcher - GPS wakeup");
				try {
					StrategyNetworkOverGps.this.start();
				} catch (StrategyException e) {
					Log.e(LOG_TAG, "mGPSActivityWatcher - " + e.getMessage());
				}

			}

			// Starts a fresh update window for the next check.
			StrategyNetworkOverGps.this.mLocationUpdated = false;
		}
	};

	private LocationListener mNetworkProviderWatcher = new LocationListener() {

		public void onLocationChanged(Location location) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderDisabled(String provider) {

			Log.i(LOG_TAG, "NetworkproviderWatcher - onProviderDisabled: " + provider);

			// check and update the provider status
			if (provider.equals(LocationManager.NETWORK_PROVIDER)) {

				// if Network disabled stop forced strategy (if any) and use GPS instead
				try {
					StrategyNetworkOverGps.this.start();
				} catch (StrategyException e) {
					Log.e(LOG_TAG, "NetworkproviderWatcher - " + e.getMessage());
				}

			}
		}

		public void onProviderEnabled(String provider) {

			Log.i(LOG_TAG, "NetworkproviderWatcher - onProviderEnabled: " + provider);

			// only switch to Network if connected
			if (provider.equals(LocationManager.NETWORK_PROVIDER)
					&& StrategyNetworkOverGps.this.mConnectivityManager.getActiveNetworkInfo() != null) {

				try {
					StrategyNetworkOverGps.this.start();
				} catch (StrategyException e) {
					Log.e(LOG_TAG, "NetworkproviderWatcher - " + e.getMessage());
				}

			}
		}
	};

}
