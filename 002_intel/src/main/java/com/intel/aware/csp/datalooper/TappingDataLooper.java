/*
 * Converts the integer tap code from a "stap_data" map into a name from tapNames and sends it as
 * JSON on each poll. onStart creates and configures the node, then adds it to the poller. The node
 * callback starts or stops the node and reports each change. onStop removes the node held in
 * dataNode.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class TappingDataLooper extends DataLooper {
    /**
     * Indexed by the polled code: 0 is "None", 1 is "SingleTapping" and 2 is "DoubleTapping".
     */
    static final String[] tapNames = {"None", "SingleTapping", "DoubleTapping"};

    private DataNode dataNode;

    public static class TappingData {
        public String value;
        public String error = "none";
    }

    @Override
    protected final void onStart(DataPoller poller, String option) throws Exception {
        dataNode = createNode("stap", 28, new DataNode.Callback() {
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
                Integer stap;
                try {
                    if ((fd = node.fd()) == null) {
                        throw new Exception("node fd is null");
                    }
                    if ((map = node.mapFromFd(fd, "stap_data")) == null) {
                        throw new Exception("map from fd failed");
                    }
                    stap = (Integer) map.get("stap");
                    if (stap == null) {
                        throw new Exception("stap is null from map");
                    }
                    TappingData data = new TappingData();
                    // A code outside 0..2 throws ArrayIndexOutOfBoundsException, which is wrapped
                    // by the catch below.
                    data.value = tapNames[stap];
                    String res = getGson().toJson(data);
                    getCallback().onData(asLooper(), res);
                } catch (final Exception e) {
                    // The new Exception carries the original failure as its cause.
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(DataNode node, String err) {
                // A failure while building or sending the error JSON is printed, since onError
                // cannot throw checked exceptions; the JSON sent has value null.
                try {
                    TappingData data = new TappingData();
                    data.error = "Error in Reading Thread of Tapping: " + err;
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
        // The option string configures the node before the poller receives it.
        dataNode.configFromOption(option);
        poller.addNode(dataNode);
    }

    @Override
    protected final void onStop(DataPoller poller) throws Exception {
        // Removes the node created in onStart; it is null if onStart was never called.
        poller.removeNode(dataNode);
    }

}
