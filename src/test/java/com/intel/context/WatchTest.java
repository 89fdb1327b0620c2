package com.intel.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.intel.context.exception.ContextException;
import com.intel.context.historical.QueryOption;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.item.historical.Private;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A watch on a type is told of the type's new items until it is deactivated. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    private final CloudHost host = new CloudHost();

    @After
    public void tearDown() {
        host.stop();
    }

    private static Private note(String typeId) {
        Private item = new Private();
        item.setTypeId(typeId);
        item.setValue("{}");
        return item;
    }

    /** Lets minutes pass until notified grows to size, at most the given number (polls run on their own threads). */
    private static void passMinutes(int minutes, List<Item> notified, int size) throws Exception {
        for (int i = 0; i < minutes && notified.size() < size; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            Thread.sleep(20);
            DaemonHost.idle();
        }
    }

    /** Starts the hosts and signs in; the watch polls PRIVATE items each minute as alarms go off (the host's part). */
    private Watch privateWatch() throws Exception {
        host.start();
        assertNull(host.authorize());
        host.daemon.start();
        ShadowAlarmManager.setAutoSchedule(true);
        Watch watch = new Watch();
        watch.setContextType(ContextType.PRIVATE);
        watch.setInterval(60000);
        return watch;
    }

    private static com.intel.context.watch.Callback into(final List<Item> notified) {
        return new com.intel.context.watch.Callback() {
            @Override
            public void onNotification(List<Item> items) {
                notified.addAll(items);
            }
        };
    }

    /** Waits until the cloud holds count PRIVATE items. */
    private static void awaitStored(Historical historical, int count) throws Exception {
        QueryOption query = new QueryOption();
        query.setContextTypes(Arrays.asList(ContextType.PRIVATE));
        for (int i = 0; i < 500 && historical.getItem(query).getItems().size() < count; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void aWatchIsNotifiedOfNewItemsUntilDeactivated() throws Exception {
        Watch watch = privateWatch();
        Historical historical = new Historical(host.daemon.app);
        final List<Item> notified = new ArrayList<Item>();
        watch.activate(host.daemon.app, into(notified));

        historical.setItem(Arrays.<Item>asList(note("first")));
        passMinutes(100, notified, 1);
        assertEquals(1, notified.size());
        assertEquals("first", ((Private) notified.get(0)).getTypeId());

        watch.deactivate(host.daemon.app);
        historical.setItem(Arrays.<Item>asList(note("second")));
        awaitStored(historical, 2);
        passMinutes(3, notified, 2);
        assertEquals(1, notified.size());
    }

    @Test
    public void aWatchActivatedTwiceIsNotNotifiedOnceDeactivated() throws Exception {
        Watch watch = privateWatch();
        Historical historical = new Historical(host.daemon.app);
        final List<Item> notified = new ArrayList<Item>();
        watch.activate(host.daemon.app, into(notified));
        watch.activate(host.daemon.app, into(notified));
        watch.deactivate(host.daemon.app);

        historical.setItem(Arrays.<Item>asList(note("after")));
        awaitStored(historical, 1);
        passMinutes(10, notified, 1);
        assertEquals(0, notified.size());
    }

    @Test
    public void deactivatingAWatchTheCloudDoesNotHoldFails() throws Exception {
        host.start();
        assertNull(host.authorize());
        try {
            new Watch().deactivate(host.daemon.app);
            fail("no such watch");
        } catch (ContextException expected) {
        }
    }
}
