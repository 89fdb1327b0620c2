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
import com.intel.context.provider.location.exception.ProviderException;
import com.intel.context.provider.location.filter.FilterChain;
import com.intel.context.provider.location.request.LocationOptions;
import com.intel.context.provider.location.strategy.StrategyManager.Strategy;

/**
 * This strategy uses Network based detection (or Google Play Service, if
 * available) only when Internet connectivity (mobile or WiFi) is online and
 * the network location provider is enabled.
 * <p>
 * Otherwise it defaults to GPS based detection.
 */
public final class NetworkOverGpsStrategy implements LocationStrategy,
		StrategyObserver {
	/*************************************************************************
	 * Members
	 ************************************************************************/
	/**
	 * The application context.
	 */
	private Context context = null;

	/**
	 * The single strategy manager to start any type of strategy.
	 */
	private StrategyManager primaryStrategy = null;

	/**
	 * The current strategy in use.
	 */
	private Strategy activeStrategy = null;

	/**
	 * A reference to the request parameters.
	 */
	private LocationOptions options = null;

	/**
	 * The object implementing the observer interface.
	 */
	private StrategyObserver observer = null;

	/**
	 * A reference to the FilterChain to be applied to the notifications.
	 */
	private FilterChain filterChain = null;

	/**
	 * Location manager to monitor the network provider status.
	 */
	private LocationManager locationManager = null;

	/**
	 * Network manager to monitor connectivity status.
	 */
	private ConnectivityManager connectivityManager = null;

	/**
	 * Flag: true if network mobile is connected (access to the Internet).
	 */
	private boolean mobileConnected = false;

	/**
	 * Flag: true if WiFi is connected (access to the Internet)
	 */
	private boolean wifiConnected = false;

	/**
	 * Preferred strategy used when the network is available.
	 */
	private Strategy preferredStrategy = null;

	/**
	 * Alarm manager to wake up periodically the strategy.
	 */
	private AlarmManager alarmManager = null;

	/**
	 * Pending intent for enabling strategy.
	 */
	private PendingIntent alarmIntent = null;

	/**
	 * Intent action for waking up.
	 */
	private static final String alarmAction = NetworkOverGpsStrategy.class
			.getName() + ".ALARM";

	/**
	 * Location received since last alarm started.
	 */
	private boolean locationReceived = false;

	/*************************************************************************
	 * Public Methods
	 ************************************************************************/

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            the application context
	 */
	public NetworkOverGpsStrategy(final Context context) {
		this.context = context;
		// A nested StrategyManager runs the concrete strategy with this object as its observer, so
		// every update passes through onLocationUpdate before reaching the outer observer.
		this.primaryStrategy = new StrategyManager(this.context);
		this.connectivityManager = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.locationManager = (LocationManager) this.context
				.getSystemService(Context.LOCATION_SERVICE);
		this.alarmManager = (AlarmManager) this.context
				.getSystemService(Context.ALARM_SERVICE);

		// Checks if Google Play Service is available to set it as preferred
		// strategy
		this.preferredStrategy = Strategy.STRATEGY_NETWORK;
		// NoClassDefFoundError is caught so construction still succeeds when the Play services
		// library is missing at runtime. The preference then stays STRATEGY_NETWORK.
		try {
			if (ConnectionResult.SUCCESS == GooglePlayServicesUtil.isGooglePlayServicesAvailable(context)) {
				this.preferredStrategy = Strategy.STRATEGY_GOOGLE_PLAY_SERVICE;
			}
		} catch (NoClassDefFoundError nom) {
			Log.e("LocationProvider", "NetworkOverGPS: Error checking Google Play Service", nom);
		}
		
		Log.i("LocationProvider", "NetworkOverGPS: " + "using " + this.preferredStrategy + " strategy!");
	}

	/**
	 * Starts receiving location updates notifications.
	 * 
	 * @param options
	 *            the set of options related to the location updates
	 * @param observer
	 *            the observer
	 * @throws ProviderException
	 *             in case of any exception
	 */
	@Override
	public void start(final LocationOptions options, final StrategyObserver observer, final FilterChain filterChain)
				throws ProviderException {
		Log.i("LocationProvider", "NetworkOverGPS: start!");
		
		// Overrides the provided location options
		this.options = new LocationOptions("{\"minTime\": 50000}");
		this.observer = observer;
		this.filterChain = filterChain;

		// This runs before the receivers are registered, while both connection flags are still
		// false, so the first choice is always GPS. The connectivity broadcast delivered on
		// registration can then switch to the preferred strategy.
		this.updateStrategy();

		try {
			// The one-hour interval keeps this listener almost passive. It exists to receive
			// enable and disable callbacks for the network provider. A failure is only logged, and
			// switching then depends on connectivity changes and alarms.
			this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					3600000L, 0, this.providerListener);
			Log.i("LocationProvider", "NetworkOverGPS: start - network provider watcher - registered");
		} catch (Exception e) {
			Log.e("LocationProvider", "NetworkOverGPS: start - network provider watcher - " + e.getMessage());
		}
		
		this.context.registerReceiver(this.connectivityReceiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		Log.i("LocationProvider", "NetworkOverGPS: start - connectivity watcher - registered");
		this.context.registerReceiver(this.gpsActivityReceiver, new IntentFilter(alarmAction));
		Log.i("LocationProvider", "NetworkOverGPS: start - GPS activity watcher - registered");
	}

	/**
	 * Stops receiving location updates notifications.
	 * 
	 * @throws ProviderException
	 *             in case of any exception
	 */
	@Override
	public void stop() throws ProviderException {
		Log.i("LocationProvider", "NetworkOverGPS: stop!");
		locationManager.removeUpdates(this.providerListener);
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, so stop() must follow a start().
		this.context.unregisterReceiver(this.connectivityReceiver);
		this.context.unregisterReceiver(this.gpsActivityReceiver);
		// The inner strategy is stopped last, after the watchers are removed, so no callback can
		// restart it.
		this.stopStrategy();
	}

	/**
	 * Returns the type of strategy.
	 * 
	 * @return the type of strategy
	 */
	@Override
	public Strategy getType() {
		return Strategy.STRATEGY_NETWORK_OVER_GPS;
	}

	/**
	 * Receiver of connectivity events being produced.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent.getAction().compareTo(ConnectivityManager.CONNECTIVITY_ACTION) == 0) {
				Log.i("LocationProvider", "NetworkOverGPS: ConnectivityWatcher - connectivity changed");
				try {
					// The extra describes only the network that changed, so the mobile and WiFi
					// flags are tracked separately. Any other network type leaves both flags
					// unchanged.
					NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
					if (info.isConnected()) {
						Log.i("LocationProvider", "NetworkOverGPS: ConnectivityWatcher - " + info.getTypeName() + " is connected");
						if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
							mobileConnected = true;
						} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
							wifiConnected = true;
						}
					} else {
						Log.i("LocationProvider", "NetworkOverGPS: ConnectivityWatcher - " + info.getTypeName() + " is not connected");
						if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
							mobileConnected = false;
						} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
							wifiConnected = false;
						}
					}

					// Called on every change. updateStrategy returns early when its choice stays
					// the same.
					updateStrategy();
				} catch (ProviderException ace) {
					Log.e("LocationProvider", "NetworkOverGPS: ConnectivityWatcher - " + ace.getMessage());
				}
			}
		}
	};

	/**
	 * Receiver of alarm event produced per periodic strategy cycle.
	 */
	private BroadcastReceiver gpsActivityReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			Log.v("LocationProvider", "NetworkOverGPS: GPSActivityWatcher - alarm received");
			// GPS cycle: if GPS produced nothing since the last alarm, it is stopped and retried
			// in 10 minutes. Otherwise it stays on and is checked again in 3 minutes. While a
			// network strategy is active, the alarm does nothing.
			if (activeStrategy == Strategy.STRATEGY_GPS) {
				Log.i("LocationProvider", "NetworkOverGPS: GPSActivityWatcher - checking GPS updates");
				// Checking if location has been taken from GPS
				if (!locationReceived) {
					try {
						stopStrategy();
					} catch (ProviderException ace) {
						Log.e("LocationProvider", "NetworkOverGPS: GPSActivityWatcher - " + ace.getMessage());
					}
					
					// No updates from GPS: stop and check again in ten minutes
					scheduleAlarm(600000L);
					Log.v("LocationProvider", "NetworkOverGPS: GPSActivityWatcher - no location updates, stopping strategy");
				} else {
					// Checking periodically for still on
					scheduleAlarm(180000L);
					Log.i("LocationProvider", "NetworkOverGPS: GPSActivityWatcher - location updated!");
				}
			} else if (activeStrategy == null) {
				Log.i("LocationProvider", "NetworkOverGPS: GPSActivityWatcher - GPS wakeup");
				// We got here because is time to check if there are updates
				try {
					updateStrategy();
				} catch (ProviderException ace) {
					Log.e("LocationProvider", "NetworkOverGPS: GPSActivityWatcher - " + ace.getMessage());
				}
			}
			
			// Cleared after every alarm so that each window counts only its own updates.
			locationReceived = false;
		}
	};

	/**
	 * This method is called when the location has changed.
	 * 
	 * @param location
	 *            provided location object
	 */
	@Override
	public final void onLocationUpdate(final Location location) {
		Log.i("LocationProvider", "NetworkOverGPS: onLocationUpdate - " + location.getProvider());
		// Any forwarded location counts, including the "disabled" marker that ObserverListener
		// sends and fixes from network strategies.
		locationReceived = true;
		if (this.observer != null) {
			this.observer.onLocationUpdate(location);
		}
	}

	/**
	 * Listener for the network provider availability.
	 */
	private LocationListener providerListener = new LocationListener() {
		@Override
		public final void onLocationChanged(Location location) {
			// Intentionally left blank
		}

		@Override
		public final void onProviderDisabled(String provider) {
			Log.i("LocationProvider", "NetworkOverGPS: NetworkproviderWatcher - onProviderDisabled: " + provider);
			// Only the network provider matters. Disabling it leads updateStrategy to fall back to
			// GPS.
			if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
				try {
					updateStrategy();
				} catch (ProviderException ace) {
					Log.e("LocationProvider", "NetworkOverGPS: NetworkproviderWatcher - " + ace.getMessage());
				}
			}
		}

		@Override
		public final void onProviderEnabled(String provider) {
			Log.i("LocationProvider", "NetworkOverGPS: NetworkproviderWatcher - onProviderEnabled: " + provider);
			if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
				// Enabling is acted on only while some network is active.
				if (NetworkOverGpsStrategy.this.connectivityManager
						.getActiveNetworkInfo() != null) {
					try {
						updateStrategy();
					} catch (ProviderException ace) {
						Log.e("LocationProvider", "NetworkOverGPS: NetworkproviderWatcher - " + ace.getMessage());
					}
				}
			}
		}

		@Override
		public final void onStatusChanged(String provider, int status,
				Bundle extras) {
			// Intentionally left blank
		}
	};

	/**
	 * Selects the strategy that fits the current connectivity and starts it
	 * if it differs from the active one.
	 * <p>
	 * A check is scheduled after three minutes: of GPS activity when GPS is
	 * selected, else a retry if the start fails.
	 */
	private void updateStrategy() throws ProviderException {
		// Selects Network with an Internet connection as the preferred strategy
		Strategy requestedStrategy = Strategy.STRATEGY_GPS;
		// Both conditions are required: an Internet connection and an enabled network provider.
		// Otherwise GPS is used.
		if ((this.mobileConnected || this.wifiConnected)
				&& this.locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			requestedStrategy = preferredStrategy;
		}

		// Nothing is restarted when the choice is unchanged, which also leaves any pending GPS
		// check alarm in place.
		if (activeStrategy == requestedStrategy) {
			return;
		}

		// stopStrategy cancels any pending alarm, which is why the GPS check is scheduled only
		// after this call.
		stopStrategy();

		// Schedules next check, which also retries the start if it throws below
		this.scheduleAlarm(180000L);

		// Starts the strategy
		this.primaryStrategy.start(requestedStrategy, this.options, this, this.filterChain);
		// locationReceived is cleared so the first check counts only updates from the strategy
		// just started.
		this.activeStrategy = requestedStrategy;
		this.locationReceived = false;
		Log.v("LocationProvider", "NetworkOverGPS: start - strategy " + requestedStrategy.toString() + " started");
	}

	/**
	 * Stops current strategy.
	 */
	private void stopStrategy() throws ProviderException {
		// Cancels any alarm pending
		cancelAlarm();

		// Cancels current strategy
		this.primaryStrategy.stop();
		this.activeStrategy = null;
	}

	/**
	 * Schedules an alarm after the given delay, in milliseconds.
	 */
	private void scheduleAlarm(long delay) {
		// Cancels any alarm pending
		cancelAlarm();

		// Schedule next alarm
		this.alarmIntent = PendingIntent.getBroadcast(this.context, 0,
				new Intent(this.alarmAction), 0);
		// ELAPSED_REALTIME_WAKEUP counts time spent asleep and wakes the device, so the check
		// fires even during sleep. Request code 0 with flags 0 matches the same PendingIntent each
		// time, and that is the one cancelAlarm cancels.
		this.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + delay, this.alarmIntent);
		// 180000 ms logs as 3 minutes and 600000 as 10. Integer division drops any remainder.
		Log.i("LocationProvider", "NetworkOverGPS: setAlarmTo " + (delay / 60000) + " minutes from now");
	}

	/**
	 * Cancels any alarm pending.
	 */
	private void cancelAlarm() {
		// Clearing the field makes repeated cancels harmless.
		if (this.alarmIntent != null) {
			this.alarmManager.cancel(this.alarmIntent);
			this.alarmIntent = null;
			Log.i("LocationProvider", "NetworkOverGPS: pending alarm cancelled");
		}
	}
}
