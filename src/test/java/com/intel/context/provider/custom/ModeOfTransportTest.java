package com.intel.context.provider.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.intel.cloud.stub.TransitService;
import com.intel.context.CloudHost;
import com.intel.context.DaemonHost;
import com.intel.context.Sensing;
import com.intel.context.item.ContextType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

/** The mode-of-transport provider: activity and location items in, the route the trip follows out. */
@RunWith(RobolectricTestRunner.class)
public class ModeOfTransportTest {
    @Rule
    public final TemporaryFolder samples = new TemporaryFolder();
    private final CloudHost cloud = new CloudHost();
    private final long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();

    @Before
    public void setUp() throws Exception {
        System.setProperty("aware.samples", samples.getRoot().getPath());
        cloud.start();
        TransportationUrls.setBaseUrl(cloud.server.getUrl());
        shadowOf(cloud.daemon.app).declareActionUnbindable("com.intel.aware.awareappservice.AwareAppService");
    }

    @After
    public void tearDown() {
        cloud.stop();
        System.clearProperty("aware.samples");
    }

    /** Route 12 north along longitude -122.6: a stop every 0.0045 degrees (500 m), one a minute (30 km/h). */
    private static JSONObject route() throws Exception {
        JSONArray stops = new JSONArray();
        JSONArray shape = new JSONArray();
        for (int i = 0; i < 6; i++) {
            double latitude = 45.5 + 0.0045 * i;
            stops.put(new JSONObject().put("transitStopId", "S" + i).put("latitude", latitude).put("longitude", -122.6)
                    .put("departureTime", "08:0" + i + ":00").put("departureTimeDelta", "0"));
            shape.put(new JSONObject().put("latitude", latitude).put("longitude", -122.6));
        }
        return new JSONObject().put("routeName", "12").put("direction", "North").put("agencyId", "TM")
                .put("stops", stops).put("shape", shape);
    }

    /** The route in the cloud, then a ride in a car along it. */
    private DaemonHost.Recorder rideInACar(JSONObject route) throws Exception {
        new TransitService(cloud.server).addRoute(route);
        FileWriter activity = new FileWriter(new File(samples.getRoot(), "PHYAC"));
        activity.write("{\"values\":[{\"activity\":4,\"confidence\":900},{\"activity\":0,\"confidence\":100}]}\n");
        activity.close();
        Sensing sensing = cloud.daemon.start();
        assertNull(cloud.authorize());
        DaemonHost.Recorder transport = new DaemonHost.Recorder();
        sensing.addContextTypeListener("modeoftransport", transport);
        sensing.enableSensing(ContextType.ACTIVITY_RECOGNITION, null);
        sensing.enableSensing(ContextType.LOCATION, null);
        sensing.enableSensing("modeoftransport", null);
        DaemonHost.Recorder activities = new DaemonHost.Recorder();
        sensing.addContextTypeListener(ContextType.ACTIVITY_RECOGNITION, activities);
        for (int i = 0; i < 500 && activities.items.isEmpty(); i++) {
            DaemonHost.idle();
            Thread.sleep(10);
        }

        // Host's part: GPS fixes every 10 s, 83 m apart along the route (30 km/h).
        LocationManager locations = (LocationManager) cloud.daemon.app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(45.5 + 0.00075 * i);
            fix.setLongitude(-122.6);
            fix.setAccuracy(10);
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            fix.setTime(bootTime + SystemClock.elapsedRealtime());
            shadowOf(locations).simulateLocation(fix);
            for (int wait = 0; wait < 20; wait++) {
                DaemonHost.idle();
                Thread.sleep(10);
            }
        }

        return transport;
    }

    @Test
    public void aTripInACarAlongARouteIsTransitOnThatRoute() throws Exception {
        DaemonHost.Recorder transport = rideInACar(route());
        assertTrue(transport.errors.toString(), !transport.items.isEmpty());
        ModeOfTransportItem item = (ModeOfTransportItem) transport.items.get(transport.items.size() - 1);
        assertEquals(TransportType.TRANSIT, item.getCurrentTransportMode());
        assertEquals("12", item.getClosetTransitRoute().getRouteName());
    }

    @Test
    public void aFixLyingOnAPointOfTheRouteShapeMatchesThatRoute() throws Exception {
        // A shape point where every tenth fix lies (833 m apart); the nearest is that fix's own point.
        JSONArray shape = new JSONArray();
        for (int i = 0; i < 40; i += 10) {
            shape.put(new JSONObject().put("latitude", 45.5 + 0.00075 * i).put("longitude", -122.6));
        }
        DaemonHost.Recorder transport = rideInACar(route().put("shape", shape));

        ModeOfTransportItem item = (ModeOfTransportItem) transport.items.get(transport.items.size() - 1);
        assertEquals(TransportType.TRANSIT, item.getCurrentTransportMode());
    }
}
