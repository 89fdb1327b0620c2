package com.intel.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.BatteryManager;

import com.intel.context.core.LocalService;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.Battery;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.item.battery.BatteryStatus;
import com.intel.context.provider.ProviderManager;
import com.intel.context.sensing.GetItemCallback;
import com.intel.context.sensing.InitCallback;
import com.intel.context.sensing.SensingEvent;
import com.intel.context.sensing.SensingStatusListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The jobs of Sensing: start and stop, enable and disable, listen, getItem, setItem. */
@RunWith(RobolectricTestRunner.class)
public class SensingTest {
    private final DaemonHost host = new DaemonHost();

    @After
    public void tearDown() {
        host.stop();
    }

    private void sendBattery(int level, int plugged) {
        host.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        DaemonHost.idle();
    }

    @Test
    public void startAndStopReportTheirEvents() {
        final List<SensingEvent.Code> events = new ArrayList<SensingEvent.Code>();
        host.sensing = new Sensing(host.app, new SensingStatusListener() {
            @Override
            public void onEvent(SensingEvent event) {
                events.add(event.getCode());
            }

            @Override
            public void onFail(ContextError error) {
                fail(error.toString());
            }
        });
        host.host();
        final boolean[] started = new boolean[1];
        InitCallback startCallback = new InitCallback() {
            @Override
            public void onSuccess() {
                started[0] = true;
            }

            @Override
            public void onError(ContextError error) {
                fail(error.toString());
            }
        };
        host.sensing.start(startCallback);
        DaemonHost.idle();
        assertTrue(started[0]);
        host.sensing.stop();
        assertEquals(java.util.Arrays.asList(SensingEvent.Code.SERVICE_STARTED, SensingEvent.Code.SERVICE_STOPPED), events);

        // A second round on the same Sensing reports its events to the same listener.
        started[0] = false;
        host.sensing.start(startCallback);
        DaemonHost.idle();
        assertTrue(started[0]);
        host.sensing.stop();
        assertEquals(java.util.Arrays.asList(SensingEvent.Code.SERVICE_STARTED, SensingEvent.Code.SERVICE_STOPPED,
                SensingEvent.Code.SERVICE_STARTED, SensingEvent.Code.SERVICE_STOPPED), events);
    }

    @Test
    public void batteryItemsReachTheListenerAndGetItem() throws Exception {
        Sensing sensing = host.start();
        sensing.enableSensing(ContextType.BATTERY, null);
        assertTrue(ProviderManager.isRunning(ContextType.BATTERY));
        DaemonHost.Recorder listener = new DaemonHost.Recorder();
        sensing.addContextTypeListener(ContextType.BATTERY, listener);
        listener.clearCached();

        sendBattery(42, BatteryManager.BATTERY_PLUGGED_USB);

        assertEquals(1, listener.items.size());
        Battery battery = (Battery) listener.items.get(0);
        assertEquals(42, battery.getLevel());
        assertTrue(battery.getPlugged());
        assertEquals(BatteryStatus.CHARGING, battery.getStatus());
        // an item that no storage has numbered yet answers 0
        assertEquals(0, battery.getId());
        assertEquals(42, ((Battery) host.getItem(ContextType.BATTERY)).getLevel());

        sensing.removeContextTypeListener(listener);
        sensing.disableSensing(ContextType.BATTERY);
        assertFalse(ProviderManager.isRunning(ContextType.BATTERY));
        sendBattery(50, 0);
        assertEquals(1, listener.items.size());
    }

    @Test
    public void setItemReachesListenersAndIsRefusedWhileItsProviderRuns() throws Exception {
        Sensing sensing = host.start();
        DaemonHost.Recorder listener = new DaemonHost.Recorder();
        sensing.addContextTypeListener(ContextType.BATTERY, listener);
        listener.clearCached();
        sensing.setItem(new Battery(80, true, BatteryStatus.DISCHARGING, false), null);
        DaemonHost.idle();
        assertEquals(80, ((Battery) listener.items.get(0)).getLevel());
        assertEquals(80, ((Battery) host.getItem(ContextType.BATTERY)).getLevel());

        sensing.enableSensing(ContextType.BATTERY, null);
        try {
            sensing.setItem(new Battery(10, true, BatteryStatus.DISCHARGING, false), null);
            fail("set while the provider runs");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void errorPaths() throws Exception {
        Sensing sensing = new Sensing(host.app);
        try {
            sensing.enableSensing(ContextType.BATTERY, null);
            fail("enable before start");
        } catch (ContextProviderException expected) {
        }
        try {
            sensing.stop();
            fail("stop before start");
        } catch (IllegalArgumentException expected) {
        }
        final List<ContextError> errors = new ArrayList<ContextError>();
        sensing.getItem("urn:test:context:type:unknown", new GetItemCallback() {
            @Override
            public void onResult(Item item) {
                fail("an item before start");
            }

            @Override
            public void onError(ContextError error) {
                errors.add(error);
            }
        });
        for (int i = 0; i < 100 && errors.isEmpty(); i++) {
            Thread.sleep(10);
            DaemonHost.idle();
        }
        Thread.sleep(100);
        DaemonHost.idle();
        assertEquals(1, errors.size());
        assertEquals("Can not synchronize with a null service.", errors.get(0).getMessage());

        host.start();
        final ContextError[] second = new ContextError[1];
        sensing.start(new InitCallback() {
            @Override
            public void onSuccess() {
                fail("started twice");
            }

            @Override
            public void onError(ContextError error) {
                second[0] = error;
            }
        });
        assertEquals(ErrorCode.SERVICE_START_ERROR, second[0].getErrorCode());
        assertTrue(LocalService.getInstance() != null);
    }
}
