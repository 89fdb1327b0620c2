/*
 * Reports directional shaking gestures as JSON strings. onStart creates a node, configures it from
 * the option and hands it to the poller. On the poller's control thread, onNodeAdded starts the
 * node and signals onStarted. Each poll decodes a record into a map and maps its "shaking" value
 * to a name in shakingNames. The result goes out as DShakingData JSON through onData, and failures
 * arrive as JSON through onError. onStop queues removal, and the removal callback stops the node
 * and reports onStopped.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class DirectionalShakingDataLooper extends DataLooper {
    private DataNode shakingNode;
    /**
     * Indexed by the decoded shaking value; shaking 3 gives "UpDShaking".
     */
    static final String[] shakingNames = new String[] { "NoDSHAKING", "RightDShaking", "LeftDShaking", "UpDShaking", "DownDShaking", "PullShaking", "PushDShaking" };

    /**
     * Gson turns this into the JSON passed to onData and onError; error keeps "none" unless a
     * failure is reported.
     */
    public static class DShakingData {
        public String value;
        public String error = "none";
    }

    @Override
    final protected void onStart(DataPoller poller, String option) throws Exception {

        shakingNode = createNode("directionalshaking", 45, new DataNode.Callback() {

            @Override
            public void onNodeAdded(DataNode node) throws Exception {
                // Uses the shakingNode field rather than the node argument; DataPoller passes this
                // same node, so both name one object.
                shakingNode.start();
                getCallback().onStarted(asLooper());
            }

            @Override
            public void onNodeRemoved(DataNode node) throws Exception {
                shakingNode.stop();
                getCallback().onStopped(asLooper());
            }

            // Called by DataPoller when onNodeAdded or onNodePolled throws; exceptions from the
            // listener are only printed.
            @Override
            public void onError(DataNode node, String err) {
                try {
                    final DShakingData data = new DShakingData();
                    data.error = "Error in Reading Thread of DShaking: "  + err;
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

                    final Map m = node.mapFromFd(fd, "directional_shaking_data");
                    if (null == m) {
                        throw new Exception("map from fd failed");
                    }

                    final Integer shaking = (Integer) (m.get("shaking"));
                    if (null == shaking) {
                        throw new Exception("directionalshaking is null from map");
                    }

                    final DShakingData data = new DShakingData();
                    // A shaking value outside 0 to 6 throws ArrayIndexOutOfBoundsException, which
                    // the catch wraps.
                    data.value = shakingNames[shaking];

                    final String out = getGson().toJson(data);
                    getCallback().onData(asLooper(), out);

                } catch (Exception e) {
                    // The wrapped exception reaches DataPoller, which reports it through onError
                    // with an "Error in onNodePolled" prefix.
                    throw new Exception(e);
                }
            }
        });

        if (null == shakingNode) {
            throw new Exception("Failed to create DataNode");
        }

        // The node is configured before it is queued, because the queued onNodeAdded starts it.
        shakingNode.configFromOption(option);
        poller.addNode(shakingNode);
    }

    @Override
    final protected void onStop(DataPoller poller) throws Exception {
        // Returns before the node is stopped; the poller's control thread calls onNodeRemoved
        // later.
        poller.removeNode(shakingNode);
    }
}
