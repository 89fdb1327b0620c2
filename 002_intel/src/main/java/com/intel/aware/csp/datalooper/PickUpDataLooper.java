/*
 * Polls a node for a single "pickup" integer from a "pickup_data" map and forwards it as JSON
 * through the looper callback. onStart creates the node, configures it from the option string and
 * adds it to the poller. The node callback starts or stops the node on add and remove and reports
 * those events. onStop removes the node held in dataNode.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class PickUpDataLooper extends DataLooper {
    private DataNode dataNode;

    /**
     * Serialized result: value carries the pickup integer after a poll and error stays "none";
     * objects built by onError leave value null.
     */
    public static class PickUpData {
        public static class PickUpDataValue {
            public int pickup;

            public PickUpDataValue(int p) {
                pickup = p;
            }
        }

        public PickUpDataValue value;
        public String error = "none";
    }

    @Override
    protected final void onStart(DataPoller poller, String option) throws Exception {
        dataNode = createNode("pickup", 48, new DataNode.Callback() {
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
                Integer pickup;
                try {
                    if ((fd = node.fd()) == null) {
                        throw new Exception("node fd is null");
                    }

                    if ((map = node.mapFromFd(fd, "pickup_data")) == null) {
                        throw new Exception("map from fd failed");
                    }

                    // The value is forwarded unchanged; an absent entry, or one that is not an
                    // Integer (ClassCastException), ends the poll in the catch below.
                    if ((pickup = (Integer) map.get("pickup")) == null) {
                        throw new Exception("xy is null from map");
                    }

                    PickUpData data = new PickUpData();
                    data.value = new PickUpData.PickUpDataValue(pickup);
                    String res = getGson().toJson(data);
                    getCallback().onData(asLooper(), res);
                } catch (final Exception e) {
                    // Rethrows every failure as a new Exception with the original kept as its
                    // cause.
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(DataNode node, String err) {
                // Failures while building or sending the error report are printed rather than
                // thrown, since onError declares no checked exceptions.
                try {
                    PickUpData data = new PickUpData();
                    data.error = "Error in Reading Thread of PickUp: " + err;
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
        // The node is configured from the option string before it is added to the poller.
        dataNode.configFromOption(option);
        poller.addNode(dataNode);
    }

    @Override
    protected final void onStop(DataPoller poller) throws Exception {
        // Removes the node created by onStart; it is null if onStart was never called.
        poller.removeNode(dataNode);
    }
}
