/*
 * Turns the integer state from a "shaking_data" map into one of the names in stateNames and sends
 * it as JSON on each poll. onStart creates and configures the node, then adds it to the poller.
 * The node callback starts or stops the node and reports each change. onStop removes the stored
 * node.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class ShakingDataLooper extends DataLooper {
    /**
     * Indexed directly by the polled state: 0 maps to "None" and 1 maps to "Shaking".
     */
    static final String[] stateNames = {"None", "Shaking"};

    private DataNode dataNode;

    /**
     * JSON sent to the callback: value is the state name and error stays "none"; onError sends
     * only an error message, with value null.
     */
    public static class ShakingData {
        public String value;
        public String error = "none";
    }

    @Override
    protected final void onStart(DataPoller poller, String option) throws Exception {
        dataNode = createNode("shaking", 26, new DataNode.Callback() {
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
                Integer shaking;
                try {
                    if ((fd = node.fd()) == null) {
                        throw new Exception("node fd is null");
                    }
                    if ((map = node.mapFromFd(fd, "shaking_data")) == null) {
                        throw new Exception("map from fd failed");
                    }
                    shaking = (Integer) map.get("shaking");
                    if (shaking == null) {
                        throw new Exception("shaking is null from map");
                    }
                    ShakingData data = new ShakingData();
                    // Any state other than 0 or 1 throws ArrayIndexOutOfBoundsException, which the
                    // catch wraps like any other poll failure.
                    data.value = stateNames[shaking];
                    String res = getGson().toJson(data);
                    getCallback().onData(asLooper(), res);
                } catch (final Exception e) {
                    // The rethrown Exception keeps the original failure as its cause.
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(DataNode node, String err) {
                // onError declares no checked exceptions, so a failure while reporting is printed
                // and not propagated.
                try {
                    ShakingData data = new ShakingData();
                    data.error = "Error in Reading Thread of Shaking: " + err;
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
        // Applies the option string to the node before the poller receives it.
        dataNode.configFromOption(option);
        poller.addNode(dataNode);
    }

    @Override
    protected final void onStop(DataPoller poller) throws Exception {
        // Removes the node from onStart; it is null if onStart has not run.
        poller.removeNode(dataNode);
    }

}
