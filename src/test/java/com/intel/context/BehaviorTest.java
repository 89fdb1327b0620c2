package com.intel.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.intel.context.behavior.ActivityPredictionOptions;
import com.intel.context.behavior.IPredictionListener;
import com.intel.context.behavior.NextDestination;
import com.intel.context.behavior.PointOfInterest;
import com.intel.context.behavior.PredictionModel;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.item.activityrecognition.ActivityName;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Behavior: next destinations, point-of-interest weights and prediction models from the cloud's models. */
@RunWith(RobolectricTestRunner.class)
public class BehaviorTest {
    private final CloudHost host = new CloudHost();

    @Before
    public void setUp() throws Exception {
        host.start();
        assertNull(host.authorize());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void nextDestinationsAndPointOfInterestWeights() throws Exception {
        host.server.setPlaces(new JSONArray("[{\"poi-type\":\"HOME\",\"weight\":0.7,\"distance-factor\":1.5,"
                + "\"centroid\":{\"lat\":45.5,\"lon\":-122.6}}]"));
        host.server.setPointOfInterestWeights(new JSONArray(
                "[{\"weight\":0.3,\"attributes\":{\"cuisine\":\"italian\",\"price\":2.0}}]"));
        Behavior behavior = new Behavior(host.daemon.app, 45.5, -122.6, "2015-01-01T08:00:00Z");

        List<NextDestination> destinations = behavior.getPossibleNextDestinations();
        assertEquals(1, destinations.size());
        assertEquals("HOME", destinations.get(0).getPoiType());
        assertEquals(0.7, destinations.get(0).getWeight(), 0);
        assertEquals(1.5, destinations.get(0).getDistanceFactor(), 0);
        assertEquals(-122.6, destinations.get(0).getLon(), 0);
        List<PointOfInterest> points = behavior.getPointOfInterestWeights();
        assertEquals("italian", points.get(0).getCuisine());
        assertEquals(2.0, points.get(0).getPrice(), 0);
    }

    /** The model's answer, delivered on the main looper by the request's AsyncTask. */
    private static Object await(Behavior behavior, boolean create, ActivityPredictionOptions options)
            throws Exception {
        final Object[] result = new Object[1];
        IPredictionListener listener = new IPredictionListener() {
            @Override
            public void onPredictionModelReceived(PredictionModel model) {
                result[0] = model;
            }

            @Override
            public void onPredictionModelError(ContextError error) {
                result[0] = error;
            }
        };
        if (create) {
            behavior.createPredictionModel(options, listener);
        } else {
            behavior.getPredictionModels(options, listener);
        }
        return DaemonHost.await(result);
    }

    @Test
    public void predictionModelsComeFromTheCloudAreKeptLocallyAndRefusalsReachTheListener() throws Exception {
        host.server.setPredictions(new JSONArray("[{\"owner\":{\"user_id\":\"u1\"},\"conditions\":{\"hourOfDay\":\"8\","
                + "\"partOfWeek\":\"1\",\"place\":\"HOME\",\"weatherCondition\":\"rain\"},"
                + "\"prediction\":{\"type\":\"ACTIVITY_RECOGNITION\",\"value\":{\"perform\":\"true\",\"activity\":\"WALKING\"}}}]"));
        ActivityPredictionOptions options = new ActivityPredictionOptions(ActivityName.WALKING);

        PredictionModel fetched = (PredictionModel) await(new Behavior(host.daemon.app), false, options);
        assertEquals("rain", fetched.getPredictionModelArray().get(0).getModelEntryConditions().getWeatherCondition());
        PredictionModel created = (PredictionModel) await(new Behavior(host.daemon.app), true, options);
        assertEquals("HOME", created.getPredictionModelArray().get(0).getModelEntryConditions().getPlace());

        host.server.refuseTokens();
        PredictionModel kept = (PredictionModel) await(new Behavior(host.daemon.app), false, options);
        assertEquals("WALKING",
                kept.getPredictionModelArray().get(0).getModelEntryPrediction().getPredictionValue().getActivity());
        ContextError refused = (ContextError) await(new Behavior(host.daemon.app), true, options);
        assertEquals(ErrorCode.CLOUD_SERVICE_ERROR, refused.getErrorCode());
    }
}
