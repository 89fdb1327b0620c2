/*
 * Stand-in for the Estimote beacon SDK's BeaconManager (the SDK is not served on Maven Central).
 * Bluetooth presence and state come from the host. Ranging runs on the main looper: each cycle
 * scans for the scan period, reports the beacons in range that the region matches, then waits.
 * The beacons in range are the ones a run gives to setBeaconsInRange.
 */
package com.estimote.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeaconManager {

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    private static volatile List<Beacon> beaconsInRange = Collections.emptyList();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RangingListener rangingListener;
    private long scanPeriodMillis = 1000;
    private long waitTimeMillis = 0;
    private final Map<Region, Runnable> rangings = new HashMap<Region, Runnable>();

    public BeaconManager(Context context) {
        this.context = context;
    }

    /** Sets the beacons that later scans see in range. */
    public static void setBeaconsInRange(List<Beacon> beacons) {
        beaconsInRange = new ArrayList<Beacon>(beacons);
    }

    public boolean hasBluetooth() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothEnabled() {
        BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void setForegroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
        this.scanPeriodMillis = scanPeriodMillis;
        this.waitTimeMillis = waitTimeMillis;
    }

    /** The app stays in the foreground here, so only the foreground period applies. */
    public void setBackgroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
    }

    public void setRangingListener(RangingListener listener) {
        this.rangingListener = listener;
    }

    public void connect(ServiceReadyCallback callback) {
        callback.onServiceReady();
    }

    public void startRanging(final Region region) throws RemoteException {
        stopRanging(region);
        Runnable scan = new Runnable() {
            @Override
            public void run() {
                List<Beacon> found = new ArrayList<Beacon>();
                for (Beacon beacon : beaconsInRange) {
                    if (region.contains(beacon)) {
                        found.add(beacon);
                    }
                }
                if (rangingListener != null) {
                    rangingListener.onBeaconsDiscovered(region, found);
                }
                handler.postDelayed(this, waitTimeMillis + scanPeriodMillis);
            }
        };
        rangings.put(region, scan);
        handler.postDelayed(scan, scanPeriodMillis);
    }

    public void stopRanging(Region region) throws RemoteException {
        Runnable scan = rangings.remove(region);
        if (scan != null) {
            handler.removeCallbacks(scan);
        }
    }

    public void disconnect() {
        for (Runnable scan : rangings.values()) {
            handler.removeCallbacks(scan);
        }
        rangings.clear();
    }
}
