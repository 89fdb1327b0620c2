/*
 * Switches location tracking between a network-based strategy and GPS, and limits GPS use with an
 * alarm cycle. GPS is chosen unless mobile or Wi-Fi is connected and the network location provider
 * is enabled. start stores the listener and callback, picks a strategy through updateStrategy,
 * then registers a watcher on the network provider and receivers for connectivity broadcasts and
 * its own alarm action; stop unregisters all three and stops the running strategy. The running
 * strategy reports fixes to onLocationUpdate, which sets locationUpdated and forwards them. The
 * flags, currentStrategy and pendingAlarm are shared by the receivers and the private methods,
 * which keep them consistent with each other.
 */
package com.intel.context.provider.location.networkgps;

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
import com.intel.context.provider.location.callback.LocationCallback;
import com.intel.context.provider.location.config.ProviderConfig;
import com.intel.context.provider.location.exception.ProviderException;

public final class NetworkOverGpsProvider implements LocationProvider, LocationUpdateListener {
    /**
     * Built from the class name so no other component shares it. setAlarm puts it in the alarm
     * intent and start filters gpsActivityReceiver on it, so both uses must stay the same string.
     */
    private final static String ALARM_ACTION = NetworkOverGpsProvider.class.getName() + ".ALARM";
    /**
     * 3 * 60 * 1000 = 180000 ms, added to the elapsed-realtime clock in setAlarm; it is how long
     * GPS may scan before its activity is checked.
     */
    private final static long SCANNING_DELAY = 3 * 60 * 1000; // 3 minutes
    /**
     * 10 * 60 * 1000 = 600000 ms that GPS stays off after a scan period that produced no fix.
     */
    private final static long REST_DELAY = 10 * 60 * 1000; // 10 minutes

    private Context context = null;
    private StrategyController strategyManager = null;
    /**
     * Null means no strategy is running; updateStrategy sets it and stopStrategy clears it.
     * gpsActivityReceiver reads this null state as a rest period.
     */
    private StrategyController.Strategy currentStrategy = null;
    // location config
    private ProviderConfig config = null;
    // listener to be notified when a new location update is received
    private LocationUpdateListener listener = null;
    private LocationCallback callback = null;
    private LocationManager locationManager = null;
    private ConnectivityManager connectivityManager = null;
    // connectivity states
    private boolean mobileConnected = false;
    /**
     * Both start false, so the first updateStrategy call in start picks GPS until
     * connectivityReceiver reports a connection.
     */
    private boolean wifiConnected = false;
    // preferred network strategy
    private StrategyController.Strategy preferredStrategy = null;
    // alarm manager
    private AlarmManager alarmManager = null;
    /**
     * Non-null only while an alarm is scheduled; cancelAlarm uses it to cancel that alarm and then
     * clears it.
     */
    private PendingIntent pendingAlarm = null;
    // this flag is set true when a location update is received, and set false
    // whenever the alarm is received
    private boolean locationUpdated = false;

