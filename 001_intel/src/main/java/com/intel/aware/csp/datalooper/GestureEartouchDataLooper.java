/*
 * Reports ear-touch gestures from sensor 42 as JSON through the DataLooper callback. Each poll
 * reads one little-endian short, maps it through gestureNames and sends an EartouchData.
 * startPolling takes the "continuous" flag from the JSON parameter, opens the session and
 * registers the node. stopPolling removes the node from the poller and closes the session.
 */
package com.intel.aware.csp.datalooper;

import org.json.JSONObject;

public class GestureEartouchDataLooper extends DataLooper {
    /**
     * Indexed directly by the decoded short, from 0 to 2.
     */
    static String[] gestureNames = {
            "None",
            "EarTouch",
            "EarTouchBack",
    };

    public static class EartouchData {
        public String value;
        public String error = "none";
    }

    private DataNode node;

    @Override
    protected final void initNode() {
        node = new DataNode("eartouch", getToken(), 42, new DataNode.Callback() {
            @Override
            public void onNodeAdded() {}

            @Override
            public void onNodeRemoved() {}

            @Override
            public void onNodePolled() throws Exception {
                try {
                    byte[] buf = new byte[2];
                    node.stream().read(buf);
                    short[] data = toShortArray(buf);
                    EartouchData gData = new EartouchData();
                    // Example: bytes 01 00 give 1, which is "EarTouch".
                    gData.value = GestureEartouchDataLooper.gestureNames[data[0]];
                    String data1 = getGson().toJson(gData);
                    getCallback().onData(data1);
                } catch (Exception e) {
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(String e) {
                try {
                    EartouchData gData = new EartouchData();
                    gData.error = "Error in Reading Thread of Gesture: " + e;
                    String data = getGson().toJson(gData);
                    getCallback().onError(data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    protected final void startPolling(DataPoller poller, String param) throws Exception {
        int conti = 0;
        // A non-JSON parameter is only logged and leaves continuous at 0; the raw string still
        // goes to the service as the session property.
        try {
            JSONObject json = new JSONObject(param);
            conti = json.optInt("continuous", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.node.start(1, 0, param, conti);
        poller.addNode(this.node);
    }

    @Override
    protected final void stopPolling(DataPoller poller) throws Exception {
        // Removal is queued on the poller thread before stop closes the session and its stream.
        poller.removeNode(this.node);
        this.node.stop();
    }
}
