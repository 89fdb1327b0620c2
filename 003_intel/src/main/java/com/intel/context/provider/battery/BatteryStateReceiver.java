package com.intel.context.provider.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import com.intel.context.item.Battery;
import com.intel.context.item.battery.BatteryStatus;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.statemanager.itemhelpers.ItemHelper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Publishes the battery state according to the current battery level and status, and the mode of operation.
 * (ECONOMIZER_MODE, FULL_MODE, MEDIUM_MODE)
 * 
 */
public final class BatteryStateReceiver extends BroadcastReceiver {
    /**
     * These defaults stay in force when the constructor gets a non-positive interval or a null or
     * empty mode.
     */
    private String mode = "FULL_MODE";
    private int interval = 120000;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    // Publisher object
    private IProviderPublisher publisher = null;
    // To ensure the interval
    private long lastCheckTime;
    /**
     * Holds the last estimate across broadcasts, so a reading with no level change reuses it. It
     * starts at 0 whenever a new receiver is made, even though the saved preferences persist.
     */
    private long remainingBatteryLife = 0;
    /**
     * Starts at 0 and changes only when a state is published, so an unchanged state is never
     * published twice in a row.
     */
    private int lastStateHash = 0;
    /**
     * Starts false, so the first accepted broadcast while plugged in counts as a plug change.
     */
    private boolean plugged = false;
    /**
     * Battery level of the last published state.
     */
    private long levelPublished = 0;

