package com.intel.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.AppsInstalled;
import com.intel.context.item.AppsRunning;
import com.intel.context.item.Beacons;
import com.intel.context.item.Calendar;
import com.intel.context.item.Call;
import com.intel.context.item.ContactsList;
import com.intel.context.item.ContextType;
import com.intel.context.item.DeviceInformation;
import com.intel.context.item.Item;
import com.intel.context.item.LocationCurrent;
import com.intel.context.item.Message;
import com.intel.context.item.Music;
import com.intel.context.item.Network;
import com.intel.context.item.appsinstalled.ApplicationStatus;
import com.intel.context.item.beacons.BeaconInfo;
import com.intel.context.item.beacons.BeaconStatus;
import com.intel.context.item.calendar.CalendarEvent;
import com.intel.context.item.call.NotificationType;
import com.intel.context.item.contactslist.Contact;
import com.intel.context.item.installedapplication.InstalledApplicationInfo;
import com.intel.context.item.network.NetworkType;
import com.intel.context.item.network.WifiSecurityType;
import com.intel.context.provider.ProviderManager;
import com.intel.context.statemanager.itemhelpers.ItemHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** The device-state types that Android itself feeds, each enabled through Sensing and fed by the host. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest {
    private final DaemonHost host = new DaemonHost();
    private final long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();

    @After
    public void tearDown() {
        host.stop();
        BeaconManager.setBeaconsInRange(Collections.<Beacon>emptyList());
    }

    private DaemonHost.Recorder enable(ContextType type) throws Exception {
        return enable(type, null);
    }

    /** Starts the daemon, enables the type and listens to it. */
    private DaemonHost.Recorder enable(ContextType type, Bundle settings) throws Exception {
        host.start().enableSensing(type, settings);
        assertTrue(ProviderManager.isRunning(type));
        DaemonHost.Recorder listener = new DaemonHost.Recorder();
        host.sensing.addContextTypeListener(type, listener);
        listener.clearCached();
        return listener;
    }

    /** The one item the listener got, which getItem also returns. */
    private <T extends Item> T received(DaemonHost.Recorder listener, ContextType type) throws Exception {
        assertEquals(listener.errors.toString(), 1, listener.items.size());
        return sameAsGetItem(listener.items.get(0), type);
    }

    /** Waits for an item from a provider's own thread whose state value shows the given text. */
    private <T extends Item> T awaited(DaemonHost.Recorder listener, ContextType type, String shown) throws Exception {
        Item latest = null;
        for (int i = 0; i < 1000 && (latest == null || !ItemHelper.getStateValue(latest).contains(shown)); i++) {
            DaemonHost.idle();
            Thread.sleep(10);
            latest = listener.items.isEmpty() ? null : listener.items.get(listener.items.size() - 1);
        }
        assertTrue(listener.items.toString(), latest != null && ItemHelper.getStateValue(latest).contains(shown));
        return sameAsGetItem(latest, type);
    }

    /** Checks that getItem returns the item and that the item helpers read back what they write of it. */
    private <T extends Item> T sameAsGetItem(Item item, ContextType type) throws Exception {
        String state = ItemHelper.getStateValue(item);
        assertEquals(state, ItemHelper.getStateValue((Item) host.getItem(type)));
        assertEquals(state, ItemHelper.getStateValue(ItemHelper.deSerialize(ItemHelper.serialize(item))));
        @SuppressWarnings("unchecked") T typed = (T) item;
        return typed;
    }

    private <T> T service(String name) {
        @SuppressWarnings("unchecked") T manager = (T) host.app.getSystemService(name);
        return manager;
    }

    /** The alarm manager's part: fires every alarm set so far. */
    private void fireAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) service(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) alarms.fireAlarm(alarm);
        DaemonHost.idle();
    }

    private static PackageInfo packageInfo(String name, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = "2.1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    /** A fix now on the host's clock, which idling the main looper moves on. */
    private Location fix(String provider, double latitude) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(-122.6);
        fix.setAccuracy(20);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        fix.setTime(bootTime + SystemClock.elapsedRealtime());
        return fix;
    }

    @Test
    public void network() throws Exception {
        DaemonHost.Recorder listener = enable(ContextType.NETWORK);
        shadowOf((ConnectivityManager) service(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = service(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setLinkSpeed(54);
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult own = new ScanResult();
        own.BSSID = "00:11:22:33:44:55";
        own.SSID = "home";
        own.capabilities = "[WPA2-PSK-CCMP][ESS]";
        ScanResult near = new ScanResult();
        near.BSSID = "66:77:88:99:aa:bb";
        near.SSID = "cafe";
        near.capabilities = "[ESS]";
        shadowOf(wifi).setScanResults(Arrays.asList(own, near));

        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        DaemonHost.idle();

        Network network = received(listener, ContextType.NETWORK);
        assertEquals(NetworkType.WIFI, network.getNetworkType());
        assertEquals("home", network.getSsid());
        assertEquals(WifiSecurityType.WPA2, network.getSecurityType());
        assertEquals(54, network.getLinkSpeed());
        assertEquals("cafe", network.getNearNetworks().get(0).getSsid());
    }

    @Test
    public void deviceInformationRunsFromTheStartAndFollowsMediaScans() throws Exception {
        host.start();
        assertTrue(ProviderManager.isRunning(ContextType.DEVICE_INFORMATION));
        DaemonHost.Recorder listener = new DaemonHost.Recorder();
        host.sensing.addContextTypeListener(ContextType.DEVICE_INFORMATION, listener);
        listener.clearCached();
        ShadowBuild.setModel("Phone 7");
        shadowOf((TelephonyManager) service(Context.TELEPHONY_SERVICE)).setLine1Number("5550100");
        shadowOf((SensorManager) service(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));

        host.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));
        DaemonHost.idle();

        DeviceInformation information = received(listener, ContextType.DEVICE_INFORMATION);
        assertEquals("Phone 7", information.getModel());
        assertEquals("5550100", information.getPhoneNumber());
        assertEquals("Gyroscope", information.getSensorsInformation().get(0).getType());
    }

    @Test
    public void calendarPublishesTheNextDaysEventsOnItsAlarm() throws Exception {
        HostContent calendar = HostContent.register("com.android.calendar");
        long begin = System.currentTimeMillis() + 3600000;
        calendar.insert(Uri.parse("content://com.android.calendar/instances"), HostContent.row("event_id", 7,
                "title", "Review", "begin", begin, "end", begin + 1800000, "startDay", 1, "startMinute", 600));
        calendar.insert(Uri.parse("content://com.android.calendar/events"), HostContent.row("_id", 7,
                "description", "Q3", "duration", "PT30M", "eventLocation", "Room 2", "eventTimezone", "UTC"));
        DaemonHost.Recorder listener = enable(ContextType.CALENDAR);

        fireAlarms();

        Calendar item = received(listener, ContextType.CALENDAR);
        CalendarEvent event = item.getEvents().get(0);
        assertEquals("Review", event.getTitle());
        assertEquals("Room 2", event.getLocation());
        assertEquals(AwareClientUtils.formatTimestamp(begin), event.getStartDate());
    }

    @Test
    public void calendarSettingsWithoutAnIntervalKeepTheHalfHourAlarm() throws Exception {
        Bundle settings = new Bundle();
        settings.putInt("MONITOR_INTERVAL", 60000);
        enable(ContextType.CALENDAR, settings);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) service(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            String action = shadowOf(alarm.operation).getSavedIntent().getAction();
            if (action.endsWith(".calendar.CalendarProvider")) {
                assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());
                return;
            }
        }
        fail("no calendar alarm in " + alarms.getScheduledAlarms());
    }

    @Test
    public void incomingCallRingsWithTheCallersNameAndMissedCalls() throws Exception {
        HostContent.register("com.android.contacts").insert(Uri.parse("content://com.android.contacts/phone_lookup"),
                HostContent.row("_id", 1, "display_name", "Ann", "number", "5550100"));
        HostContent.register("call_log").insert(Uri.parse("content://call_log/calls"),
                HostContent.row("number", "5550100", "type", CallLog.Calls.MISSED_TYPE, "date", System.currentTimeMillis()));
        ((AudioManager) service(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Bundle settings = new Bundle();
        settings.putInt("RING_DELAY", 1000);
        settings.putInt("RINGS_PER_NOTIFICATION", 2);
        DaemonHost.Recorder listener = enable(ContextType.CALL, settings);
        TelephonyManager telephony = service(Context.TELEPHONY_SERVICE);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        Call call = awaited(listener, ContextType.CALL, "5550100");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);

        assertEquals("5550100", call.getCaller());
        assertEquals("Ann", call.getContactName());
        assertEquals(2, call.getRingQuantity());
        assertEquals(1, call.getMissedQuantity());
        assertEquals(NotificationType.VIBRATE, call.getNotificationType());
    }

    @Test
    public void smsInTheInboxIsPublished() throws Exception {
        HostContent sms = HostContent.register("sms");
        DaemonHost.Recorder listener = enable(ContextType.MESSAGE);

        long date = System.currentTimeMillis();
        for (String table : new String[] {"content://sms/", "content://sms/inbox"}) {
            sms.insert(Uri.parse(table), HostContent.row("address", "5550100", "body", "Lunch?", "date", date,
                    "read", 0, "protocol", 0, "type", Telephony.Sms.MESSAGE_TYPE_INBOX));
        }
        host.app.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        DaemonHost.idle();

        Message message = received(listener, ContextType.MESSAGE);
        assertEquals("5550100", message.getPhoneNumber());
        assertEquals(1, message.getTotalMessagesUnread());
        assertEquals("Lunch?", message.getUnreadMessages().getLastMessages().get(0).getMessage());

        // the minute check that an unread message starts ends when the type is disabled
        ShadowAlarmManager alarms = shadowOf((AlarmManager) service(Context.ALARM_SERVICE));
        int scheduled = alarms.getScheduledAlarms().size();
        host.sensing.disableSensing(ContextType.MESSAGE);
        assertEquals(scheduled - 1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void contactsAreListedOnTheAlarm() throws Exception {
        HostContent contacts = HostContent.register("com.android.contacts");
        contacts.insert(Uri.parse("content://com.android.contacts/data"), HostContent.row("contact_id", 3,
                "display_name", "Ann", "mimetype", "vnd.android.cursor.item/phone_v2", "data1", "5550100", "data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));
        DaemonHost.Recorder listener = enable(ContextType.CONTACTS);

        fireAlarms();

        ContactsList list = received(listener, ContextType.CONTACTS);
        Contact contact = list.getContacts().get(0);
        assertEquals("Ann", contact.getName());
        assertEquals(Arrays.asList("5550100"), contact.getMobilePhones());
    }

    @Test
    public void runningAppsFollowTheTopTask() throws Exception {
        shadowOf(host.app.getPackageManager()).installPackage(packageInfo("com.example.mail", "Mail"));
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(host.app.getPackageName(), "Home");
        shadowOf((ActivityManager) service(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
        Bundle settings = new Bundle();
        settings.putInt("MONITOR_INTERVAL", 50);
        settings.putInt("MAX_TASKS_QUANTITY", 5);
        DaemonHost.Recorder listener = enable(ContextType.APPS, settings);

        // The shadow hands out its own task list, so the switch is one write the polling thread sees whole.
        top.topActivity = new ComponentName("com.example.mail", "com.example.mail.Inbox");
        AppsRunning apps = awaited(listener, ContextType.APPS, "Mail");

        assertEquals("Mail", apps.getCurrentApplication().getApplicationName());
        assertEquals("com.example.mail.Inbox", apps.getCurrentApplication().getClassName());
    }

    @Test
    public void runningAppsKeepPollingAfterAnEmptyTaskList() throws Exception {
        shadowOf(host.app.getPackageManager()).installPackage(packageInfo("com.example.mail", "Mail"));
        ActivityManager activities = service(Context.ACTIVITY_SERVICE);
        shadowOf(activities).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        Bundle settings = new Bundle();
        settings.putInt("MONITOR_INTERVAL", 50);
        DaemonHost.Recorder listener = enable(ContextType.APPS, settings);
        // A poll has met the empty list once the monitor logs what it made of it.
        for (int i = 0; i < 1000 && ShadowLog.getLogsForTag("RunningAppsMonitor").isEmpty(); i++) Thread.sleep(10);

        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName("com.example.mail", "com.example.mail.Inbox");
        shadowOf(activities).setTasks(Arrays.asList(top));
        AppsRunning apps = awaited(listener, ContextType.APPS, "Mail");

        assertEquals("Mail", apps.getCurrentApplication().getApplicationName());
    }

    @Test
    public void installedAppsGiveASnapshotThenEachInstallAndRemoval() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        host.start();
        host.sensing.enableSensing(ContextType.INSTALLED_APPS, null);
        DaemonHost.idle();
        AppsInstalled snapshot = (AppsInstalled) host.getItem(ContextType.INSTALLED_APPS);
        assertEquals(host.app.getPackageName(), snapshot.getInstalledApplications().get(0).getPackageName());
        DaemonHost.Recorder listener = new DaemonHost.Recorder();
        host.sensing.addContextTypeListener(ContextType.INSTALLED_APPS, listener);
        listener.clearCached();

        shadowOf(host.app.getPackageManager()).installPackage(packageInfo("com.example.game", "Game"));
        host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        DaemonHost.idle();

        AppsInstalled installed = received(listener, ContextType.INSTALLED_APPS);
        InstalledApplicationInfo game = installed.getInstalledApplications().get(0);
        assertEquals("Game", game.getAppName());
        assertEquals("2.1", game.getVersion());
        assertEquals(ApplicationStatus.INSTALLED, game.getStatus());

        host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
        DaemonHost.idle();
        game = ((AppsInstalled) listener.items.get(1)).getInstalledApplications().get(0);
        assertEquals("com.example.game", game.getPackageName());
        assertEquals(ApplicationStatus.UNINSTALLED, game.getStatus());
    }

    @Test
    public void musicPlaying() throws Exception {
        DaemonHost.Recorder listener = enable(ContextType.MUSIC);

        host.app.sendBroadcast(new Intent("com.android.music.playstatechanged").putExtra("playing", true)
                .putExtra("artist", "Nina").putExtra("album", "Live").putExtra("track", "Feeling Good"));
        DaemonHost.idle();

        Music music = received(listener, ContextType.MUSIC);
        assertEquals("Nina", music.getAuthor());
        assertEquals("Live", music.getAlbum());
        assertEquals("Feeling Good", music.getTitle());
    }

    @Test
    public void locationFixOfflineComesFromGpsAndStartsAnArea() throws Exception {
        DaemonHost.Recorder listener = enable(ContextType.LOCATION);

        shadowOf((LocationManager) service(Context.LOCATION_SERVICE)).simulateLocation(
                fix(LocationManager.GPS_PROVIDER, 45.5));
        DaemonHost.idle();

        LocationCurrent current = received(listener, ContextType.LOCATION);
        assertEquals("urn:activity:staying", current.getActivity());
        assertEquals(45.5, current.getLocation().getLatitude(), 1e-9);
        assertEquals(-122.6, current.getLocation().getLongitude(), 1e-9);
    }

    @Test
    public void locationAreasBecomePlacesAndRoutes() throws Exception {
        DaemonHost.Recorder listener = enable(ContextType.LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) service(Context.LOCATION_SERVICE));
        double[] latitudes = {45.5, 45.5, 45.6, 45.5};
        long[] minutesAfter = {0, 10, 1, 1};
        for (int i = 0; i < latitudes.length; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutesAfter[i]));
            locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, latitudes[i]));
            DaemonHost.idle();
        }

        String[] activities = new String[listener.items.size()];
        for (int i = 0; i < activities.length; i++) activities[i] = listener.items.get(i).getActivity();
        assertEquals(Arrays.asList("urn:activity:staying", "urn:activity:in", "urn:activity:out",
                "urn:activity:moving", "urn:activity:in"), Arrays.asList(activities));
        assertEquals(45.6, ((LocationCurrent) listener.items.get(3)).getLocation().getLatitude(), 1e-9);
        assertEquals(45.5, ((LocationCurrent) listener.items.get(4)).getLocation().getLatitude(), 1e-3);
    }

    @Test
    public void locationGoesOverToPlayServicesWhenOnline() throws Exception {
        shadowOf(host.app.getPackageManager()).installPackage(packageInfo("com.google.android.gms", "Play"));
        LocationManager locations = service(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        DaemonHost.Recorder listener = enable(ContextType.LOCATION);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(
                ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        DaemonHost.idle();

        shadowOf(locations).simulateLocation(fix(LocationManager.GPS_PROVIDER, 10.0));
        shadowOf(locations).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 20.0));
        DaemonHost.idle();

        LocationCurrent current = received(listener, ContextType.LOCATION);
        assertEquals(20.0, current.getLocation().getLatitude(), 1e-9);
    }

    @Test
    public void beaconsInRange() throws Exception {
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BeaconManager.setBeaconsInRange(Arrays.asList(
                new Beacon("b9407f30-f5f8-466e-aff9-25556b57fe6d", "D0:D2:B0:5C:91:01", 1, 2, -60, -60)));
        Bundle settings = new Bundle();
        settings.putInt("MONITOR_INTERVAL", 1000);
        settings.putInt("SCAN_INTERVAL", 1000);
        DaemonHost.Recorder listener = enable(ContextType.BEACONS, settings);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        Beacons beacons = received(listener, ContextType.BEACONS);
        BeaconInfo beacon = beacons.getBeacons().get(0);
        assertEquals("B9407F30-F5F8-466E-AFF9-25556B57FE6D", beacon.getUUID());
        assertEquals("D0:D2:B0:5C:91:01", beacon.getMACAddress());
        assertEquals(BeaconStatus.NEAR, beacon.getStatus());
    }

    @Test
    public void providersReportWhatTheHostLacks() throws Exception {
        host.start();
        assertEnableFails(ContextType.LOCATION_VISITS, null, "not supported");
        assertEnableFails(ContextType.RATING, null, "not supported");
        assertEnableFails(ContextType.BEACONS, null, "Bluetooth");
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName())
                .requestedPermissions = new String[0];
        host.sensing.disableSensing(ContextType.DEVICE_INFORMATION);
        for (ContextType type : new ContextType[] {ContextType.DEVICE_INFORMATION, ContextType.NETWORK, ContextType.CALENDAR, ContextType.CALL,
                ContextType.MESSAGE, ContextType.CONTACTS, ContextType.APPS, ContextType.LOCATION}) {
            assertEnableFails(type, null, "permissions");
        }
    }

    @Test
    public void settingsOfAWrongTypeOrValueGiveTheProvidersError() throws Exception {
        host.start();
        Object[][] cases = {{ContextType.NETWORK, "MONITOR_INTERVAL", "2h"}, {ContextType.CALENDAR, "INTERVAL", 30},
                {ContextType.CALL, "RING_DELAY", 1000L}, {ContextType.APPS, "MAX_TASKS_QUANTITY", "5"},
                {ContextType.INSTALLED_APPS, "HARVESTING_MODE", "SYSTEM"}, {ContextType.BEACONS, "SCAN_INTERVAL", 5000L}};
        for (Object[] setting : cases) {
            Bundle settings = new Bundle();
            if (setting[2] instanceof String) settings.putString((String) setting[1], (String) setting[2]);
            else if (setting[2] instanceof Long) settings.putLong((String) setting[1], (Long) setting[2]);
            else settings.putInt((String) setting[1], (Integer) setting[2]);
            assertEnableFails((ContextType) setting[0], settings, "invalid");
        }
    }

    private void assertEnableFails(ContextType type, Bundle settings, String reason) {
        try {
            host.sensing.enableSensing(type, settings);
            fail(type.getShortName() + " enabled");
        } catch (ContextProviderException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains(reason));
            assertFalse(ProviderManager.isRunning(type));
        }
    }
}
