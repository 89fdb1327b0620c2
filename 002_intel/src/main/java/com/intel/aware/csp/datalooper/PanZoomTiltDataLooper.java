/*
 * Reads raw x, y and z readings from a "gyro_raw_data" map on each poll, scales each one and sends
 * the result as JSON through the looper callback. onStart reads shCont from the JSON option string
 * and passes it to the node along with fixed settings, then adds the node to the poller. The node
 * callback starts or stops the node and reports each change. onStop removes the node kept in
 * dataNode.
 */
package com.intel.aware.csp.datalooper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Map;

public class PanZoomTiltDataLooper extends DataLooper {
    private DataNode dataNode;

    /**
     * JSON shape: value holds the three scaled axes after a poll, and error stays "none" except in
     * the object built by onError, where value is null.
     */
    public static class PanZoomTiltData {
        public static class PanZoomTiltDataValue {
            public int deltX;
            public int deltY;
            public int deltZ;

            public PanZoomTiltDataValue(int dX, int dY, int dZ) {
                deltX = dX;
                deltY = dY;
                deltZ = dZ;
            }
        }

        public PanZoomTiltDataValue value;
        public String error = "none";
    }

    @Override
    protected final void onStart(DataPoller poller, String option) throws Exception {
        dataNode = createNode("pzt_gyro", 1, new DataNode.Callback() {
            @Override
            public void onNodeAdded(DataNode node) throws Exception {
                node.start();
                getCallback().onStarted(asLooper());
            }

            @Override
            public void onNodeRemoved(DataNode node) throws Exception {
                node.stop();
                getCallback().onStopped(asLooper());
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onNodePolled(DataNode node) throws Exception {
                Integer fd;
                Map<String, Object> map;
                Integer x;
                Integer y;
                Integer z;
                // Each of fd, map, x, y and z must be present, or the poll ends with a message
                // naming the missing piece.
                try {
                    if ((fd = node.fd()) == null) {
                        throw new Exception("node fd is null");
                    }
                    if ((map = node.mapFromFd(fd, "gyro_raw_data")) == null) {
                        throw new Exception("map from fd failed");
                    }
                    if ((x = (Integer) map.get("x")) == null) {
                        throw new Exception("x is null from map");
                    }
                    if ((y = (Integer) map.get("y")) == null) {
                        throw new Exception("y is null from map");
                    }
                    if ((z = (Integer) map.get("z")) == null) {
                        throw new Exception("z is null from map");
                    }
                    PanZoomTiltData data = new PanZoomTiltData();
                    // Each axis is narrowed to short, then multiplied by 10 and divided by 50 in
                    // int arithmetic, which truncates toward zero. For example, x = 250 gives 2500
                    // / 50 = 50, x = -7 gives -70 / 50 = -1, and any reading from -4 to 4 becomes
                    // 0. The product is at most 327670 in size, so the multiply cannot overflow
                    // int.
                    data.value = new PanZoomTiltData.PanZoomTiltDataValue(
                            (x.shortValue() * 10) / 50,
                            (y.shortValue() * 10) / 50,
                            (z.shortValue() * 10) / 50
                    );
                    String res = getGson().toJson(data);
                    getCallback().onData(asLooper(), res);
                } catch (final Exception e) {
                    // Wraps any failure in the poll, including one thrown by onData, in a new
                    // Exception whose cause is the original.
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(DataNode node, String err) {
                // The exception from building or sending the error JSON cannot propagate from this
                // method, so it is printed instead.
                try {
                    PanZoomTiltData data = new PanZoomTiltData();
                    data.error = "Error in Reading Thread of PanZoomTilt: " + err;
                    String res = getGson().toJson(data);
                    getCallback().onError(asLooper(), res);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (dataNode == null) {
            throw new Exception("Failed to create DataNode");
        }
        JsonElement j;
        // shCont defaults to 0 when the key is absent. The option must be a JSON object, because
        // getAsJsonObject throws on any other JSON, and a shCont that is not a number fails in
        // getAsInt.
        int shCont = ((j = new JsonParser().parse(option).getAsJsonObject().get("shCont")) == null) ? 0 : j.getAsInt();
        // Unlike the other loopers here, this node is configured with fixed arguments, and only
        // shCont comes from the option.
        dataNode.config(50, 0, null, shCont);
        poller.addNode(dataNode);
    }

    @Override
    protected final void onStop(DataPoller poller) throws Exception {
        // Removes the node registered in onStart; it is null if onStart has not run.
        poller.removeNode(dataNode);
    }
}
