/*
 * Registers a node with the poller that, on each poll, reads two movement deltas from a "pz_data"
 * map, narrows them to short and sends them as JSON through the looper callback. onStart creates,
 * configures and adds the node. The node callback starts or stops the node when it is added or
 * removed and reports each change. onStop removes the node held in dataNode.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class PanZoomDataLooper extends DataLooper {
    private DataNode dataNode;

    /**
     * Serialized form: after a successful poll value holds the two deltas and error stays "none";
     * on the error path value is left null.
     */
    public static class PanZoomData {
        public static class PanZoomDataValue {
            public short deltX;
            public short deltY;

            public PanZoomDataValue(short dX, short dY) {
                deltX = dX;
                deltY = dY;
            }
        }

        public PanZoomDataValue value;
        public String error = "none";
    }

    @Override
    protected final void onStart(DataPoller poller, String option) throws Exception {
        dataNode = createNode("pan_zoom", 29, new DataNode.Callback() {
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
                Integer dX;
                Integer dY;
                // A missing fd, map or delta ends the poll with a message; an entry that is not an
                // Integer fails the cast with ClassCastException, which is caught below as well.
                try {
                    if ((fd = node.fd()) == null) {
                        throw new Exception("node fd is null");
                    }
                    if ((map = node.mapFromFd(fd, "pz_data")) == null) {
                        throw new Exception("map from fd failed");
                    }
                    if ((dX = (Integer) map.get("deltX")) == null) {
                        throw new Exception("deltX is null from map");
                    }
                    if ((dY = (Integer) map.get("deltY")) == null) {
                        throw new Exception("deltY is null from map");
                    }
                    PanZoomData data = new PanZoomData();
                    // shortValue keeps only the low 16 bits, so deltas inside -32768..32767 pass
                    // through unchanged, while 70000 becomes 4464.
                    data.value = new PanZoomData.PanZoomDataValue(
                            dX.shortValue(),
                            dY.shortValue()
                    );
                    String res = getGson().toJson(data);
                    getCallback().onData(asLooper(), res);
                } catch (final Exception e) {
                    // Any failure, including one thrown by onData, is rethrown as a new Exception
                    // that carries the original as its cause.
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(DataNode node, String err) {
                // onError cannot throw checked exceptions, so building and sending the error JSON
                // is guarded and a failure is only printed.
                try {
                    PanZoomData data = new PanZoomData();
                    data.error = "Error in Reading Thread of PanZoom: " + err;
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
        // Configuration from the raw option string happens before the node is handed to the
        // poller.
        dataNode.configFromOption(option);
        poller.addNode(dataNode);
    }

    @Override
    protected final void onStop(DataPoller poller) throws Exception {
        // Removes the node created in onStart; it is null if onStart has not run.
        poller.removeNode(dataNode);
    }
}
