/*
 * Switches between the other strategies as connectivity changes. While mobile data or Wi-Fi is
 * connected and the network provider is enabled, it runs the preferred online strategy (Play
 * Services when available, otherwise network); otherwise it runs GPS, always through its own
 * StrategyManager. Connectivity broadcasts and network-provider callbacks call selectStrategy to
 * switch, and a self-rearming alarm pauses GPS when it yields no fixes. Inner strategies report to
 * onLocation, which marks locationReceived for that check and forwards to the caller's observer.
 * start must run before stop, because stop unregisters what start registered.
 */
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
import com.intel.context.provider.location.request.LocationOptions;
import com.intel.context.provider.location.exception.LocationException;
import com.intel.context.provider.location.filter.FilterChain;
import com.intel.context.provider.location.strategy.StrategyManager.StrategyType;

/**
 * Coordinates a more efficient location fetch by using NETWORK strategy for
 * real time and GPS for frequent updates.
 */
public final class NetworkOverGpsStrategy implements LocationStrategy, IStrategyObserver
{
    /** Application context */
    private Context context = null;
    /** Individual Strategy holder */
    private StrategyManager strategyManager = null;
    /** Currently running strategy */
    private StrategyManager.StrategyType currentStrategyType = null;
    /** Holder for customized options */
    private LocationOptions options = null;
    /** Observer for new location data */
    private IStrategyObserver observer = null;
    /** piled up Filters to be applied on location data */
    private FilterChain filterChain = null;
    /** Location Manager */
    private LocationManager locationManager = null;
    /** Connectivity Manager */
    private ConnectivityManager connectivityManager = null;
    /** Health Flag for connectivity */
    private boolean mobileConnected = false;
    /** Health Flag for connectivity */
    private boolean wifiConnected = false;
    /** Preferred strategy while online */
    private StrategyType preferredStrategyType = null;
    /** Alarm manager for setting Alarms */
    private AlarmManager alarmManager = null;
    /** Reference which will allow canceling the registered alarm */
    private PendingIntent alarmIntent = null;
    /** Flag To ensure a location was received */
    private boolean locationReceived = false;

    /** Tag for Alarm brodcasts @see gpsActivityReceiver */
    private static final String ALARM_ACTION = NetworkOverGpsStrategy.class.getName()+".ALARM";

