/*
 * Reads a step count from a "stepcounter_data" map on each poll and sends it as JSON through the
 * looper callback. onStart creates the node, configures it from the option string and adds it to
 * the poller. The node callback starts or stops the node on add and remove and reports each event.
 * onStop removes the node that onStart saved in dataNode.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class StepCounterDataLooper extends DataLooper {
    private DataNode dataNode;

    /**
     * JSON shape: value wraps the step count, and error stays "none" except in objects built by
     * onError, where value is null.
     */
    public static class StepCounterData {
        public static class StepCounterDataValue {
            public int steps;

            public StepCounterDataValue(int s) {
                steps = s;
            }
        }

        public StepCounterDataValue value;
        public String error = "none";
    }

    @Override
    protected final void onStart(DataPoller poller, String option) throws Exception {
        dataNode = createNode("stepcounter", 32, new DataNode.Callback() {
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
                Integer num;
                try {
                    if ((fd = node.fd()) == null) {
                        throw new Exception("node fd is null");
                    }
                    if ((map = node.mapFromFd(fd, "stepcounter_data")) == null) {
                        throw new Exception("map from fd failed");
                    }
                    // num is copied into value as reported, with no scaling or range check; an
                    // absent entry ends the poll here.
                    if ((num = (Integer) map.get("num")) == null) {
                        throw new Exception("num is null from map");
                    }
                    StepCounterData data = new StepCounterData();
                    data.value = new StepCounterData.StepCounterDataValue(num);
                    String res = getGson().toJson(data);
                    getCallback().onData(asLooper(), res);
                } catch (final Exception e) {
                    // Wraps any failure, including one thrown by onData, in a new Exception whose
                    // cause is the original.
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(DataNode node, String err) {
                // Because onError declares no checked exceptions, a failure while sending the
                // error JSON is printed and not propagated.
                try {
                    StepCounterData data = new StepCounterData();
                    data.error = "Error in Reading Thread of StepCounter: " + err;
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
        // Configuration from the option string comes before registration with the poller.
        dataNode.configFromOption(option);
        poller.addNode(dataNode);
    }

    @Override
    protected final void onStop(DataPoller poller) throws Exception {
        // Removes the node from onStart; it is null if onStart has not run.
        poller.removeNode(dataNode);
    }
}