    public NetworkOverGpsProvider(Context context) {
        this.context = context;
        strategyManager = new StrategyController(this.context);
        connectivityManager = (ConnectivityManager)this.context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        locationManager = (LocationManager)this.context.
                getSystemService(Context.LOCATION_SERVICE);
        alarmManager = (AlarmManager)this.context.
                getSystemService(Context.ALARM_SERVICE);

        // check if google play service is available
        preferredStrategy = StrategyController.Strategy.STRATEGY_NETWORK;
        // If the Play Services classes cannot be loaded, the error is logged and the preference
        // stays STRATEGY_NETWORK.
        try {
            // Only a SUCCESS result selects Play Services; any other availability code keeps the
            // network strategy.
            if (ConnectionResult.SUCCESS ==
                    GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context)) {
                preferredStrategy = StrategyController.Strategy.STRATEGY_GOOGLE_PLAY_SERVICE;
            }
        } catch (NoClassDefFoundError err) {
            Log.e(TAG, "NetworkOverGPS: Error checking Google Play Service", err);
        }
        Log.i(TAG, new StringBuilder().
                append("NetworkOverGPS: using ").
                append(preferredStrategy).
                append(" strategy!").toString());
    }

    /**
     * The config argument is ignored. The field is replaced before updateStrategy runs because
     * strategyManager.start receives it.
     */
    @Override
    public void start(ProviderConfig config, LocationUpdateListener listener, LocationCallback callback)
            throws ProviderException {
        Log.i(TAG, "NetworkOverGPS: start!");

        // the internal strategies use a fixed minimum time between updates
        this.config = new ProviderConfig("{\"minTime\": 50000}");
        this.listener = listener;
        this.callback = callback;

        // update strategy
        updateStrategy();

        // register to provider updates
        try {
            // Interval of 60 * 60 * 1000 ms (one hour) and zero distance. providerListener ignores
            // fixes and is used for its enable and disable callbacks. A failure here is only
            // logged, and start goes on to register the receivers.
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 60 * 60 * 1000, 0.0f, providerListener);
            Log.i(TAG, "NetworkOverGPS: start - network provider watcher - registered");
        } catch (Exception e) {
            Log.e(TAG, new StringBuilder().
                    append("NetworkOverGPS: start - network provider watcher - ").
                    append(e.getMessage()).toString());
        }

        // register to receive connectivity changes
        context.registerReceiver(connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        Log.i(TAG, "NetworkOverGPS: start - connectivity watcher - registered");

        // register to receive alarms for GPS activity
        context.registerReceiver(gpsActivityReceiver, new IntentFilter(ALARM_ACTION));
        Log.i(TAG, "NetworkOverGPS: start - GPS activity watcher - registered");
    }

    /**
     * Both receivers must have been registered by start, because Context.unregisterReceiver throws
     * for a receiver that is not registered. stopStrategy runs last and also cancels any pending
     * alarm.
     */
    @Override
    public void stop() throws ProviderException {
        Log.i(TAG, "NetworkOverGPS: stop!");

        // unregister to provider updates
        locationManager.removeUpdates(providerListener);

        // unregister to connectivity changes
        context.unregisterReceiver(connectivityReceiver);

        // unregister alarms receiver
        context.unregisterReceiver(gpsActivityReceiver);

        // stop last strategy
        stopStrategy();
    }

    @Override
    public StrategyController.Strategy getStrategy() {
        return StrategyController.Strategy.STRATEGY_NETWORK_OVER_GPS;
    }

    /**
     * Called by the strategy that updateStrategy started with this object as its listener. The
     * flag it sets is what gpsActivityReceiver checks at the end of each scan period.
     */
    @Override
    public void onLocationUpdate(Location location) {
        Log.i(TAG, new StringBuilder().
                append("NetworkOverGPS: onLocationUpdate - ").
                append(location.getProvider()).
                toString());

        locationUpdated = true;

        if (listener != null) {
            listener.onLocationUpdate(location);
        }
    }

    /**
     * Example: Wi-Fi connected and network provider enabled with Play Services available gives
     * STRATEGY_GOOGLE_PLAY_SERVICE; losing Wi-Fi with mobile off gives STRATEGY_GPS. When the
     * result equals currentStrategy nothing is restarted and the alarm is left as it is.
     */
    private void updateStrategy() throws ProviderException {
        StrategyController.Strategy nextStrategy = StrategyController.Strategy.STRATEGY_GPS;

        if ((mobileConnected || wifiConnected) &&
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            nextStrategy = preferredStrategy;
        }

        // A null currentStrategy (the rest period) always differs, so a wakeup restarts either GPS
        // or the preferred strategy.
        if (currentStrategy != nextStrategy) {
            stopStrategy();

            // The alarm is set after stopStrategy, because stopStrategy cancels alarms and would
            // otherwise remove this one. Network strategies run with no alarm.
            if (nextStrategy == StrategyController.Strategy.STRATEGY_GPS) {
                // check for GPS location updates in three minutes
                setAlarm(SCANNING_DELAY);
            }

            strategyManager.start(nextStrategy, config, this, callback);
            currentStrategy = nextStrategy;
            // Cleared so that the first alarm judges only fixes received from this newly started
            // strategy.
            locationUpdated = false;

            Log.v(TAG, new StringBuilder().
                    append("NetworkOverGPS: start - strategy ").
                    append(nextStrategy.toString()).
                    append(" started").
                    toString());
        }
    }

    /**
     * Cancelling the alarm here ends any scan or rest cycle whenever a strategy stops. This is why
     * gpsActivityReceiver schedules the rest alarm only after calling this method.
     */
    private void stopStrategy() throws ProviderException {
        cancelAlarm();
        strategyManager.stop();
        currentStrategy = null;
    }

    /**
     * Any earlier alarm is cancelled first, so at most one is pending. ELAPSED_REALTIME_WAKEUP
     * fires even while the device sleeps. Example: a delay of 180000 fires three minutes after now
     * and logs "3 minutes".
     */
    private void setAlarm(long delay) {
        cancelAlarm();

        // setup an Alarm to avoid the use of GPS for more than x minutes
        Intent intent = new Intent(ALARM_ACTION);
        pendingAlarm = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmManager.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                (SystemClock.elapsedRealtime() + delay),
                pendingAlarm);

        Log.i(TAG, new StringBuilder().
            append("NetworkOverGPS: setAlarmTo ").
            append(delay / (60 * 1000)).
            append(" minutes from now").
            toString());
    }

    /**
     * Does nothing when no alarm is pending, so callers can use it unconditionally.
     */
    private void cancelAlarm() {
        if (pendingAlarm != null) {
            alarmManager.cancel(pendingAlarm);
            pendingAlarm = null;

            Log.i(TAG, "NetworkOverGPS: pending alarm cancelled");
        }
    }

    /**
     * Only mobile and Wi-Fi change the flags, and each flag tracks its own network. Example: Wi-Fi
     * disconnects while mobile stays connected, so the preferred strategy keeps running. Other
     * network types still trigger updateStrategy, which then sees no change.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().compareTo(ConnectivityManager.CONNECTIVITY_ACTION) == 0) {
                Log.i(TAG, "NetworkOverGPS: ConnectivityWatcher - connectivity changed");

                try {
                    NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    if (info.isConnected()) {
                        Log.i(TAG, new StringBuilder().
                                append("NetworkOverGPS: ConnectivityWatcher - ").
                                append(info.getTypeName()).
                                append(" is connected").
                                toString());

                        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                            mobileConnected = true;
                        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                            wifiConnected = true;
                        }
                    } else {
                        Log.i(TAG, new StringBuilder().
                                append("NetworkOverGPS: ConnectivityWatcher - ").
                                append(info.getTypeName()).
                                append(" is not connected").
                                toString());

                        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                            mobileConnected = false;
                        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                            wifiConnected = false;
                        }
                    }

                    updateStrategy();
                } catch (ProviderException e) {
                    Log.e(TAG, new StringBuilder().
                            append("NetworkOverGPS: ConnectivityWatcher - ").
                            append(e.getMessage()).toString());
                }
            }
        }
    };

    /**
     * The alarm decides only while GPS runs or while no strategy runs. If a network strategy is
     * active the alarm only clears locationUpdated.
     */
    private BroadcastReceiver gpsActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "NetworkOverGPS: GPSActivityWatcher - alarm received");

            if (currentStrategy == StrategyController.Strategy.STRATEGY_GPS) {
                Log.i(TAG, "NetworkOverGPS: GPSActivityWatcher - checking GPS updates");

                // without location updates since the last alarm, GPS rests for REST_DELAY;
                // otherwise it keeps scanning for another SCANNING_DELAY
                if (!locationUpdated) {
                    try {
                        stopStrategy();
                    } catch (ProviderException e) {
                        Log.e(TAG, new StringBuilder().
                                append("NetworkOverGPS: GPSActivityWatcher - ").
                                append(e.getMessage()).
                                toString());
                    }
                    // stopStrategy has set currentStrategy to null, so when this alarm fires the
                    // wakeup branch below runs.
                    setAlarm(REST_DELAY);
                    Log.v(TAG, "NetworkOverGPS: GPSActivityWatcher - no location updates, stopping strategy");
                } else {
                    // At least one fix arrived during the last period, so GPS keeps running for
                    // another three minutes.
                    setAlarm(SCANNING_DELAY);
                    Log.i(TAG, "NetworkOverGPS: GPSActivityWatcher - location updated!");
                }
            } else if (currentStrategy == null) {
                Log.i(TAG, "NetworkOverGPS: GPSActivityWatcher - GPS wakeup");
                try {
                    updateStrategy();
                } catch (ProviderException e) {
                    Log.e(TAG, new StringBuilder().
                            append("NetworkOverGPS: GPSActivityWatcher - ").
                            append(e.getMessage()).
                            toString());
                }
            }

            // Cleared after every alarm so that the next check counts only fixes that arrive after
            // this point.
            locationUpdated = false;
        }
    };

    /**
     * Fixes and status changes are ignored. Only enable and disable events for the network
     * provider cause the strategy to be re-evaluated.
     */
    private LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.i(TAG, new StringBuilder().
                    append("NetworkOverGPS: NetworkproviderWatcher - onProviderDisabled: ").
                    append(provider).
                    toString());

            // With the provider disabled, isProviderEnabled returns false in updateStrategy, so it
            // falls back to GPS whatever the connectivity flags say.
            if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                try {
                    updateStrategy();
                } catch (ProviderException e) {
                    Log.e(TAG, new StringBuilder().
                            append("NetworkOverGPS: NetworkproviderWatcher - ").
                            append(e.getMessage()).
                            toString());
                }
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.i(TAG, new StringBuilder().
                    append("NetworkOverGPS: NetworkproviderWatcher - onProviderEnabled: ").
                    append(provider).
                    toString());

            if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                // only switch when a network connection is active
                if (connectivityManager.getActiveNetworkInfo() != null) {
                    try {
                        updateStrategy();
                    } catch (ProviderException e) {
                        Log.e(TAG, new StringBuilder().
                                append("NetworkOverGPS: NetworkproviderWatcher - ").
                                append(e.getMessage()).
                                toString());
                    }
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
}
