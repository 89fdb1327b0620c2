/*
 * Decodes flick gesture results from the native "flick" node into JSON labels. onStart creates the
 * node, configures it from the option string and registers it with the poller, and onStop
 * unregisters it. In the node callback, add and remove events start or stop the node and report
 * the lifecycle to getCallback(). Each poll reads a "gesture_flick_data" map from the node's fd
 * and emits one JSON string. Errors are turned into a JSON error message.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

/**
 * Gesture Flick detection
 */
public class GestureFlickDataLooper extends DataLooper {

    //Strings for values
    static final String[] valueNames = {"NoFlick", "LeftFlick", "RightFlick", "UpFlick", "DownFlick", "LeftFlickTwice", "RightFlickTwice"};

    private DataNode node;

    /**
     * Serialized with getGson(): error defaults to "none", so only onError payloads carry a real
     * message.
     */
    public static class GestureFlickData {
        public String value;
        public String error = "none";
    }

    @Override
    protected final void onStart(DataPoller poller, String option) throws Exception {
        node = createNode("flick", 16, new DataNode.Callback() {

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

                    Map map = node.mapFromFd(fd, "gesture_flick_data");
                    if (map == null) {
                        throw new Exception("map from fd failed");
                    }

                    // The poll fails if the map has no "flick" entry, or if that entry is not an
                    // Integer, which raises ClassCastException.
                    Integer value = (Integer) map.get("flick");
                    if (value == null) {
                        throw new Exception("flick is null from map");
                    }

                    GestureFlickData gest = new GestureFlickData();
                    // valueNames has seven labels, so the valid range is 0 to 6; for example, 5
                    // becomes "LeftFlickTwice" and 6 becomes "RightFlickTwice".
                    gest.value = valueNames[value];
                    String data = getGson().toJson(gest);
                    getCallback().onData(asLooper(), data);
                } catch (Exception e) {
                    // Each failure in the poll is rethrown as a new Exception that wraps the
                    // original as its cause.
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(DataNode node, String errorMessage) {
                // onError declares no checked exceptions, so a failure while building or
                // delivering the error JSON is only printed.
                try {
                    GestureFlickData gest = new GestureFlickData();
                    gest.error = "Error in Reading Thread of GestureFlick: " + errorMessage;
                    String data = getGson().toJson(gest);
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
