/*
 * Stand-in for the cloud's transportation service (not the real service): the transit endpoints that
 * the mode-of-transport provider calls, served by a CloudServer. A run gives it routes (name,
 * direction, agency, stops with their departure times, and a shape); it answers which routes and
 * stops are near a place, a route's timings and shape, and the speeds it computes from the stops.
 */
package com.intel.cloud.stub;

import android.location.Location;

import com.intel.cloud.stub.CloudServer.Endpoint;
import com.intel.cloud.stub.CloudServer.Reply;
import com.intel.cloud.stub.CloudServer.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class TransitService {
    private static final String PATH = "/transportation/v1/";
    private final List<JSONObject> routes = new ArrayList<JSONObject>();

    /** Serves the transit endpoints on the server; the client's base URL is then server.getUrl(). */
    public TransitService(CloudServer server) {
        server.handle("GET " + PATH + "routes/nearby", server.authorized(new Endpoint() {
            public Reply serve(Request request) throws Exception {
                JSONArray found = new JSONArray();
                for (JSONObject route : routes) {
                    if (nearestStop(route, request) != null) {
                        found.put(new JSONObject().put("routeName", route.getString("routeName"))
                                .put("direction", route.getString("direction")).put("agencyId", route.getString("agencyId")));
                    }
                }
                return items(found);
            }
        }));
        server.handle("GET " + PATH + "route/stops/nearby", server.authorized(new RouteEndpoint() {
            Object answer(JSONObject route, Request request) throws JSONException {
                JSONObject stop = nearestStop(route, request);
                return stop == null ? null : new JSONObject().put("stopID", stop.getString("transitStopId"));
            }
        }));
        server.handle("GET " + PATH + "route/timing", server.authorized(new RouteEndpoint() {
            Object answer(JSONObject route, Request request) throws JSONException {
                return route.getJSONArray("stops");
            }
        }));
        server.handle("GET " + PATH + "route/shape", server.authorized(new RouteEndpoint() {
            Object answer(JSONObject route, Request request) throws JSONException {
                return route.getJSONArray("shape");
            }
        }));
        server.handle("GET " + PATH + "route/segment/speed", server.authorized(new RouteEndpoint() {
            Object answer(JSONObject route, Request request) throws JSONException {
                JSONArray stops = route.getJSONArray("stops");
                for (int i = 0; i + 1 < stops.length(); i++) {
                    if (stops.getJSONObject(i).getString("transitStopId").equals(request.query.get("stopid"))) {
                        return new JSONObject().put("transitStopId", request.query.get("stopid"))
                                .put("speed", kmh(meters(stops, i, i + 1), seconds(stops, i, i + 1)));
                    }
                }
                return null;
            }
        }));
        server.handle("GET " + PATH + "route/speed", server.authorized(new RouteEndpoint() {
            Object answer(JSONObject route, Request request) throws JSONException {
                JSONArray stops = route.getJSONArray("stops");
                int last = stops.length() - 1;
                return new JSONObject().put("tripDistance", meters(stops, 0, last) / 1000.0)
                        .put("tripDuration", seconds(stops, 0, last));
            }
        }));
    }

    /** A route: {routeName, direction, agencyId, stops: [{transitStopId, latitude, longitude,
     *  departureTime "HH:mm:ss", departureTimeDelta}], shape: [{latitude, longitude}]}. */
    public synchronized void addRoute(JSONObject route) {
        routes.add(route);
    }

    /** Answers for the route that the request names (routeid, direction, agency). */
    private abstract class RouteEndpoint implements Endpoint {
        abstract Object answer(JSONObject route, Request request) throws JSONException;

        public Reply serve(Request request) throws Exception {
            for (JSONObject route : routes) {
                if (route.getString("routeName").equals(request.query.get("routeid"))
                        && route.getString("direction").equals(request.query.get("direction"))
                        && route.getString("agencyId").equals(request.query.get("agency"))) {
                    Object answer = answer(route, request);
                    if (answer == null) break;
                    return items(answer instanceof JSONArray ? (JSONArray) answer : new JSONArray().put(answer));
                }
            }
            return CloudServer.error(404, "No such route");
        }
    }

    private static Reply items(JSONArray items) throws JSONException {
        return CloudServer.reply(200, new JSONObject().put("data", new JSONObject().put("items", items)));
    }

    /** The route's stop nearest to lat/lon, if it lies within radius km. */
    private static JSONObject nearestStop(JSONObject route, Request request) throws JSONException {
        double lat = Double.parseDouble(request.query.get("lat"));
        double lon = Double.parseDouble(request.query.get("lon"));
        double radius = Double.parseDouble(request.query.get("radius")) * 1000;
        JSONObject nearest = null;
        float[] distance = new float[1];
        JSONArray stops = route.getJSONArray("stops");
        for (int i = 0; i < stops.length(); i++) {
            JSONObject stop = stops.getJSONObject(i);
            Location.distanceBetween(lat, lon, stop.getDouble("latitude"), stop.getDouble("longitude"), distance);
            if (distance[0] <= radius) {
                radius = distance[0];
                nearest = stop;
            }
        }
        return nearest;
    }

    private static double meters(JSONArray stops, int from, int to) throws JSONException {
        double total = 0;
        float[] distance = new float[1];
        for (int i = from; i < to; i++) {
            JSONObject a = stops.getJSONObject(i);
            JSONObject b = stops.getJSONObject(i + 1);
            Location.distanceBetween(a.getDouble("latitude"), a.getDouble("longitude"), b.getDouble("latitude"),
                    b.getDouble("longitude"), distance);
            total += distance[0];
        }
        return total;
    }

    private static long seconds(JSONArray stops, int from, int to) throws JSONException {
        return secondOfDay(stops.getJSONObject(to)) - secondOfDay(stops.getJSONObject(from));
    }

    private static long secondOfDay(JSONObject stop) throws JSONException {
        String[] time = stop.getString("departureTime").split(":");
        return Integer.parseInt(time[0]) * 3600 + Integer.parseInt(time[1]) * 60 + Integer.parseInt(time[2]);
    }

    private static double kmh(double meters, long seconds) {
        return seconds == 0 ? 0 : meters / 1000.0 / seconds * 3600;
    }
}
