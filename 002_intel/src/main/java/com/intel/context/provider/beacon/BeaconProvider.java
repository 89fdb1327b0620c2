/*
 * Ranges for nearby Bluetooth beacons and publishes each ranging result as a Beacons item listing
 * MAC address, upper-cased proximity UUID, RSSI, proximity status and computed accuracy. start
 * reads optional interval settings, installs the ranging listener, checks Bluetooth, applies the
 * scan periods and connects; ranging over REGION begins only once the manager's service reports
 * ready. stop stops ranging, disconnects and drops the manager, so a later start builds a new one.
 */
package com.intel.context.provider.beacon;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.estimote.sdk.Utils;
import com.intel.context.util.ValueUtils;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.Beacons;
import com.intel.context.item.beacons.BeaconInfo;
import com.intel.context.item.beacons.BeaconStatus;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;

import java.util.ArrayList;
import java.util.List;

public class BeaconProvider implements IStateProvider {

  /**
   * Kept across start calls while set; stop sets it to null.
   */
  BeaconManager beaconManager;

  /** Used to fire Context items to the service */
  private IProviderPublisher publisher = null;
  /** Context received at start */
  private Context context;

  static final String TAG = BeaconProvider.class.getSimpleName();

  /**
   * The single region that start begins ranging and stop stops.
   */
  static final Region REGION = new Region("rid", null, null, null);

  // Defaults values in milliseconds
  private int monitorInterval = 30000;
  /**
   * Passed, after monitorInterval, as the second argument of both the foreground and background
   * scan period setters.
   */
  private int scanInterval = 5000;

  @Override
  public void start(final Context providerContext, final IProviderPublisher providerPublisher, final Bundle providerSettings) throws ContextProviderException {

    publisher = providerPublisher;
    context = providerContext;

    if (providerSettings != null) {
      if (!ValueUtils.isTypeCompatible(providerSettings, Integer.class, "MONITOR_INTERVAL")
          || !ValueUtils.isTypeCompatible(providerSettings, Integer.class, "SCAN_INTERVAL")) {
        Log.e(TAG, "Intervals have invalid values");
        throw new ContextProviderException("Interval settings have invalid types");
      }

      monitorInterval = providerSettings.getInt("MONITOR_INTERVAL", monitorInterval);
      scanInterval = providerSettings.getInt("SCAN_INTERVAL", scanInterval);
    }

    if (beaconManager == null) {
      beaconManager = new BeaconManager(context);
    }

    // Each discovery is published as a whole list, so a scan with no beacons still publishes an
    // empty Beacons item.
    beaconManager.setRangingListener(new BeaconManager.RangingListener() {
      @Override public void onBeaconsDiscovered(Region region, List<Beacon> beacons) {
        if (publisher != null) {
          List<BeaconInfo> beaconList = new ArrayList<BeaconInfo>();

          for (Beacon beacon : beacons) {
            beaconList.add(new BeaconInfo(beacon.getMacAddress(), beacon.getProximityUUID().toUpperCase(), beacon.getRssi(), getBeaconStatus(beacon), Utils.computeAccuracy(beacon)));
          }

          publisher.updateState(new Beacons(beaconList));
        }
      }
    });

    // Either failed Bluetooth check throws before scan periods are set or the manager connects, so
    // no ranging starts.
    if (!beaconManager.hasBluetooth()) {
      Log.e(TAG, "Device does not have Bluetooth device.");
      throw new ContextProviderException("Device does not have Bluetooth device.");
    }

    if (!beaconManager.isBluetoothEnabled()) {
      Log.e(TAG, "Bluetooth reciever is not enabled.");
      throw new ContextProviderException("Bluetooth reciever should be enabled.");
    }

    beaconManager.setForegroundScanPeriod(monitorInterval, scanInterval);
    beaconManager.setBackgroundScanPeriod(monitorInterval, scanInterval);

    // Ranging is started only in the ready callback; a RemoteException there is just logged, after
    // start has already returned.
    beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
      @Override public void onServiceReady() {
        try {
          beaconManager.startRanging(REGION);
        } catch (RemoteException e) {
          Log.e(TAG, "Estimote Beacon manager could not start ranging.");
        }
      }
    });
  }

  @Override
  public void stop() {
    try {
      // A RemoteException from either call is logged, and the manager reference is dropped in both
      // cases.
      beaconManager.stopRanging(REGION);
      beaconManager.disconnect();
    } catch (RemoteException e) {
      Log.e(TAG, "Estimote Beacon manager could not stop ranging.");
    }

    beaconManager = null;
  }

  /**
   * FAR, NEAR and IMMEDIATE map to the matching BeaconStatus; any other proximity gives UNKNOWN.
   */
  private static BeaconStatus getBeaconStatus(Beacon beacon) {
    Utils.Proximity proximity;
    proximity = Utils.computeProximity(beacon);

    if (proximity == Utils.Proximity.FAR) {
      return BeaconStatus.FAR;
    } else if (proximity == Utils.Proximity.NEAR) {
      return BeaconStatus.NEAR;
    } else if (proximity == Utils.Proximity.IMMEDIATE) {
      return BeaconStatus.IMMEDIATE;
    } else {
      return BeaconStatus.UNKNOWN;
    }
  }
}
