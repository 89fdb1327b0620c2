package com.intel.context.rules.action.wifi;

import android.net.wifi.WifiConfiguration;
import android.util.Log;

import java.util.List;

/**
 * Manages the Wifi state based on provided settings.
 * <br><br>It wraps basic {@link WifiController} functionality by dealing with
 * common scenario actions: enable/disable and connect to user specified wifi networks.
**/
public final class WifiEnabler {

    /**
     * Time in milliseconds to wait between two checks of the
     * device's configured networks.
     * <p></p>
     * Used together with {@link #REFRESH_CYCLES}.
    **/
    private static final int REFRESH_LATENCY = 1500;

    /**
     * Establishes how many times the device's configured networks
     * will be checked before giving up waiting for them.
     * <p></p>
     * Used together with {@link #REFRESH_LATENCY}.
    **/
    private static final int REFRESH_CYCLES = 3;

    /**
     *
     * The class's classname..
     *
    **/
    private final String tag = WifiEnabler.class.getSimpleName();


    /**
     *
     * A fast-accessor controller for the {@link android.net.wifi.WifiManager}.
     *
    **/
    private WifiController controller;

    /**
     *
     * Wether or not the device should activate its wifi service.
     *
    **/
    private boolean enabled;

    /**
     *
     * A valid ssid the device should try to establish connection to.
     *
    **/
    private String ssid;

    /**
     * Default constructor.<br>
     *
     * Initializes Wifi settings to be applied as soon as the
     * user will call {@link #apply() apply} method.<br><br>
     * Parameter {@code enabled} MUST be NOT FALSE when {@code ssid} has a value different than NULL
     * or an empty string.
     *
     * @param  controller      A reference to the basic {@link WifiController} wrapper.
     * @param  enabled         When {@code true} the device's wifi service will be activated.
     * @param  ssid            When not empty or NULL the device will try to connect to it.
     *
     * @throws IllegalArgumentException
     *                         When {@code ssid} has a value and {@code enabled} isn't set to TRUE.
     *
     * @see                    #apply()
    **/
    public WifiEnabler(final WifiController controller, final boolean enabled, final String ssid) {
        // A non-empty ssid with enabled false is rejected here. A null or empty ssid is accepted
        // with either wifi state.
        if (ssid != null && ssid.length() > 0 && !enabled) {
            throw new IllegalArgumentException("When specified a ssid the enabled parameter must "
                    + "be set to TRUE");
        }
        this.controller = controller;
        this.enabled = enabled;
        this.ssid = ssid;
    }

    /**
     * Performs required operation to activate/disable Wifi service.
     * <p></p>
     * It sets the device's wifi state and starts a new thread to connect
     * to the specified ssid (if not empty or NULL).
    **/
    public void apply() {
        // With a null controller, apply does nothing: neither the wifi state nor the connection is
        // touched.
        if (controller != null) {
            controller.setWifiEnabled(enabled);
            // The connection thread starts only for a non-empty ssid. It starts after
            // setWifiEnabled has returned.
            if (ssid != null && ssid.length() > 0) {
                // Disconnect and then connect to the
                // target ssid in the background:
                ConnectionTask task = new ConnectionTask();
                // The task can sleep up to REFRESH_CYCLES × REFRESH_LATENCY = 3 × 1500 = 4500 ms,
                // so it runs off the caller's thread and apply returns at once.
                Thread thread = new Thread(task);
                thread.start();
            }
        }
    }

    /**
     * Implements a routine that connects the device to a specified ssid, if known.<br>
     *
     * The controller's configured networks are checked up to {@code REFRESH_CYCLES} times,
     * with a {@code REFRESH_LATENCY} time gap, until they return a non-NULL value.
     * <br><br>After that, and only if the ssid parameter is found among the device's
     * configured networks, a connection will be issued.
     *
     * @see           WifiController#getConfiguredNetworks()
    **/
    final class ConnectionTask implements Runnable {

        @Override
        public void run() {
            // First try to disconnect the user
            // from its current selected network:
            controller.disconnect();

            // Second wait until the configured
            // networks become available:
            int count = 0;

            // The loop stops at the first non-null list, or after REFRESH_CYCLES sleeps. The list
            // is then fetched once more below.
            while (controller.getConfiguredNetworks() == null && count < REFRESH_CYCLES) {
                try {
                    // An interrupt is only logged and still counts as a cycle, so the loop never
                    // ends early because of it.
                    Thread.sleep(REFRESH_LATENCY);
                } catch (InterruptedException ex) {
                    Log.e(tag, "ConnectionTask::run failed");
                }
                count++;
            }

            // Finally try to find the requested
            // network and connect to it:
            List<WifiConfiguration> configuration = controller.getConfiguredNetworks();
            // The list can still be null after the last cycle; then no connection is attempted.
            if (configuration != null) {
                for (WifiConfiguration cfg : configuration) {
                    // Configured SSIDs are usually wrapped in double quotes. Quotes are stripped
                    // and case is ignored, so "\"Home\"" matches "home".
                    if (cfg.SSID.replaceAll("\"", "").equalsIgnoreCase(ssid)) {
                        // Every matching entry is enabled in turn, each call asking to disable all
                        // other networks.
                        controller.enableNetwork(cfg.networkId, true);
                    }
                }
            }
        }
    }
}
