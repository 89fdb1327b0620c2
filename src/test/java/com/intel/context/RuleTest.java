package com.intel.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.IInterface;
import android.provider.Settings;
import android.telephony.SmsManager;

import com.intel.context.exception.RulesException;
import com.intel.context.item.Battery;
import com.intel.context.item.ContextType;
import com.intel.context.item.Network;
import com.intel.context.item.battery.BatteryStatus;
import com.intel.context.item.network.NetworkType;
import com.intel.context.rules.action.ChangeBluetooth;
import com.intel.context.rules.action.ChangeDisplayBrightness;
import com.intel.context.rules.action.ChangeRinger;
import com.intel.context.rules.action.ChangeScreenOffTimeout;
import com.intel.context.rules.action.ChangeSpeakerAction;
import com.intel.context.rules.action.ChangeWifi;
import com.intel.context.rules.action.IRuleAction;
import com.intel.context.rules.action.LaunchApplication;
import com.intel.context.rules.action.SendMessage;
import com.intel.context.rules.action.display.DisplayBrightness;
import com.intel.context.rules.action.sms.SmsDeliveredReceiver;
import com.intel.context.rules.action.sms.SmsSentReceiver;
import com.intel.context.rules.action.timeout.ScreenTimeout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The jobs of Rule and RuleManager: rules over items that fire actions, their store and errors. */
@RunWith(RobolectricTestRunner.class)
public class RuleTest {
    private final DaemonHost host = new DaemonHost();
    private final List<Rule> rules = new ArrayList<Rule>();

    @After
    public void tearDown() {
        for (Rule rule : rules) {
            rule.deactivate();
        }
        new RuleManager().setOperationMode(RuleManager.RULE_OPERATION_MODE.REGULAR);
        host.stop();
    }

    private void setBattery(int level) throws Exception {
        host.sensing.setItem(new Battery(level, true, BatteryStatus.DISCHARGING, false), null);
        DaemonHost.idle();
    }

    private void setNetwork(NetworkType type) throws Exception {
        Network network = new Network();
        network.setNetworkType(type);
        host.sensing.setItem(network, null);
        DaemonHost.idle();
    }

    /** Waits up to 10 s for the actions, which run on the rule executor's thread. */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            DaemonHost.idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private Rule activate(String expression, List<IRuleAction> onTrue, List<IRuleAction> onFalse) throws Exception {
        Rule rule = new Rule("low battery", "test", expression, onTrue, onFalse);
        rule.activate(false);
        rules.add(rule);
        return rule;
    }