    /**
     * Updates the mobile and Wi-Fi flags from each connectivity broadcast and then reselects the
     * strategy; a network of any other type changes neither flag but still triggers reselection.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            String action = intent.getAction();
            if (action.compareTo(ConnectivityManager.CONNECTIVITY_ACTION) != 0)
                return;

            try
            {
                // The NetworkInfo extra describes the network whose state changed, so only the
                // flag for its type is updated.
                NetworkInfo info = (NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (info.isConnected())
                {
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE)
                    {
                        mobileConnected = true;
                    }
                    else if (info.getType() == ConnectivityManager.TYPE_WIFI)
                    {
                        wifiConnected = true;
                    }
                }
                else
                {
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE)
                        mobileConnected = false;
                    else if (info.getType() == ConnectivityManager.TYPE_WIFI)
                        wifiConnected = false;
                }

                selectStrategy();
            }
            catch (LocationException e) {
                Log.e("LocationProvider", "NetworkOverGPS: ConnectivityWatcher");
            }
        }
    };

    /**
     * Fires on the alarm set by setAlarm. While GPS runs, a period with no fixes stops it and
     * waits 10 minutes (600000 ms), and a period with fixes rearms the 3-minute (180000 ms) check.
     * With nothing running, as after that pause, it reselects, which arms a new 3-minute alarm.
     * For any other running strategy it does nothing and the alarm is not rearmed.
     */
    private BroadcastReceiver gpsActivityReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {

            if (currentStrategyType == StrategyType.STRATEGY_GPS)
            {
                if (!locationReceived)
                {
                    try
                    {
                        stopCurrentStrategy();
                    }
                    catch (LocationException e) {
                        Log.e("LocationProvider", "NetworkOverGPS: GPSActivityWatcher");
                    }

                    // No location since the last alarm: retry in 10min
                    setAlarm(1000 * 60 * 10);
                }
                else
                {
                    // Gps working - check again in 3 minutes.
                    setAlarm(1000 * 60 * 3);
                }
            }
            else if (currentStrategyType == null)
            {
                try
                {
                    selectStrategy();
                }
                catch (LocationException e) {
                    Log.e("LocationProvider", "NetworkOverGPS: GPSActivityWatcher");
                }
            }
            // Reset on every alarm so the next check counts only fixes received after this one.
            locationReceived = false;
        }
    };

    /**
     * Registered for its provider callbacks; its location callback ignores fixes, which come from
     * the inner strategy instead.
     */
    private LocationListener networkProviderListener = new LocationListener()
    {
        @Override
        public void onLocationChanged(Location location)
        {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            // Disabling the network provider makes selectStrategy fall back to GPS, because it
            // checks isProviderEnabled.
            if (!provider.equals(LocationManager.NETWORK_PROVIDER))
                return;

            try
            {
                selectStrategy();
            }
            catch (LocationException e) {
                Log.e("LocationProvider", "NetworkOverGPS: NetworkproviderWatcher");
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (!provider.equals(LocationManager.NETWORK_PROVIDER)
                    || connectivityManager.getActiveNetworkInfo() == null)
                return;

            try
            {
                selectStrategy();
            }
            catch (LocationException e) {
                Log.e("LocationProvider", "NetworkOverGPS: NetworkproviderWatcher");
            }
        }
    };

    /**
     * Creates a new instance of this strategy.
     *
     * @param context The application context.
     */
    public NetworkOverGpsStrategy(final Context context)
    {
        this.context = context;
        strategyManager = new StrategyManager(this.context);

        connectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        locationManager = (LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE);
        alarmManager = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);

        // Network is the default online choice; it is replaced only when Play Services reports
        // SUCCESS.
        preferredStrategyType = StrategyType.STRATEGY_NETWORK;

        try
        {
            // NoClassDefFoundError means the Play Services library is absent at runtime, so the
            // network strategy stays preferred.
            if (ConnectionResult.SUCCESS == GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context))
                preferredStrategyType = StrategyType.STRATEGY_GOOGLE_PLAY_SERVICE;
        }
        catch (NoClassDefFoundError e) {
            Log.e("LocationProvider", "NetworkOverGPS: Error checking Google Play Service");

        }
    }

    @Override
    public StrategyManager.StrategyType getStrategyType()
    {
        return StrategyType.STRATEGY_NETWORK_OVER_GPS;
    }

    @Override
    public void start(final LocationOptions options, final IStrategyObserver observer, final FilterChain filterChain) throws LocationException
    {
        // The caller's options are replaced by a fixed 50000 ms minimum time; minDistance is
        // absent from the JSON and so stays 0.
        this.options = new LocationOptions("{\"minTime\": 50000}");
        this.observer = observer;
        this.filterChain = filterChain;

        // On a first start both connectivity flags are still false, so this picks GPS until a
        // connectivity broadcast reports a connection.
        this.selectStrategy();

        try
        {
            // A one-hour interval (60*60*1000 = 3600000 ms) with distance 0; the listener acts
            // only on provider enable and disable callbacks, and a failure is logged while start
            // goes on.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                                   60L * 60 * 1000, 0, networkProviderListener);
        }
        catch (Exception e)
        {
            Log.e("LocationProvider", "NetworkOverGPS: start");
        }

        // Watch for connect/disconnect
        context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Watch for the alarm checking GPS activity.
        context.registerReceiver(gpsActivityReceiver, new IntentFilter(ALARM_ACTION));
    }

    @Override
    public void stop() throws LocationException
    {
        // Assumes start registered both receivers; Context.unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        locationManager.removeUpdates(networkProviderListener);
        context.unregisterReceiver(connectivityReceiver);
        context.unregisterReceiver(gpsActivityReceiver);

        // This also cancels any pending alarm, so no GPS check fires after stop.
        stopCurrentStrategy();
    }

    @Override
    public void onLocation(Location location)
    {
        // Any delivery, including the "disabled" location that LocationUpdateListener sends when a
        // provider is turned off, counts as activity for gpsActivityReceiver.
        locationReceived = true;

        if (observer != null)
        {
            observer.onLocation(location);
        }
    }

    /** Starts a location strategy based on the current connectivity */
    private void selectStrategy() throws LocationException {
        // Example: Wi-Fi connected with the network provider enabled gives preferredStrategyType;
        // Wi-Fi connected with that provider disabled, or no connection at all, gives GPS.
        boolean isOnline = mobileConnected || wifiConnected;

        StrategyType strategy = StrategyType.STRATEGY_GPS;

        if (isOnline && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            strategy = preferredStrategyType;

        // Returning when the choice is unchanged keeps repeated broadcasts from restarting the
        // running strategy or resetting the alarm.
        if (currentStrategyType == strategy)
            return;

        stopCurrentStrategy();

        // The alarm is armed before startStrategy for every strategy; if that throws,
        // currentStrategyType stays null and the alarm's null branch retries selection 3 minutes
        // later. Check GPS activity in 3min. @see gpsActivityReceiver
        setAlarm(1000 * 60 * 3);

        // StrategyManager throws IllegalArgumentException when filterChain is null, so start needs
        // a non-null chain; inner strategies report back through onLocation because this object is
        // passed as the observer.
        strategyManager.startStrategy(strategy, options, this, filterChain);
        currentStrategyType = strategy;
        // A fresh strategy begins its 3-minute check with no fixes counted.
        locationReceived = false;
    }

    /**
     * This will stop and clean the current used strategy
     *
     * @throws LocationException
     */
    private void stopCurrentStrategy() throws LocationException
    {
        // Clearing currentStrategyType makes gpsActivityReceiver and the next selectStrategy treat
        // nothing as running; StrategyManager.stopStrategy logs stop failures instead of throwing
        // them.
        cancelAlarm();
        strategyManager.stopStrategy();
        currentStrategyType = null;
    }

    /**
     * Keeps at most one pending alarm by cancelling any previous one first; the delay counts from
     * SystemClock.elapsedRealtime, and ELAPSED_REALTIME_WAKEUP wakes the device when the alarm is
     * due.
     */
    private void setAlarm(long msec)
    {
        // cancel previously set alarm
        cancelAlarm();

        Intent intent = new Intent(ALARM_ACTION);

        // set alarmIntent for next
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                         SystemClock.elapsedRealtime()+msec,
                         alarmIntent);
    }

    private void cancelAlarm()
    {
        // The null check makes repeated calls harmless; nulling the field marks that no alarm is
        // pending.
        if(alarmIntent != null)
        {
            alarmManager.cancel(alarmIntent);
            alarmIntent = null;
        }
    }

}
