/*
 * Publishes information about installed applications and keeps it current. start validates the
 * optional settings bundle, runs an InstalledAppsCollector with the configured app limit, and then
 * registers an AppInstallReceiver for package install and removal broadcasts. stop unregisters
 * that receiver. Both methods use the context stored by start, so stop expects a start that
 * reached the registration.
 */
package com.intel.context.provider.apps;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.util.ValueUtils;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.apps.monitor.AppInstallReceiver;
import com.intel.context.provider.apps.monitor.InstalledAppsCollector;
import com.intel.context.exception.ContextProviderException;

/**
 * This class is responsible for the InstalledApps Context Provider. It provides
 * this library information about applications. To keep them updated it checks
 * when an application is installed or removed.
 */
public final class InstalledAppsProvider implements IStateProvider {
    /**
     * These fields are static, so every instance shares them. A value set by one start stays as
     * the default for the next start whose bundle omits the key.
     */
    public static int maxAppQuantity = 30;
    public static String harvestingMode = "DOWNLOADED_APPS";

    private final static String TAG = InstalledAppsProvider.class.getSimpleName();
    private InstalledAppsCollector collector = null;
    private AppInstallReceiver packageReceiver = null;
    private Context context;

    @Override
    public void start(Context context, IProviderPublisher publisher, Bundle settings) throws ContextProviderException {

        this.context = context;

        //Validate settings
        if (settings != null) {
            // Both keys are type-checked before any value is read, so a mistyped entry fails start
            // before either static field changes.
            boolean valid = ValueUtils.isTypeCompatible(settings, Integer.class, "MAX_APP_QUANTITY")
                    && ValueUtils.isTypeCompatible(settings, String.class, "HARVESTING_MODE");

            if (!valid) {
                Log.e(TAG, "Settings has an invalid type");
                throw new ContextProviderException("Settings has an invalid type");
            }

            // When the key is absent, the current value is kept: 30, unless an earlier start
            // changed it.
            maxAppQuantity = settings.getInt("MAX_APP_QUANTITY", maxAppQuantity);

            if (settings.containsKey("HARVESTING_MODE")) {
                String mode = settings.getString("HARVESTING_MODE");
                // Only "FULL" and "DOWNLOADED_APPS" are accepted, and the check happens before the
                // static field is overwritten.
                valid = ValueUtils.containsValue(mode, new String[]{
                        "FULL",
                        "DOWNLOADED_APPS"
                });

                if (!valid) {
                    Log.e(TAG, "HARVESTING_MODE has an invalid value");
                    throw new ContextProviderException("HARVESTING_MODE has an invalid value");
                }

                harvestingMode = settings.getString("HARVESTING_MODE");
            }
        }


        //Enabling Collector
        collector = new InstalledAppsCollector(context, publisher, maxAppQuantity);
        // The collector receives maxAppQuantity as it stands after the settings above are applied.
        collector.execute();
        //Enabling Receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        // Package broadcasts carry a package: URI as their data, and a filter without this scheme
        // would not match them.
        filter.addDataScheme("package");

        packageReceiver = new AppInstallReceiver(publisher);
        // Registered on the stored context because stop unregisters through that same context.
        this.context.registerReceiver(packageReceiver, filter);
    }

    @Override
    public void stop() {
        collector = null;
        // Unregistering stops further package broadcasts from reaching the receiver; the collector
        // reference above is simply dropped.
        context.unregisterReceiver(packageReceiver);
        packageReceiver = null;
    }
}