    @Test
    public void ruleFiresItsActionsWhenItsItemsMakeItTrueAndFalse() throws Exception {
        host.start();
        final WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        final AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        wifi.setWifiEnabled(true);
        bluetooth.disable();
        activate("battery.level < 20",
                Arrays.<IRuleAction>asList(new ChangeWifi(false), new ChangeBluetooth(true), new ChangeRinger(100, 0),
                        new ChangeDisplayBrightness(DisplayBrightness.HIGH)),
                Arrays.<IRuleAction>asList(new ChangeWifi(true), new ChangeBluetooth(false), new ChangeRinger(50, 100),
                        new ChangeDisplayBrightness(DisplayBrightness.AUTOMATIC_ON)));

        setBattery(10);
        await(() -> !wifi.isWifiEnabled() && bluetooth.isEnabled()
                && Settings.System.getInt(host.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1) == 255);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        setBattery(80);
        await(() -> wifi.isWifiEnabled() && !bluetooth.isEnabled()
                && Settings.System.getInt(host.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1)
                        == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void ruleOverTwoTypesFiresOnlyWhenItsResultChanges() throws Exception {
        host.start();
        final WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        bluetooth.disable();
        activate("battery.level < 20 AND network.networktype == 'WIFI'",
                Arrays.<IRuleAction>asList(new ChangeWifi(false)), Arrays.<IRuleAction>asList(new ChangeBluetooth(true)));
        setNetwork(NetworkType.WIFI);
        setBattery(10);
        await(() -> !wifi.isWifiEnabled());

        wifi.setWifiEnabled(true);
        setBattery(15);
        setNetwork(NetworkType.HSPA);
        await(() -> bluetooth.isEnabled());
        // still true at 15%: the on-true actions did not run again
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void ruleActivatedAgainFiresOnItsFirstEvaluation() throws Exception {
        host.start();
        final WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        Rule rule = activate("battery.level < 20", Arrays.<IRuleAction>asList(new ChangeWifi(false)), null);
        setBattery(10);
        await(() -> !wifi.isWifiEnabled());

        rule.deactivate();
        wifi.setWifiEnabled(true);
        rule.activate(false);
        setBattery(12);
        // the result from before the deactivation is gone: the first new evaluation fires again
        await(() -> !wifi.isWifiEnabled());
    }

    @Test
    public void ruleTextIsReadByWordsAndSubtractionsFromTheLeft() throws Exception {
        host.start();
        final WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        wifi.setWifiEnabled(true);
        bluetooth.disable();
        // the AND inside 'WIFI_LAND' is not taken for the operator
        activate("battery.level < 20 AND network.networktype != 'WIFI_LAND'",
                Arrays.<IRuleAction>asList(new ChangeWifi(false)), null);
        // 12 - 10 - 5 is -3, not 12 - (10 - 5)
        activate("battery.level - 10 - 5 < 0", Arrays.<IRuleAction>asList(new ChangeBluetooth(true)), null);
        // the or inside 'WIFI or LTE' is text, not the operator
        final AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        activate("network.networktype != 'WIFI or LTE'", Arrays.<IRuleAction>asList(new ChangeRinger(100, 0)), null);
        setNetwork(NetworkType.HSPA);
        setBattery(12);
        await(() -> !wifi.isWifiEnabled());
        await(() -> bluetooth.isEnabled());
        await(() -> audio.getStreamVolume(AudioManager.STREAM_RING) == audio.getStreamMaxVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void eachActionActsOnThePhone() throws Exception {
        host.start();
        final WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        final AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"HomeNet\"";
        final int homeId = wifi.addNetwork(home);
        wifi.setWifiEnabled(false);
        audio.setMode(AudioManager.MODE_IN_CALL);
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.example.maps";
        ComponentName mapsMain = new ComponentName(maps.packageName, "com.example.maps.Main");
        shadowOf(host.app.getPackageManager()).installPackage(maps);
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(mapsMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(mapsMain, launcher);
        final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        hostSmsService();

        activate("battery.level < 20", Arrays.<IRuleAction>asList(new ChangeWifi("HomeNet"), new ChangeSpeakerAction(true),
                new ChangeScreenOffTimeout(ScreenTimeout.TWO_MINUTES), new LaunchApplication(maps.packageName),
                new SendMessage("5551234", "leaving soon")), null);
        setBattery(10);

        await(() -> shadowOf(wifi).getLastEnabledNetwork() != null && sms.getLastSentMultipartTextMessageParams() != null);
        assertTrue(wifi.isWifiEnabled());
        assertEquals(homeId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(120000, Settings.System.getInt(host.app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(mapsMain, shadowOf(host.app).getNextStartedActivity().getComponent());
        ShadowSmsManager.TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
        assertEquals("5551234", sent.getDestinationAddress());
        assertEquals(Arrays.asList("leaving soon"), sent.getParts());
        // the sent and delivered reports reach their receivers, which then unregister themselves
        assertTrue(hasReceiver(SmsSentReceiver.class) && hasReceiver(SmsDeliveredReceiver.class));
        sent.getSentIntents().get(0).send();
        sent.getDeliveryIntents().get(0).send();
        DaemonHost.idle();
        assertFalse(hasReceiver(SmsSentReceiver.class) || hasReceiver(SmsDeliveredReceiver.class));
    }

    /** The host's SMS service, which Robolectric lacks: SmsManager asks it for the subscription. */
    private static void hostSmsService() throws Exception {
        Class<?> sms = Class.forName("com.android.internal.telephony.ISms");
        final Binder binder = new Binder();
        IInterface service = (IInterface) Proxy.newProxyInstance(sms.getClassLoader(), new Class<?>[] {sms},
                (proxy, method, args) -> method.getName().equals("asBinder") ? binder
                        : method.getReturnType() == int.class ? (Object) 1 : method.getReturnType() == boolean.class ? false : null);
        binder.attachInterface(service, sms.getName());
        ShadowServiceManager.addBinderService("isms", (Class<? extends IInterface>) sms, service);
    }

    private boolean hasReceiver(Class<?> receiverClass) {
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(host.app).getRegisteredReceivers()) {
            if (receiverClass.isInstance(wrapper.broadcastReceiver)) return true;
        }
        return false;
    }

    @Test
    public void invalidExpressionsInactiveDaemonAndDoubleActivationAreRefused() throws Exception {
        try {
            new Rule("bad", "test", "(battery.level < 20", null);
            fail("invalid expression");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("parentheses"));
        }
        Rule rule = new Rule("low battery", "test", "battery.level < 20", null);
        try {
            rule.activate(false);
            fail("activated before the daemon");
        } catch (RulesException expected) {
        }
        host.start();
        rule.activate(false);
        rules.add(rule);
        try {
            rule.activate(false);
            fail("activated twice");
        } catch (RulesException expected) {
        }
    }

    @Test
    public void storedRulesComeBackWithTheirActionsAndActiveRulesAreListed() throws Exception {
        host.start();
        RuleManager manager = new RuleManager();
        List<IRuleAction> onTrue = Arrays.<IRuleAction>asList(new ChangeWifi(true), new ChangeWifi("HomeNet"),
                new ChangeBluetooth(true), new ChangeSpeakerAction(true), new ChangeRinger(80, -1),
                new ChangeDisplayBrightness(DisplayBrightness.MEDIUM), new ChangeScreenOffTimeout(ScreenTimeout.ONE_MINUTE),
                new LaunchApplication("com.example.maps"), new SendMessage("5551234", "leaving soon"));
        List<IRuleAction> onFalse = Arrays.<IRuleAction>asList(new ChangeWifi(false), new ChangeBluetooth(false));
        Rule saved = new Rule("low battery", "test", "battery.level < 20", onTrue, onFalse);
        saved.save();
        Rule other = activate("battery.level > 90", null, null);

        List<Rule> stored = manager.getStoredRules();
        assertEquals(1, stored.size());
        assertEquals("low battery", stored.get(0).getName());
        assertEquals(fieldsOf(onTrue), fieldsOf(stored.get(0).getOnTrueActions()));
        assertEquals(fieldsOf(onFalse), fieldsOf(stored.get(0).getOnFalseActions()));
        assertEquals(Arrays.asList(other.getName()), namesOf(manager.getActiveRules()));

        saved.remove();
        assertTrue(manager.getStoredRules().isEmpty());
    }

    private static List<String> namesOf(List<Rule> list) {
        List<String> names = new ArrayList<String>();
        for (Rule rule : list) names.add(rule.getName());
        return names;
    }

    /** Each action's class and the values of its own settings (instance fields of plain types). */
    private static List<Map<String, Object>> fieldsOf(List<IRuleAction> actions) throws Exception {
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (IRuleAction action : actions) {
            Map<String, Object> fields = new HashMap<String, Object>();
            fields.put("class", action.getClass());
            for (Field field : action.getClass().getDeclaredFields()) {
                Class<?> type = field.getType();
                if (!Modifier.isStatic(field.getModifiers()) && (type.isPrimitive() || type.isEnum() || type == String.class)) {
                    field.setAccessible(true);
                    fields.put(field.getName(), field.get(action));
                }
            }
            all.add(fields);
        }
        return all;
    }

    @Test
    public void operationModeSetsTheSettingsOfTheProvidersThatRulesEnable() throws Exception {
        Sensing sensing = host.start();
        DaemonHost.Recorder listener = new DaemonHost.Recorder();
        sensing.addContextTypeListener(ContextType.BATTERY, listener);
        listener.clearCached();
        RuleManager manager = new RuleManager();

        // economy mode: the battery provider holds back a reading 2 points away from the last one
        manager.setOperationMode(RuleManager.RULE_OPERATION_MODE.ECONOMY);
        Rule rule = new Rule("low battery", "test", "battery.level < 20", null);
        rule.activate(true);
        sendBattery(2);
        assertTrue(listener.items.isEmpty());
        rule.deactivate();

        // fast mode: it passes every reading on
        manager.setOperationMode(RuleManager.RULE_OPERATION_MODE.FAST);
        rule.activate(true);
        rules.add(rule);
        sendBattery(2);
        assertEquals(1, listener.items.size());
        sensing.removeContextTypeListener(listener);
    }

    private void sendBattery(int level) {
        host.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        DaemonHost.idle();
    }
}