    /**
     * Creates battery observer
     * 
     */
    public BatteryStateReceiver(IProviderPublisher publisher, int intervalMilliseconds, String mode) {
        this.publisher = publisher;

        if (intervalMilliseconds > 0) {
            this.interval = intervalMilliseconds;
        }

        if (mode != null && !mode.isEmpty()) {
            this.mode = mode;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Battery battery;
        int levelInterval;
        boolean isPlugged;

        int hashState;
        boolean callOnState = false;
        prefs = context.getSharedPreferences("BatteryHarvesterPreferences", Context.MODE_PRIVATE);
        editor = prefs.edit();
        // A disconnect only stamps the time used for time on battery. It publishes nothing and
        // leaves lastCheckTime alone, so the next status broadcast is not throttled by it.
        if (action.equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
            editor.putLong("lastConnected", Calendar.getInstance().getTimeInMillis());
            editor.commit();
        } else {
            // Discard all intents in less than interval ms.
            if (Calendar.getInstance().getTimeInMillis() - lastCheckTime > interval) {
                // The setters below fill in every value.
                battery = new Battery(0, false, BatteryStatus.UNKNOWN, false);

                /*
                 * In case the mode is not FULL_MODE, the state is published only if the phone is plugged on or off, or the
                 * energy level has changed enough.
                 */

                levelInterval = (int) Math.abs(levelPublished - getBatteryLevel(intent));
                isPlugged = isPlugged(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));

                boolean pluggedChanged = plugged != isPlugged;

                // Updated on every accepted broadcast whether or not anything is published, so a
                // plug change that fails the hash check is not reported later.
                plugged = isPlugged;

                // levelInterval compares against levelPublished, the last published level. For
                // example, published 80 and now 76 gives 4:
                // enough for MEDIUM_MODE (3) but not for ECONOMIZER_MODE (5). Any other mode
                // string leaves callOnState false, so nothing is ever published.
                if (mode.equals("FULL_MODE")) {
                    callOnState = true;
                } else {
                    if (mode.equals("MEDIUM_MODE")) {
                        if (levelInterval >= 3 || pluggedChanged) {
                            callOnState = true;
                        }
                    } else {
                        if (mode.equals("ECONOMIZER_MODE")) {
                            if (levelInterval >= 5 || pluggedChanged) {
                                callOnState = true;
                            }
                        }
                    }
                }

                battery.setPlugged(isPlugged(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)));
                battery.setLevel(getBatteryLevel(intent));

                // A missing status extra reads as 0 and falls to UNKNOWN.
                switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0)) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        battery.setStatus(BatteryStatus.CHARGING);
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        battery.setStatus(BatteryStatus.DISCHARGING);
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        battery.setStatus(BatteryStatus.FULL);
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        battery.setStatus(BatteryStatus.NOT_CHARGING);
                        break;
                    default:
                        battery.setStatus(BatteryStatus.UNKNOWN);
                        break;
                }

                battery.setBatteryPresent(intent.getExtras().getBoolean(BatteryManager.EXTRA_PRESENT));
                // The extra is in tenths of a degree Celsius, and integer division truncates: 365
                // becomes 36.
                battery.setTemperature(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10);

                // Time On Battery Source in minutes
                boolean connected = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING
                        || isPlugged(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
                long lastConnect = prefs.getLong("lastConnected", 0);
                long msOnBattery = 0;

                // CHARGING or a plugged source clears the disconnect stamp.
                if (connected && lastConnect > 0) {
                    // Set last connect time to 0.
                    editor.putLong("lastConnected", 0);
                    editor.commit();
                } else {
                    if (lastConnect > 0) {
                        // For example, 5,400,000 ms since disconnect is 5400 s, stored as 90
                        // minutes.
                        msOnBattery = Calendar.getInstance().getTimeInMillis() - lastConnect;
                    }
                }
                // Store
                battery.setTimeOnBattery(TimeUnit.MILLISECONDS.toSeconds(msOnBattery) / 60);

                // Remaining Battery Life
                long calcRemainingBatteryLife = 0;
                long batteryLevel = getBatteryLevel(intent);
                long remainingBatteryLifeSaved = prefs.getLong("remainingBatteryLifeSaved", 0);
                long levelSaved = prefs.getLong("levelSaved", 0);

                // The first sample only records the time and level, so the estimate is 0.
                if (remainingBatteryLifeSaved == 0) {
                    editor.putLong("remainingBatteryLifeSaved", Calendar.getInstance().getTimeInMillis());
                    editor.putLong("levelSaved", batteryLevel);
                    editor.commit();
                    calcRemainingBatteryLife = 0;
                } else {
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    long timeDiff = currentTime - remainingBatteryLifeSaved;
                    long levelDiff = Math.abs(levelSaved - batteryLevel);

                    // With no level change the sample is not reset. Elapsed time keeps growing
                    // until the level moves, and the previous estimate is reused meanwhile.
                    if (levelDiff > 0) {
                        // Milliseconds per percent times the current level. For example, 1,800,000
                        // ms for 80 to 75 is 360,000 ms per percent; at 75 that is 27,000,000 ms,
                        // or 450 minutes. The diff is absolute, so charging also produces an
                        // estimate.
                        long msLeft = (timeDiff / levelDiff) * batteryLevel;

                        editor.putLong("remainingBatteryLifeSaved", currentTime);
                        editor.putLong("levelSaved", batteryLevel);
                        editor.commit();

                        remainingBatteryLife = TimeUnit.MILLISECONDS.toSeconds(msLeft) / 60;
                        // Store on remaining battery life
                    }

                    calcRemainingBatteryLife = remainingBatteryLife;
                }

                battery.setRemainingBatteryLife(calcRemainingBatteryLife);

                // calculate hashcode
                hashState = ItemHelper.getStateValue(battery).hashCode();

                // call the listener when state is changed.
                if (publisher != null) {
                    // The hash covers every field, time on battery included, so in FULL_MODE a new
                    // minute alone triggers a publish.
                    if ((lastStateHash != hashState) && callOnState) {
                        publisher.updateState(battery);
                        lastStateHash = hashState;
                        levelPublished = batteryLevel;
                    }
                }

                // Set after every processed broadcast, published or not. Its initial 0 lets the
                // first broadcast through.
                lastCheckTime = Calendar.getInstance().getTimeInMillis();
            }
        }
    }

    /**
     * Return the battery level.
     * 
     * @param batteryIntent current status
     * @return Current battery level.
     */
    private static int getBatteryLevel(Intent batteryIntent) {
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

        // Guards against a missing or invalid scale.
        if (scale > 0) {
            // For example, level 45 on scale 50 gives 90.
            return (level * 100 / scale);
        }

        return 0;
    }

    /**
     * Return if the battery is connected.
     * 
     * @param pluggedType Plugged type extra of the battery intent.
     * @return If the battery is plugged or not.
     */
    private static boolean isPlugged(int pluggedType) {
        // Any other value, including the 0 default for a missing extra, counts as unplugged.
        switch (pluggedType) {
            case BatteryManager.BATTERY_PLUGGED_AC:
            case BatteryManager.BATTERY_PLUGGED_USB:
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return true;
            default:
                return false;
        }
    }
}
