package com.intel.context;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.intel.context.core.LocalService;
import com.intel.context.error.ContextError;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.sensing.GetItemCallback;
import com.intel.context.sensing.InitCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for tests: the system creates LocalService and binds it, and the main looper runs.
 */
public final class DaemonHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public Sensing sensing;
    public ServiceController<LocalService> service;
    public final List<ContextError> startErrors = new ArrayList<ContextError>();

    /** Creates a Sensing, hosts the service and starts the daemon. */
    public Sensing start() {
        sensing = new Sensing(app);
        host();
        sensing.start(new InitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(ContextError error) {
                startErrors.add(error);
            }
        });
        idle();
        assertTrue("daemon start: " + startErrors, startErrors.isEmpty() && LocalService.getInstance() != null);
        return sensing;
    }

    /** The system's part: creates the declared service and hands its binder to bindService. */
    public void host() {
        service = Robolectric.buildService(LocalService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LocalService.class),
                new ComponentName(app, LocalService.class), service.get().onBind(null));
    }

    /** Stops the daemon if it runs, and destroys the service. */
    public void stop() {
        try {
            if (sensing != null) sensing.stop();
        } catch (IllegalArgumentException notStarted) {
            // already stopped by the test
        }
        if (service != null) service.destroy();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** getItem's answer, delivered on the main looper by its collector thread. */
    public Object getItem(ContextType type) throws Exception {
        final Object[] result = new Object[1];
        sensing.getItem(type, new GetItemCallback() {
            @Override
            public void onResult(Item item) {
                result[0] = item;
            }

            @Override
            public void onError(ContextError error) {
                result[0] = error;
            }
        });
        return await(result);
    }

    /** Waits up to 10 s for result[0], running the main looper. */
    public static Object await(Object[] result) throws InterruptedException {
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            idle();
            Thread.sleep(10);
        }
        return result[0];
    }

    /** A listener that keeps what it receives. */
    public static final class Recorder implements ContextTypeListener {
        public final List<Item> items = new ArrayList<Item>();
        public final List<ContextError> errors = new ArrayList<ContextError>();

        /** Drops the item that an earlier test left in the state manager, posted when the listener was added. */
        public void clearCached() {
            idle();
            items.clear();
        }

        @Override
        public void onReceive(Item item) {
            items.add(item);
        }

        @Override
        public void onError(ContextError error) {
            errors.add(error);
        }
    }
}
