/*
 * Reads the native "eartouch" node and forwards each result to the looper callback as a JSON
 * label. onStart builds the node and its callback, checks that it exists, configures it from the
 * option string and adds it to the poller, and onStop removes that same node. The callback's add
 * and remove handlers start or stop the node before reporting onStarted or onStopped. Each poll
 * and each node error produces one JSON string.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

/**
 * This example shows data looper for Ear Touch
 */
public class GestureEartouchDataLooper extends DataLooper {

    /**
     * Label table for the "eartouch" key, so only the values 0 to 2 are valid.
     */
    static String[] valueNames = {"None", "EarTouch", "EarTouchBack"};

    private DataNode node;

    public static class EartouchData {
        public String value;
        public String error = "none";
    }

    @Override
    protected final void onStart(DataPoller poller, String option) throws Exception {
        node = createNode("eartouch", 42, new DataNode.Callback() {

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
                    // For example, a polled value of 2 gives "EarTouchBack", and the JSON carries
                    // that value with error still "none".
                    ear.value = valueNames[value];
                    String data = getGson().toJson(ear);
                    getCallback().onData(asLooper(), data);
                } catch (Exception e) {
                    // Missing fd, map or key, a non-Integer value and an out-of-range index all
                    // reach this point and are rethrown wrapped in a plain Exception.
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
        // The check comes before configFromOption and addNode, so a failed createNode never
        // reaches the poller.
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
