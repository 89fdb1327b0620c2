package com.intel.context.provider.builtin.telephony.contacts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;

import com.intel.util.Utils;
import com.intel.context.util.ValueUtils;
import com.intel.context.provider.ContentQueryHelper;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.contacts.sync.ContactsReceiver;
import com.intel.context.exception.ContextProviderException;

/**
 * This class is used to provide the ability for an application to obtain
 * contacts information from the device. It depends on CONTACTS permissions.
 * 
 */
public class ContactsProvider implements IStateProvider {

    private static final String TAG = ContactsProvider.class.getSimpleName();
    private Context context;

    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    private ContactsReceiver receiver;

    private ContactsObserver observer;

    /**
     * 21600000 ms is 6 hours. The field is static, so a value set by one start stays for later
     * instances.
     */
    private static long monitorInterval = 21600000; // Periodic call to the
                                                    // sync method, in order to
                                                    // keep the data up to date

    public static String harvestingMode = "FULL_DETAILS"; // LOW_DETAILS,
                                                          // MEDIUM_DETAILS,
                                                          // HIGH_DETAILS,
                                                          // FULL_DETAILS

    // variable that enables the data synchronizing
    public static boolean contactsChanged = true;

    /**
     * Starts the provider: instantiates the receiver to be called by the
     * alarm manager to sync. Also registers a listener to the contacts to be
     * noticed when theres a contact list change event.
     */
    @Override
    public final void start(final Context context, final IProviderPublisher publisher,
            final Bundle settings) throws ContextProviderException {
        this.context = context;

        Utils.checkPermission(context, "android.permission.READ_CONTACTS");

        // Gets the notified when the contacts possibly changed
        observer = new ContactsObserver();
        // With notifyForDescendants true, changes under individual contact URIs also trigger
        // onChange.
        this.context.getContentResolver().registerContentObserver(
                ContactsContract.Contacts.CONTENT_URI, true, observer);

        if (settings != null) {
            if (!ValueUtils.isTypeCompatible(settings, Long.class, "MONITOR_INTERVAL")
                    || !ValueUtils.isTypeCompatible(settings, String.class, "HARVESTING_MODE")) {
                Log.e(TAG, "Settings has an invalid type");
                throw new ContextProviderException("Settings has an invalid type");
            }
            monitorInterval = settings.getLong("MONITOR_INTERVAL", monitorInterval);
            if (settings.containsKey("HARVESTING_MODE")) {
                // These are the modes ContactsReceiver distinguishes, and any other value is
                // rejected here.
                final String[] validHarvestingModes = {"LOW_DETAILS", "MEDIUM_DETAILS",
                        "HIGH_DETAILS", "FULL_DETAILS" };
                if (!ValueUtils.containsValue(settings.getString("HARVESTING_MODE"),
                        validHarvestingModes)) {
                    Log.e(TAG, "Harvesting mode has an invalid value");
                    throw new ContextProviderException("Harvesting mode has an invalid value");
                } else {
                    harvestingMode = settings.getString("HARVESTING_MODE");
                }
            }
        }

        ContentQueryHelper contentProvider = new ContentQueryHelper(this.context);

        receiver = new ContactsReceiver(publisher, contentProvider);

        // Creates the filter for the Broadcasts this instance wants to listen
        // to.
        final IntentFilter filter = new IntentFilter(
                "com.intel.context.provider.device.telephony.contacts.ContactsProvider");

        // Registers the BroadcastReceiver to the apps Context
        this.context.registerReceiver(receiver, filter);

        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);

        final Intent intent = new Intent();
        intent.setAction("com.intel.context.provider.device.telephony.contacts.ContactsProvider");

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same action, so a
        // restart does not leave the old one pending.
        pendingIntent = PendingIntent.getBroadcast(this.context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // The first trigger is now, so a sync runs at once and then every monitorInterval, waking
        // the device if needed.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                monitorInterval, pendingIntent);
    }

    /**
     * Unregisters all the listeners.
     * 
     */
    @Override
    public final void stop() {
        // Requires a prior start. The alarm is cancelled before the receiver is unregistered.
        alarmManager.cancel(pendingIntent);
        context.unregisterReceiver(receiver);
        receiver = null;
        context.getContentResolver().unregisterContentObserver(observer);
        observer = null;
        alarmManager = null;
    }

    /**
     * Listener used when the Contacts list changes
     */
    public final class ContactsObserver extends ContentObserver {

        /**
         * Constructor
         */
        public ContactsObserver() {
            // With no Handler, onChange runs on a binder thread, and it only sets a flag.
            super(null);
        }

        /**
         * Whenever there is a contact list change, this method changes its flag
         * to true. That way, when the next sync period comes, the sync method
         * uploads all the data again.
         */
        @Override
        public final synchronized void onChange(final boolean selfChange) {
            super.onChange(selfChange);
            ContactsProvider.contactsChanged = true;
        }
    }
}
