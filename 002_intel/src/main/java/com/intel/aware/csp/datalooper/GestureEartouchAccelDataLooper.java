/*
 * Turns readings from a native sensor node named "eartoucha" into JSON strings for the looper
 * callback. onStart creates the node with an anonymous DataNode.Callback, applies the caller's
 * option string and adds the node to the poller, and onStop removes it again. Within the callback,
 * onNodeAdded and onNodeRemoved start or stop the node and report the matching lifecycle event.
 * Each poll decodes one integer result into a label, and node errors are sent in the same JSON
 * shape.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

/**
 * Ear Touch Detect Algorithm example operating on accel input node
 * This example shows data looper for Ear Touch
 */
public class GestureEartouchAccelDataLooper extends DataLooper {

    /**
     * Indexed by the integer under the "eartouch" key, so 0 gives "None", 1 gives "EarTouch" and 2
     * gives "EarTouchBack".
     */
    static String[] valueNames = {"None", "EarTouch", "EarTouchBack"};

    private DataNode node;

    /**
     * JSON payload: a successful poll fills value and leaves error as "none", while onError sets
     * only error and leaves value null.
     */
    public static class EartouchData {
        public String value;
        public String error = "none";
    }

    @Override
    protected final void onStart(DataPoller poller, String option) throws Exception {
        node = createNode("eartoucha", 50, new DataNode.Callback() {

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
            public void onNodePolled(DataNode node) throws Exception {
                try {
                    Integer fd = node.fd();
                    if (fd == null) {
                        throw new Exception("node fd is null");
                    }

                    Map map = node.mapFromFd(fd, "gesture_eartouch_data");
                    if (map == null) {
                        throw new Exception("map from fd failed");
                    }

                    Integer value = (Integer) map.get("eartouch");
                    if (value == null) {
                        throw new Exception("eartouch is null from map");
                    }

                    EartouchData ear = new EartouchData();
                    // A value below 0 or above 2 makes this index throw
                    // ArrayIndexOutOfBoundsException, which the catch below wraps and rethrows
                    // like the other failures.
                    ear.value = valueNames[value];
                    String data = getGson().toJson(ear);
                    getCallback().onData(asLooper(), data);
                } catch (Exception e) {
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(DataNode node, String errorMessage) {
                try {
                    EartouchData ear = new EartouchData();
                    ear.error = "Error in Reading Thread of Gesture: " + errorMessage;
                    String data = getGson().toJson(ear);
                    getCallback().onError(asLooper(), data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (node == null) {
            throw new Exception("Failed to create DataNode");
        }
        node.configFromOption(option);
        poller.addNode(node);
    }

    @Override
    protected final void onStop(DataPoller poller) throws Exception {
        poller.removeNode(node);
    }
}
