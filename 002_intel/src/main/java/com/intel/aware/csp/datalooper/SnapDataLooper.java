/*
 * Maps the integer gesture code from a "gesture_snap_data" map to a name in gestureNames and sends
 * it as JSON each time the node is polled. onStart creates and configures the node, then adds it
 * to the poller. The node callback starts or stops the node and reports those events, and onStop
 * removes it. The add and remove callbacks, like onStop, act on the dataNode field set in onStart.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class SnapDataLooper extends DataLooper {
    private DataNode dataNode;

    /**
     * Position equals the polled code: 0 is "NoSNAP", 1 is "UpSnap", and so on through 6, which is
     * "CCWSnap".
     */
    static final String[] gestureNames = {"NoSNAP", "UpSnap", "DownSnap", "LeftSnap", "RightSnap", "CWSnap", "CCWSnap"};

    public static class SnapData {
        public String value;
        public String error = "none";
    }

    @Override
    protected final void onStart(DataPoller poller, String option) throws Exception {
        dataNode = createNode("snap", 47, new DataNode.Callback() {
            @Override
            public void onNodeAdded(DataNode node) throws Exception {
                dataNode.start();
                getCallback().onStarted(asLooper());
            }

            @Override
            public void onNodeRemoved(DataNode node) throws Exception {
                dataNode.stop();
                getCallback().onStopped(asLooper());
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onNodePolled(DataNode node) throws Exception {
                Integer fd;
                Map<String, Object> map;
                Integer snap;
                try {
                    if ((fd = node.fd()) == null) {
                        throw new Exception("node fd is null");
                    }
                    if ((map = node.mapFromFd(fd, "gesture_snap_data")) == null) {
                        throw new Exception("map from fd failed");
                    }
                    snap = (Integer) map.get("snap");
                    if (snap == null) {
                        throw new Exception("snap is null from map");
                    }
                    SnapData data = new SnapData();
                    // A code outside 0..6 throws ArrayIndexOutOfBoundsException, which the catch
                    // wraps and rethrows.
                    data.value = gestureNames[snap];
                    String res = getGson().toJson(data);
                    getCallback().onData(asLooper(), res);
                } catch (final Exception e) {
                    // Every poll failure is rethrown as a new Exception with the original as its
                    // cause.
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(DataNode node, String err) {
                // Errors while reporting cannot leave onError as checked exceptions, so they are
                // only printed; the JSON sent has error set and value null.
                try {
                    SnapData data = new SnapData();
                    data.error = "Error in Reading Thread of Snap: " + err;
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
        // The node is configured from the option string before addNode hands it to the poller.
        dataNode.configFromOption(option);
        poller.addNode(dataNode);
    }

    @Override
    protected final void onStop(DataPoller poller) throws Exception {
        // Removes the node stored by onStart; it is null if onStart was never called.
        poller.removeNode(dataNode);
    }
}
