package com.intel.context.provider.device.battery.stateHarvester;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import com.intel.context.Type;
import com.intel.context.item.BatteryItem;
import com.intel.context.provider.IProviderPublisher;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * @ingroup ProviderDevice
 * @brief Battery support class. Harvest battery input data and send context state to Listener. Info about batery:
 * * current level (percentage: [0...100])
 * * status: Charging, Discharing, Full or Not charging
 * * remaining battery life: estimated remaining battery life given current usage (minutes)
 * * time on battery: time since the device has been unplugged (if the device is not plugged, then 0)
 * * battery present: true is bettery is installed, false if there is no battery installed
 * * plugged: true if power source is plugged, false no power source is plugged.
 * * temperature: degree Celsisus [c]
 *
 */
public class BatteryHarvester
    extends
        BroadcastReceiver
{
    /**
     * Define for each power profile mode for which battery status should be allow
     */
    public static final String FULL_MODE = "FULL_MODE";
    public static final String MEDIUM_MODE = "MEDIUM_MODE";
    public static final String ECONOMIZER_MODE = "ECONOMIZER_MODE";

    /**
     * Default operation mode
     */
    private String OPERATION_MODE = FULL_MODE;

    /**
    *  SharedPreferences variables
    */
    private final String PREFS_NAME = "BatteryHarvesterPreferences";
    private final String LAST_CONNECTED = "lastConnected"; //prefs string to save the value lastConnected
    private final String REMAINING_BATTERY_LIFE_SAVED = "remainingBatteryLifeSaved"; //prefs string to save the value remainingBatteryLifeSaved
    private final String LEVEL_SAVED = "levelSaved"; //prefs string to save the value levelSaved
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    /**
     * Default of 2*60*1000 = 120000 ms, two minutes between processed broadcasts; the constructor
     * keeps it unless given a value above 0.
     */
    private int MONITOR_INTERVAL = 2*60*1000; // milliseconds
    /**
    *  Listener to BatteryHarvester to Listen the sensor update
    */
    private IProviderPublisher mPublisher = null;

    /**
     * last time Battery state is retrieved
     */
    private long lastTimeUpdated;

    /**
     * last time remaining battery life is calculated
     */
    private long lastRemainingBatteryLife = 0;

    /**
     * hash code of the sensing value of the last published state
     */
    private int lastStateHashCode = 0;

    /**
     * last plugged state
     */
    private boolean lastPluggedState = false;

    /**
     * battery level of the last published state
     */
    private int lastPublishedLevel = 0;

    /**
    *  Constructor
    */
    public BatteryHarvester(IProviderPublisher publisher, int monitor_interval, String operation_mode)
    {
        // A monitor_interval of 0 or less keeps the two minute default, and a null or empty
        // operation_mode keeps FULL_MODE. Any other mode string than the three constants makes
        // checkUpdateStateConditions always false, so nothing is published.
        mPublisher = publisher;
        //if monitor_interval setted correctly not use the default one
        if (monitor_interval > 0)
            MONITOR_INTERVAL = monitor_interval;
        //if operation_mode setted correctly not use the default one
        if (operation_mode != null && !operation_mode.isEmpty())
        OPERATION_MODE = operation_mode;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        //start SharedPreferences and editor
        pref = context.getSharedPreferences(PREFS_NAME, 0);
        // pref and editor are refreshed on every broadcast before any helper runs;
        // checkUpdateStateConditions and the calculate methods read and write through them.
        editor = pref.edit();

        // A disconnect only stores the unplug time used by calculateTimeOnBattery. It is not
        // throttled and never publishes.
        if (action.equals(Intent.ACTION_POWER_DISCONNECTED) == true)
        {
            //save the time moment when was disconnected
            editor.putLong(LAST_CONNECTED, Calendar.getInstance().getTimeInMillis());
            editor.commit();
        }
        else
        {
            /* check last time code has been executed */
            if((Calendar.getInstance().getTimeInMillis() - lastTimeUpdated) > MONITOR_INTERVAL)
            {
                // lastTimeUpdated starts at 0, so the first other broadcast always gets here.
                // checkUpdateStateConditions measures the level difference against the level of
                // the last published state.
                BatteryItem localBatteryState = new BatteryItem();
                // flag to check if state can be updated
                boolean updateState = false;

                /* check update state conditions */
                updateState = checkUpdateStateConditions(intent);

                localBatteryState.setPlugged(getPlugged(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)));
                localBatteryState.setLevel(getCurrentBatteryLevel(intent));
                localBatteryState.setStatus(getStatus(intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0)));
                localBatteryState.isBatteryPresent(intent.getExtras().getBoolean(BatteryManager.EXTRA_PRESENT));
                // The extra is in tenths of a degree and integer division truncates, e.g. 287
                // gives 28.
                localBatteryState.setTemperature(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10);
                // May clear the stored unplug time as a side effect, so it must run after the
                // disconnect time is stored and before the next broadcast reads it.
                localBatteryState.setTimeOnBattery(calculateTimeOnBattery(intent));
                localBatteryState.setRemainingBatteryLife(calculateRemainingBatteryLife(intent));

                // Publishing is suppressed when this hash equals the last published one, even if
                // the mode allows an update; a different state with an equal hash is also not
                // published.
                int currentStateHashCode = localBatteryState.getSensingValue().hashCode();

                if (mPublisher != null) {
                    // check if state can be updated
                    if ((lastStateHashCode != currentStateHashCode) && (updateState))
                    {
                        mPublisher.updateState(Type.BATTERY, localBatteryState);
                        // Only updated on publish, so a state held back by the mode check is
                        // compared again on the next interval. lastTimeUpdated below advances
                        // whether or not anything was published.
                        lastStateHashCode = currentStateHashCode;
                        lastPublishedLevel = getCurrentBatteryLevel(intent);
                    }
                }

                //update the timestamp to the next interval
                lastTimeUpdated = Calendar.getInstance().getTimeInMillis();
            }
        }
    }

    /**
     * Check if updateState is to be sent, based on power profile mode requirements
     * */
    private boolean checkUpdateStateConditions(Intent intent)
    {
        // levelDiff is measured against the level of the last published state. Published 80 and
        // current 77 gives 3: enough for MEDIUM_MODE, not for ECONOMIZER_MODE.
        int levelDiff;
        boolean currentPluggedState;
        boolean pluggedChanged;
        // flag to check if state can be updated
        boolean updateState = false;

        //get the level difference
        levelDiff = Math.abs(lastPublishedLevel - getCurrentBatteryLevel(intent));

        // lastPluggedState starts false, so a first processed broadcast while plugged counts as a
        // change. It is only updated on throttled runs, so the change is against the last
        // processed broadcast.
        currentPluggedState = getPlugged(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
        // check whether we are receiving plugged or unplugged event
        pluggedChanged = (lastPluggedState ^ currentPluggedState);
        // update plugged state
        lastPluggedState = currentPluggedState;

        /* check power profile mode conditions */
        if(OPERATION_MODE.equals(FULL_MODE) == true) {
            // FULL_MODE allows every processed broadcast; the hash check in onReceive still drops
            // unchanged states.
            updateState = true;
        }
        else if ((OPERATION_MODE.equals(MEDIUM_MODE) == true && (levelDiff >= 3 || pluggedChanged))
                || (OPERATION_MODE.equals(ECONOMIZER_MODE) == true && (levelDiff >= 5 || pluggedChanged))) {
            updateState = true;
        }

        return updateState;
    }

    ///////////////////////////////////////// Battery properties getters

    /**
     * @brief Get current battery level in percentage ([0..100])
     */
    private int getCurrentBatteryLevel(Intent intent)
    {
        int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        int level = 0;

        // A missing or zero scale gives level 0 instead of dividing by zero. Integer division
        // truncates: 33 of 255 gives 3300/255 = 12.
        if (scale > 0)
            level = (currentLevel*100)/scale;

        return level;
    }

    /**
     * @brief calculate and get the time on battery in minutes
     */
    private long calculateTimeOnBattery(Intent intent)
    {
        // BATTERY_STATUS_CHARGING or a plugged power source clears the unplug time.
        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        boolean usbCharge = chargePlug == BatteryManager.BATTERY_STATUS_CHARGING
                || getPlugged(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
        long connected = pref.getLong(LAST_CONNECTED, 0);

        long millisOnBattery = 0;

        // The call that clears the stored time returns 0.
        if(usbCharge == true && connected > 0)
        {
            editor.putLong(LAST_CONNECTED, 0); // eliminate the last connected value
            editor.commit();
        }
        else if(connected > 0)
        {
            //the time on battery is the current time minus the time it was disconnected
            millisOnBattery = Calendar.getInstance().getTimeInMillis() - connected;
        }

        //convert milliseconds to minutes
        long onBattery = TimeUnit.MILLISECONDS.toSeconds(millisOnBattery)/60;

        // Minutes are truncated: 150000 ms gives 150 s, then 2.
        return onBattery;
   }

    /**
     * @brief calculate and get the remaining battery life in minutes
     */
    private long calculateRemainingBatteryLife(Intent intent)
    {
        long currentLevel = getCurrentBatteryLevel(intent);
        // Holds a timestamp in ms, not a duration; 0 means no reference has been stored yet.
        long remainingBatteryLifeSaved = pref.getLong(REMAINING_BATTERY_LIFE_SAVED,0);
        long levelSaved = pref.getLong(LEVEL_SAVED,0);

        //if it is the first time, initialize the variable with the current system time and current level
        if(remainingBatteryLifeSaved == 0)
        {
            editor.putLong(REMAINING_BATTERY_LIFE_SAVED, Calendar.getInstance().getTimeInMillis());
            editor.putLong(LEVEL_SAVED, currentLevel);
            editor.commit();
            // The first call only stores the reference point and reports 0.
            return 0;
        }

        //remaining battery life formula: diff_time / diff_level * current_level = milliseconds
        long now = Calendar.getInstance().getTimeInMillis();
        long diffTime = now - remainingBatteryLifeSaved; //milliseconds

        // abs makes a rising level while charging give an estimate too, still scaled by the
        // current level.
        long diffLevel = Math.abs(levelSaved - currentLevel); //percentage
        long remainingBatteryLife = 0; //milliseconds

        if(diffLevel > 0)
        {
            // Example: 1200000 ms for a 2 point drop gives 600000 ms per point; at level 50 that
            // is 30000000 ms, 500 minutes.
            remainingBatteryLife = (diffTime/diffLevel) * currentLevel;

            //set last time remaining battery life is calculated
            editor.putLong(REMAINING_BATTERY_LIFE_SAVED, now);
            // The reference only moves when the level changed, so diffTime keeps growing until the
            // next change.
            editor.putLong(LEVEL_SAVED, currentLevel);
            editor.commit();

            //update lastRemainingBatteryLife variable with the result of remaining battery life calculation
            lastRemainingBatteryLife = TimeUnit.MILLISECONDS.toSeconds(remainingBatteryLife)/60;
        }

        //if there isn't difference in level (diffLevel < 1), send the last remainingBatteryLife result
        return lastRemainingBatteryLife;
    }

    /**
     * @brief get battery status based on battery manager integer values
     */
    private String getStatus(int status)
    {
        // Any other value, including the 0 used when the extra is missing, maps to "UNKNOWN".
        String statusString = "UNKNOWN";

        switch (status)
        {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                statusString = "CHARGING";
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                statusString = "DISCHARGING";
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                statusString = "NOT_CHARGING";
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                statusString = "FULL";
                break;
        }
        return statusString;
    }

    /**
     * @brief get if is plugged based on pPlugged parameter
     */
    private boolean getPlugged(int pPlugged)
    {
        boolean plugged = false;

        switch (pPlugged)
        {
            // Only AC, USB and wireless count as plugged; 0 and every other source value give false.
            case BatteryManager.BATTERY_PLUGGED_AC:
            case BatteryManager.BATTERY_PLUGGED_USB:
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                plugged = true;
                break;
        }
        return plugged;
    }
}
