/*
 * Reports device position changes as JSON strings. onStart creates a node and configures it from
 * the option. It then hands the node to the poller, whose control thread calls onNodeAdded, and
 * that callback starts the node and signals onStarted. On each poll the callback decodes a record
 * into a map and maps its "pos" value to a name in positionNames. It sends a PositionData JSON
 * through onData, and any failure arrives as JSON through onError. onStop asks the poller to
 * remove the node, and the removal callback stops it and signals onStopped.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class DevicePositionDataLooper extends DataLooper {
    private DataNode positionNode;
    /**
     * Indexed by the decoded pos value; pos 2 gives "InHand".
     */
    static final String[] positionNames = new String[] { "Unchanged", "OnDesk", "InHand", "BagMotion", "BagStatic", "Unknown" };

    /**
     * Serialized with Gson for both data and error reports; error stays "none" for normal
     * readings.
     */
    public static class PositionData {
        public String value;
        public String error = "none";
    }

    @Override
    final protected void onStart(DataPoller poller, String option) throws Exception {

        positionNode = createNode("device_position", 31, new DataNode.Callback() {

            @Override
            public void onNodeAdded(DataNode node) throws Exception {
                // If start throws, DataPoller does not add the node and calls onError with the
                // message.
                node.start();
                getCallback().onStarted(asLooper());
            }

            @Override
            public void onNodeRemoved(DataNode node) throws Exception {
                node.stop();
                getCallback().onStopped(asLooper());
            }

            @Override
            public void onError(DataNode node, String err) {
                try {
                    final PositionData data = new PositionData();
                    data.error = "Error in Reading Thread of DevicePosition: "  + err;
                    final String out = getGson().toJson(data);
                    getCallback().onError(asLooper(), out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNodePolled(DataNode node) throws Exception {
                try {
                    final Integer fd = node.fd();
                    if (fd == null) {
                        throw new Exception("node fd is null");
                    }

                    final Map m = node.mapFromFd(fd, "device_position_data");
                    if (null == m) {
                        throw new Exception("map from fd failed");
                    }

                    final Integer dp = (Integer) (m.get("pos"));
                    if (null == dp) {
                        throw new Exception("pos is null from map");
                    }

                    final PositionData data = new PositionData();
                    // A pos outside 0 to 5 throws ArrayIndexOutOfBoundsException, which is wrapped
                    // below like the other failures.
                    data.value = positionNames[dp];

                    final String out = getGson().toJson(data);
                    getCallback().onData(asLooper(), out);

                } catch (Exception e) {
                    // Rethrown so DataPoller turns it into onError on this callback.
                    throw new Exception(e);
                }
            }});

        if (null == positionNode) {
            throw new Exception("Failed to create DataNode");
        }

        // The node is configured before addNode posts the message whose onNodeAdded calls start.
        positionNode.configFromOption(option);
        poller.addNode(positionNode);
    }

    @Override
    final protected void onStop(DataPoller poller) throws Exception {
        // Removal is queued on the poller's control thread, so onStopped arrives after this
        // returns.
        poller.removeNode(positionNode);
    }

}
