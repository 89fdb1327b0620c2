/*
 * Stand-in for the context cloud service (not the real service): a small HTTP server on 127.0.0.1
 * that keeps what the client sends and answers queries on it (states per type and device, historical
 * items with filtering and paging, watches and their new items). The token endpoints issue its own
 * tokens and codes and the other endpoints refuse any other token; the identity endpoints answer from
 * what a token was granted, profiles and application keys are kept as written; the signed-in user and
 * behaviour answers are what the run gives it.
 * A run starts it and points the client at it with Settings.setCloudServiceEndpoint(getUrl()).
 * Endpoints sit in a map ("METHOD /path"), so more can be added with handle().
 */
package com.intel.cloud.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public final class CloudServer {
    /** Answers one request. */
    public interface Endpoint {
        Reply serve(Request request) throws Exception;
    }

    /** A request: method, path, decoded query, body and headers. */
    public static final class Request {
        public final String method;
        public final String path;
        /** The part of the path after a prefix endpoint's key ("/watches/w1" under "/watches/" gives "w1"). */
        public String rest = "";
        public final Map<String, String> query;
        public final String body;
        private final HttpExchange exchange;

        Request(HttpExchange exchange, String body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.query = decodeForm(exchange.getRequestURI().getRawQuery());
            this.body = body;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public JSONObject json() throws JSONException {
            return new JSONObject(body);
        }

        public Map<String, String> form() {
            return decodeForm(body);
        }
    }

    /** A reply: status and JSON body (none for 204), or a redirect. */
    public static final class Reply {
        final int status;
        final String body;
        String location;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    public static Reply reply(int status, Object json) {
        return new Reply(status, json == null ? null : json.toString());
    }

    public static Reply error(int status, String message) throws JSONException {
        return reply(status, new JSONObject().put("message", message));
    }

    public static Reply redirect(String location) {
        Reply reply = new Reply(302, null);
        reply.location = location;
        return reply;
    }

    private static final String CONTEXT = "/context/v1";
    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    private HttpServer server;
    private String url;

    private final Set<String> accessTokens = new HashSet<String>();
    private final Set<String> refreshTokens = new HashSet<String>();
    /** Access and refresh tokens, and sign-in codes, to what they grant: clientId, scopes[, userId]. */
    private final Map<String, JSONObject> grants = new HashMap<String, JSONObject>();
    private final Map<String, String> instances = new HashMap<String, String>();
    private JSONObject user;
    private JSONObject profile;
    private final Map<String, String> applicationKeys = new LinkedHashMap<String, String>();
    /** Latest state per "type device". */
    private final Map<String, JSONObject> states = new LinkedHashMap<String, JSONObject>();
    private final List<JSONObject> items = new ArrayList<JSONObject>();
    /** Watch id to its data and to the items posted for it since the last poll. */
    private final Map<String, JSONObject> watches = new LinkedHashMap<String, JSONObject>();
    private final Map<String, List<JSONObject>> watchItems = new HashMap<String, List<JSONObject>>();
    private int lastId;
    private JSONArray places = new JSONArray();
    private JSONArray pointOfInterestWeights = new JSONArray();
    private JSONArray predictions = new JSONArray();

    public CloudServer() {
        handle("POST /identity/v2/token", new Endpoint() {
            public Reply serve(Request request) throws Exception {
                return token(request.form());
            }
        });
        handle("GET /oauth20/token", new Endpoint() {
            public Reply serve(Request request) throws Exception {
                return applicationToken(request.query);
            }
        });
        handle("GET /identityui/v2/auth", new Endpoint() {
            public Reply serve(Request request) throws Exception {
                return signIn(request.query);
            }
        });
        handle("GET /identity/v2/logout", new Endpoint() {
            public Reply serve(Request request) throws Exception {
                return logout(request.query.get("clientIdentifier"));
            }
        });
        handle("GET /identity/v2/instance", authorized(new Endpoint() {
            public Reply serve(Request request) throws Exception {
                String clientId = grant(request).getString("clientId");
                if (!instances.containsKey(clientId)) instances.put(clientId, UUID.randomUUID().toString());
                return reply(200, new JSONObject().put("instance", instances.get(clientId)));
            }
        }));
        handle("GET /identity/v2/tokeninfo", authorized(new Endpoint() {
            public Reply serve(Request request) throws Exception {
                return reply(200, grant(request));
            }
        }));
        handle("GET /identity/v2/user", authorized(new Endpoint() {
            public Reply serve(Request request) throws Exception {
                return grant(request).has("userId") ? reply(200, user) : error(403, "Not a user's token");
            }
        }));
        handle("GET /identity/v2/user/scope", authorized(new Endpoint() {
            public Reply serve(Request request) throws Exception {
                return reply(200, new JSONObject().put("scopes", grant(request).getJSONArray("scopes")));
            }
        }));
        handle("GET /identity/v2/tokens/", authorized(new Endpoint() {
            public Reply serve(Request request) throws Exception {
                return socialToken(grant(request), request.rest);
            }
        }));
        handle("GET /profile/v2/users/me/fullprofile", authorized(new Endpoint() {
            public Reply serve(Request request) throws Exception {
                return profile == null ? error(404, "No profile") : reply(200, profile);
            }
        }));
        handle("PUT /profile/v2/users/me/fullprofile", authorized(new Endpoint() {
            public Reply serve(Request request) throws Exception {
                JSONObject written = request.json();
                written.getJSONObject("basic");
                written.getJSONObject("personal");
                written.getJSONObject("extended");
                profile = written;
                return reply(200, profile);
            }
        }));
        Endpoint applicationKey = authorized(new Endpoint() {
            public Reply serve(Request request) throws Exception {
                return applicationKey(request.method, request.query.get("key"), request.form().get("value"));
            }
        });
        for (String method : new String[] {"GET", "POST", "PUT", "DELETE"}) {
            handle(method + " /profile/v2/applications/self/users/me", applicationKey);
        }
        handle("PUT " + CONTEXT + "/states", authorized(new Endpoint() {
            public Reply serve(Request request) throws Exception {
                return putStates(request.json());
            }
        }));
        handle("GET " + CONTEXT + "/states", authorized(new Endpoint() {
            public Reply serve(Request request) throws Exception {
                return getStates(request.query.get("$filter"));
            }
        }));
        handle("POST " + CONTEXT + "/items", authorized(new Endpoint() {
            public Reply serve(Request request) throws Exception {
                return postItems(request.json().getJSONObject("data").getJSONArray("items"));
            }
        }));
        handle("GET " + CONTEXT + "/items", authorized(new Endpoint() {
            public Reply serve(Request request) throws Exception {
                return getItems(request.query);
            }
        }));
        handle("POST " + CONTEXT + "/watches", authorized(new Endpoint() {
            public Reply serve(Request request) throws Exception {
                return postWatch(request.json().getJSONObject("data"));
            }
        }));
        handle("GET " + CONTEXT + "/watches/newitems", authorized(new Endpoint() {
            public Reply serve(Request request) throws Exception {
                return newWatchItems();
            }
        }));
        handle("DELETE " + CONTEXT + "/watches/", authorized(new Endpoint() {
            public Reply serve(Request request) throws Exception {
                return deleteWatch(request.rest);
            }
        }));
        handle("GET " + CONTEXT + "/users/me/models/behavior/places", authorized(new Endpoint() {
            public Reply serve(Request request) throws Exception {
                return behavior(request.query, places);
            }
        }));
        handle("GET " + CONTEXT + "/users/me/models/behavior/poi-weights", authorized(new Endpoint() {
            public Reply serve(Request request) throws Exception {
                return behavior(request.query, pointOfInterestWeights);
            }
        }));
        handle("POST " + CONTEXT + "/users/me/models/predictions", authorized(new Endpoint() {
            public Reply serve(Request request) throws Exception {
                return postPredictionModel(request.json());
            }
        }));
        handle("GET " + CONTEXT + "/users/me/models/predictions", authorized(new Endpoint() {
            public Reply serve(Request request) throws Exception {
                return getPredictions();
            }
        }));
    }

    /** Adds or replaces an endpoint; a key ending in "/" serves every path under it. */
    public synchronized void handle(String methodAndPath, Endpoint endpoint) {
        endpoints.put(methodAndPath, endpoint);
    }

    /** Starts on a free port of 127.0.0.1; the client's endpoint is then getUrl(). */
    public CloudServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return url;
    }

    /** Refuses every token issued so far, refresh tokens included. */
    public synchronized void refuseTokens() {
        accessTokens.clear();
        refreshTokens.clear();
    }

    /** Refuses the access tokens issued so far; their refresh tokens still work. */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
    }

    /** A state the service itself holds for a device (cloud items such as weather or place). */
    public synchronized void putState(String device, JSONObject state) throws JSONException {
        keepState(state, device);
    }

    public synchronized void setPlaces(JSONArray places) {
        this.places = places;
    }

    public synchronized void setPointOfInterestWeights(JSONArray weights) {
        this.pointOfInterestWeights = weights;
    }

    /** The predictions that the prediction model answers with. */
    public synchronized void setPredictions(JSONArray predictions) {
        this.predictions = predictions;
    }

    /** The user that the sign-in page signs in (details as /identity/v2/user gives them), and the user's full profile. */
    public synchronized void setUser(JSONObject details, JSONObject profile) {
        this.user = details;
        this.profile = profile;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange, read(exchange.getRequestBody()));
            Endpoint endpoint = find(request);
            if (endpoint == null) {
                reply = error(404, "No endpoint " + request.method + " " + request.path);
            } else {
                synchronized (this) {
                    reply = endpoint.serve(request);
                }
            }
        } catch (JSONException e) {
            reply = new Reply(400, "{\"message\":" + JSONObject.quote("Bad request: " + e.getMessage()) + "}");
        } catch (Exception e) {
            reply = new Reply(500, "{\"message\":" + JSONObject.quote(String.valueOf(e)) + "}");
        }
        byte[] body = reply.body == null ? null : reply.body.getBytes("UTF-8");
        if (reply.location != null) exchange.getResponseHeaders().set("Location", reply.location);
        if (body != null) exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }

    private synchronized Endpoint find(Request request) {
        String key = request.method + " " + request.path;
        if (endpoints.containsKey(key)) return endpoints.get(key);
        for (Map.Entry<String, Endpoint> entry : endpoints.entrySet()) {
            if (entry.getKey().endsWith("/") && key.startsWith(entry.getKey()) && key.length() > entry.getKey().length()) {
                request.rest = key.substring(entry.getKey().length());
                return entry.getValue();
            }
        }
        return null;
    }

    /** Lets a request through only with "<type> <token>" of a token this server issued. */
    public Endpoint authorized(final Endpoint endpoint) {
        return new Endpoint() {
            public Reply serve(Request request) throws Exception {
                String authorization = request.header("Authorization");
                String[] parts = authorization == null ? new String[0] : authorization.split(" ");
                if (parts.length != 2 || !accessTokens.contains(parts[1])) {
                    return error(401, "Invalid or expired access token");
                }
                return endpoint.serve(request);
            }
        };
    }

    /** The grant of an authorized request's token. */
    private JSONObject grant(Request request) {
        return grants.get(request.header("Authorization").split(" ")[1]);
    }

    private Reply token(Map<String, String> form) throws JSONException {
        String grant = form.get("grant_type");
        if ("urn:intel:params:oauth:grant-type:oauthtoken-bearer".equals(grant)) {
            if (form.get("assertion") == null || form.get("client_id") == null || form.get("client_secret") == null) {
                return error(400, "assertion, client_id and client_secret are required");
            }
        } else if ("refresh_token".equals(grant)) {
            if (!refreshTokens.remove(form.get("refresh_token"))) {
                return error(400, "Invalid refresh token");
            }
            return reply(200, issueToken(grants.remove(form.get("refresh_token"))));
        } else if ("authorization_code".equals(grant)) {
            JSONObject code = grants.remove("code " + form.get("code"));
            if (code == null || !code.getString("clientId").equals(form.get("client_id"))
                    || !code.remove("redirectUri").equals(form.get("redirect_uri")) || form.get("client_secret") == null) {
                return error(400, "Invalid code, client or redirect_uri");
            }
            return reply(200, issueToken(code));
        } else {
            return error(400, "Unsupported grant_type " + grant);
        }
        return reply(200, issueToken());
    }

    /** The client-credentials grant: the application's token, in its own shape. */
    private Reply applicationToken(Map<String, String> query) throws JSONException {
        if (!"client_credentials".equals(query.get("grant_type")) || query.get("client_id") == null
                || query.get("client_secret") == null || query.get("scope") == null) {
            return error(400, "grant_type=client_credentials, client_id, client_secret and scope are required");
        }
        JSONObject token = issueToken(grant(query.get("client_id"), query.get("scope")));
        token.put("token", token.remove("access_token"));
        return reply(200, new JSONObject().put("OAuth20", new JSONObject().put("access_token", token)));
    }

    /** The sign-in page: signs in the run's user and sends the browser to redirect_uri with a code. */
    private Reply signIn(Map<String, String> query) throws JSONException {
        String redirectUri = query.get("redirect_uri");
        if (redirectUri == null || query.get("client_id") == null || !"code".equals(query.get("response_type"))) {
            return error(400, "client_id, redirect_uri and response_type=code are required");
        }
        String state = "&state=" + encode(String.valueOf(query.get("state")));
        if (user == null) return redirect(redirectUri + "?error=access_denied" + state);
        String code = UUID.randomUUID().toString();
        grants.put("code " + code, grant(query.get("client_id"), query.get("scope"))
                .put("userId", user.getString("userId")).put("redirectUri", redirectUri));
        return redirect(redirectUri + "?code=" + code + state);
    }

    private static JSONObject grant(String clientId, String scope) throws JSONException {
        return new JSONObject().put("clientId", clientId)
                .put("scopes", new JSONArray(java.util.Arrays.asList(String.valueOf(scope).split(" "))));
    }

    /** Drops every token granted to the client. */
    private Reply logout(String clientId) throws JSONException {
        if (clientId == null) return error(400, "clientIdentifier is required");
        for (java.util.Iterator<Map.Entry<String, JSONObject>> it = grants.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, JSONObject> entry = it.next();
            if (clientId.equals(entry.getValue().getString("clientId"))) {
                accessTokens.remove(entry.getKey());
                refreshTokens.remove(entry.getKey());
                it.remove();
            }
        }
        return reply(200, new JSONObject());
    }

    /** A token at a provider where the signed-in user has an account. */
    private Reply socialToken(JSONObject grant, String provider) throws JSONException {
        JSONArray accounts = grant.has("userId") ? user.getJSONArray("accounts") : new JSONArray();
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("provider").equalsIgnoreCase(provider)) {
                return reply(200, issueToken(grant));
            }
        }
        return error(404, "No " + provider + " account");
    }

    /** The application's keys for its user: the list (404 when none), or one key's value as written. */
    private Reply applicationKey(String method, String key, String value) throws JSONException {
        if (key == null) {
            if (!"GET".equals(method)) return error(400, "key is required");
            if (applicationKeys.isEmpty()) return error(404, "No application profile");
            return reply(200, new JSONObject().put("key", new JSONArray(applicationKeys.keySet())));
        }
        boolean held = applicationKeys.containsKey(key);
        if ("POST".equals(method) && held) return error(409, "Key " + key + " exists");
        if (!"POST".equals(method) && !held) return error(404, "No key " + key);
        if ("GET".equals(method)) return reply(200, applicationKeys.get(key));
        if ("DELETE".equals(method)) {
            applicationKeys.remove(key);
        } else if (value == null) {
            return error(400, "value is required");
        } else {
            applicationKeys.put(key, value);
        }
        return reply(200, new JSONObject());
    }

    /** A new token for a grant, kept so that the identity endpoints answer from it. */
    private JSONObject issueToken(JSONObject grant) throws JSONException {
        JSONObject token = issueToken();
        if (grant != null) {
            grants.put(token.getString("access_token"), grant);
            grants.put(token.getString("refresh_token"), grant);
        }
        return token;
    }

    /** A new access token and its refresh token, in the token endpoint's answer. */
    public synchronized JSONObject issueToken() throws JSONException {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.add(access);
        refreshTokens.add(refresh);
        return new JSONObject().put("access_token", access).put("token_type", "Bearer")
                .put("expires_in", 3600).put("refresh_token", refresh);
    }

    private Reply putStates(JSONObject body) throws JSONException {
        JSONArray list = body.getJSONArray("states");
        String device = body.getJSONObject("owner").getJSONObject("device").getString("runtime");
        if (list.length() == 0) return error(400, "No states");
        for (int i = 0; i < list.length(); i++) {
            JSONObject state = list.getJSONObject(i);
            state.getString("type");
            state.getString("dateTime");
            state.getJSONObject("value");
            keepState(state, device);
        }
        return reply(204, null);
    }

    private void keepState(JSONObject state, String device) throws JSONException {
        state.put("owner", new JSONObject().put("device", new JSONObject().put("runtime", device)));
        states.remove(state.getString("type") + " " + device);
        states.put(state.getString("type") + " " + device, state);
    }

    /** Newest first; each filter list that is present and not empty must hold the state's value. */
    private Reply getStates(String filter) throws JSONException {
        JSONObject filters = filter == null ? new JSONObject() : new JSONObject(filter);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject state : states.values()) {
            if (matches(filters.optJSONArray("types"), state.getString("type"))
                    && matches(filters.optJSONArray("devices"),
                            state.getJSONObject("owner").getJSONObject("device").getString("runtime"))
                    && matches(filters.optJSONArray("activities"), state.optString("activity", null))) {
                found.add(0, state);
            }
        }
        return reply(200, new JSONObject().put("data", new JSONObject().put("items", new JSONArray(found))));
    }

    private static boolean matches(JSONArray allowed, String value) throws JSONException {
        if (allowed == null || allowed.length() == 0) return true;
        for (int i = 0; i < allowed.length(); i++) {
            if (allowed.getString(i).equals(value)) return true;
        }
        return false;
    }

    private Reply postItems(JSONArray posted) throws JSONException {
        if (posted.length() == 0) return error(400, "No items");
        JSONArray kept = new JSONArray();
        String now = timestamp(new Date());
        for (int i = 0; i < posted.length(); i++) {
            JSONObject item = posted.getJSONObject(i);
            item.getString("contextType");
            checkTime("clientCreatedTime", item.getString("clientCreatedTime"));
            item.getJSONObject("value");
            item.put("id", String.valueOf(++lastId)).put("serverCreatedTime", now).put("serverModifiedTime", now);
            items.add(item);
            kept.put(item);
            for (Map.Entry<String, JSONObject> watch : watches.entrySet()) {
                String type = watch.getValue().optString("contextType", null);
                if (type == null || type.equals(item.getString("contextType"))) {
                    watchItems.get(watch.getKey()).add(item);
                }
            }
        }
        return reply(201, new JSONObject().put("data", new JSONObject().put("items", kept)));
    }

    /** Filters by ids, contextType and the time bounds (inclusive, to the second), newest first, one page of $limit from $offset. */
    private Reply getItems(Map<String, String> query) throws JSONException {
        String[][] bounds = {
            {"clientCreatedTimeAfter", "clientCreatedTime"}, {"clientCreatedTimeBefore", "clientCreatedTime"},
            {"serverCreatedTimeAfter", "serverCreatedTime"}, {"serverCreatedTimeBefore", "serverCreatedTime"},
            {"serverModifiedTimeAfter", "serverModifiedTime"}, {"serverModifiedTimeBefore", "serverModifiedTime"}};
        for (String[] bound : bounds) {
            if (query.containsKey(bound[0])) checkTime(bound[0], query.get(bound[0]));
        }
        int limit;
        int offset;
        try {
            limit = Integer.parseInt(query.containsKey("$limit") ? query.get("$limit") : "10");
            offset = Integer.parseInt(query.containsKey("$offset") ? query.get("$offset") : "0");
        } catch (NumberFormatException e) {
            return error(400, "$limit and $offset must be numbers");
        }
        if (limit < 1 || offset < 0) return error(400, "$limit must be positive and $offset not negative");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject item : items) {
            boolean match = (!query.containsKey("ids") || query.get("ids").equals(item.getString("id")))
                    && (!query.containsKey("contextType") || query.get("contextType").equals(item.getString("contextType")));
            for (String[] bound : bounds) {
                String limitValue = query.get(bound[0]);
                if (limitValue != null) {
                    int order = item.getString(bound[1]).substring(0, 19).compareTo(limitValue.substring(0, 19));
                    match &= bound[0].endsWith("After") ? order >= 0 : order <= 0;
                }
            }
            if (match) found.add(item);
        }
        java.util.Collections.sort(found, new java.util.Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("clientCreatedTime").substring(0, 19).compareTo(a.optString("clientCreatedTime").substring(0, 19));
            }
        });
        JSONArray page = new JSONArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            page.put(found.get(i));
        }
        JSONObject data = new JSONObject().put("kind", "items").put("currentItemCount", page.length())
                .put("totalItems", found.size()).put("itemsPerPage", limit).put("items", page);
        if (offset + limit < found.size()) data.put("nextLink", link(query, offset + limit));
        if (offset > 0) data.put("previousLink", link(query, Math.max(0, offset - limit)));
        return reply(200, new JSONObject().put("data", data));
    }

    private String link(Map<String, String> query, int offset) {
        Map<String, String> params = new LinkedHashMap<String, String>(query);
        params.put("$offset", String.valueOf(offset));
        StringBuilder link = new StringBuilder(url).append(CONTEXT).append("/items");
        char separator = '?';
        for (Map.Entry<String, String> param : params.entrySet()) {
            link.append(separator).append(encode(param.getKey())).append('=').append(encode(param.getValue()));
            separator = '&';
        }
        return link.toString();
    }

    private Reply postWatch(JSONObject data) throws JSONException {
        String id = "w" + (++lastId);
        watches.put(id, data);
        watchItems.put(id, new ArrayList<JSONObject>());
        return reply(201, new JSONObject().put("data", new JSONObject().put("id", id)));
    }

    /** The items posted for any watch since the last poll, each once. */
    private Reply newWatchItems() throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (List<JSONObject> list : watchItems.values()) {
            for (JSONObject item : list) {
                if (!found.contains(item)) found.add(item);
            }
            list.clear();
        }
        return reply(200, new JSONObject().put("data", new JSONObject().put("items", new JSONArray(found))));
    }

    private Reply deleteWatch(String id) throws JSONException {
        if (watches.remove(id) == null) return error(404, "No watch " + id);
        watchItems.remove(id);
        return reply(204, null);
    }

    private Reply behavior(Map<String, String> query, JSONArray answer) throws JSONException {
        try {
            Double.parseDouble(query.get("lat"));
            Double.parseDouble(query.get("lon"));
        } catch (RuntimeException e) {
            return error(400, "lat and lon must be numbers");
        }
        if (query.get("timestamp") == null) return error(400, "timestamp is required");
        return reply(200, new JSONObject().put("items", answer));
    }

    /** A model request names the type and its parameters; the model is the predictions the run gave. */
    private Reply postPredictionModel(JSONObject model) throws JSONException {
        model.getString("type");
        model.getJSONObject("value");
        return getPredictions();
    }

    private Reply getPredictions() throws JSONException {
        return reply(200, new JSONObject().put("data", new JSONObject().put("predictions", predictions)));
    }

    private static void checkTime(String name, String value) throws JSONException {
        if (!value.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}Z?")) {
            throw new JSONException(name + " must be yyyy-MM-ddTHH:mm:ss[Z], not " + value);
        }
    }

    private static String timestamp(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date) + "Z";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> decodeForm(String text) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty()) return values;
        try {
            for (String pair : text.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
