package com.intel.context.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.intel.cloud.stub.CloudServer;
import com.intel.common.Settings;
import com.intel.context.Sensing;
import com.intel.context.core.LocalService;
import com.intel.context.error.ContextError;
import com.intel.context.item.Battery;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.item.battery.BatteryStatus;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.sensing.GetItemCallback;
import com.intel.context.sensing.InitCallback;
import com.intel.context.sensing.SensingEvent;
import com.intel.context.sensing.SensingStatusListener;
import com.intel.context.sensing.SetItemCallback;
import com.intel.context.statemanager.itemhelpers.ItemHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The example app, run under Robolectric (the host): it starts the daemon, senses the battery,
 * reads and sets items and stops. The host's part is marked as such.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // Host's part: the cloud service, a stand-in on this machine, where the SDK sends what it syncs.
        CloudServer cloud = new CloudServer().start();
        Settings.setCloudServiceEndpoint(cloud.getUrl());

        Sensing sensing = new Sensing(app, new SensingStatusListener() {
            @Override
            public void onEvent(SensingEvent event) {
                System.out.println("status: " + event.getCode() + " (" + event.getDescription() + ")");
            }

            @Override
            public void onFail(ContextError error) {
                System.out.println("status failure: " + error);
            }
        });

        // Host's part: the system creates the declared service and hands its binder to bindService.
        ServiceController<LocalService> service = Robolectric.buildService(LocalService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LocalService.class),
                new ComponentName(app, LocalService.class), service.get().onBind(null));

        sensing.start(new InitCallback() {
            @Override
            public void onSuccess() {
                System.out.println("daemon started");
            }

            @Override
            public void onError(ContextError error) {
                System.out.println("daemon start failed: " + error);
            }
        });
        idle();

        sensing.enableSensing(ContextType.BATTERY, null);
        sensing.addContextTypeListener(ContextType.BATTERY, new ContextTypeListener() {
            @Override
            public void onReceive(Item item) {
                Battery battery = (Battery) item;
                System.out.println("battery item: level " + battery.getLevel() + "%, plugged " + battery.getPlugged()
                        + ", status " + battery.getStatus() + "  " + ItemHelper.getStateValue(item));
            }

            @Override
            public void onError(ContextError error) {
                System.out.println("battery error: " + error);
            }
        });

        // Host's part: the system's battery broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 310));
        idle();

        printItem(sensing, "getItem");

        // An item set by the app reaches the listeners once the type's provider is off.
        sensing.disableSensing(ContextType.BATTERY);
        sensing.setItem(new Battery(80, true, BatteryStatus.DISCHARGING, false), new SetItemCallback() {
            @Override
            public void onSuccess() {
                System.out.println("setItem done");
            }

            @Override
            public void onError(ContextError error) {
                System.out.println("setItem failed: " + error);
            }
        });
        idle();
        printItem(sensing, "getItem after setItem");

        sensing.stop();
        service.destroy();
        cloud.stop();
    }

    /** getItem answers on the main looper once its collector thread is done. */
    private static void printItem(Sensing sensing, final String label) throws Exception {
        final boolean[] done = new boolean[1];
        sensing.getItem(ContextType.BATTERY, new GetItemCallback() {
            @Override
            public void onResult(Item item) {
                System.out.println(label + ": " + ItemHelper.getStateValue(item));
                done[0] = true;
            }

            @Override
            public void onError(ContextError error) {
                System.out.println(label + " failed: " + error);
                done[0] = true;
            }
        });
        for (int i = 0; i < 500 && !done[0]; i++) {
            idle();
            Thread.sleep(10);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
