package com.intel.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.BatteryManager;

import com.intel.context.core.ContextServiceFacade;
import com.intel.context.historical.QueryOption;
import com.intel.context.item.Battery;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.item.LocationVisit;
import com.intel.context.item.Rating;
import com.intel.context.item.cloud.Place;
import com.intel.context.item.cloud.nearbyrestaurants.Restaurant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Items that providers publish, or that the app sets, reach the cloud as their sync strategy says;
 * cloud types come from the cloud's states.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    private final CloudHost host = new CloudHost();
    private Sensing sensing;

    @Before
    public void setUp() throws Exception {
        host.start();
        assertNull(host.authorize());
        sensing = host.daemon.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * The host re-announces its network, as a connectivity change does: a push refused while the
     * one before it still ran is sent again then.
     */
    private void reconnect() {
        ConnectivityManager connectivity = (ConnectivityManager) host.daemon.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        host.daemon.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connectivity.getActiveNetworkInfo()));
    }

    /** The cloud's current states of a type, asked until one is there (pushes run on their own threads). */
    private List<Item> awaitStates(ContextType type) throws Exception {
        List<Item> states = null;
        for (int i = 0; i < 500 && (states == null || states.isEmpty()); i++) {
            if (i % 50 == 49) reconnect();
            DaemonHost.idle();
            Thread.sleep(10);
            states = new ContextServiceFacade().getContextStates(host.daemon.app, Arrays.asList(type.getIdentifier()), null, null);
        }
        return states;
    }

    private List<Item> awaitHistory(ContextType type) throws Exception {
        QueryOption query = new QueryOption();
        query.setContextTypes(Arrays.asList(type));
        List<Item> items = null;
        for (int i = 0; i < 500 && (items == null || items.isEmpty()); i++) {
            if (i % 50 == 49) reconnect();
            DaemonHost.idle();
            Thread.sleep(10);
            items = new Historical(host.daemon.app).getItem(query).getItems();
        }
        return items;
    }

    @Test
    public void providerItemsReachTheCloudStatesAsTheirDescriptorsSay() throws Exception {
        sensing.enableSensing(ContextType.BATTERY, null);
        host.daemon.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));

        List<Item> states = awaitStates(ContextType.BATTERY);
        assertEquals(1, states.size());
        assertEquals(42, ((Battery) states.get(0)).getLevel());
        // The device information item published at start is marked local only (test asset).
        assertTrue(new ContextServiceFacade().getContextStates(host.daemon.app,
                Arrays.asList(ContextType.DEVICE_INFORMATION.getIdentifier()), null, null).isEmpty());
    }

    @Test
    public void getItemOfACloudTypeGivesTheStateTheCloudHolds() throws Exception {
        host.server.putState("0123456789abcdef", new JSONObject()
                .put("type", ContextType.PLACE.getIdentifier()).put("dateTime", "2015-01-01T00:00:00Z")
                .put("value", new JSONObject().put("type", "HOME")));

        assertEquals("HOME", ((Place) host.daemon.getItem(ContextType.PLACE)).getType());
    }

    @Test
    public void aRestaurantsRatingAndVisitReachTheCloudHistory() throws Exception {
        Location location = new Location("test");
        location.setLatitude(45.5);
        location.setLongitude(-122.6);
        Restaurant restaurant = new Restaurant("r1", "Trattoria", location, "US", "OR", "Portland", "1 Main St",
                null, null, "italian", 2, 4.5f, null);
        restaurant.rate(4);
        restaurant.visit();

        Rating rating = (Rating) awaitHistory(ContextType.RATING).get(0);
        assertEquals(4f, rating.getRating(), 0);
        assertEquals("id:r1", rating.getHref());
        assertEquals("id:r1", ((LocationVisit) awaitHistory(ContextType.LOCATION_VISITS).get(0)).getPOIHref());
    }
}
