/*
 * Turns activity readings from a polled data node into JSON strings for the looper callback.
 * onStart builds the node with a callback, configures it from the option string and hands it to
 * the poller. The callback starts or stops the node and reports that, decodes each poll into
 * activity names with sequence numbers, and wraps read errors as JSON. onStop removes the node
 * that onStart stored, so onStart must have run first.
 */
package com.intel.aware.csp.datalooper;

import java.util.ArrayList;
import java.util.Map;

public class ActivityDataLooper extends DataLooper {

    /**
     * Indexed by the low four bits of each packed value; with eight names, indices 8 to 15 are
     * dropped.
     */
    static final String[] activityNames = {
        "none",
        "biking",
        "walking",
        "running",
        "incar",
        "reserved",
        "random",
        "sedentary"
    };

    /**
     * Gson writes the value and error fields; error stays "none" on a successful poll.
     */
    public static class ActData {
        public static class ActDataValue {
            public String activity;
            public int seq;

            public ActDataValue(String inActivity, int inSeq) {
                this.activity = inActivity;
                this.seq = inSeq;
            }
        }

        public ArrayList<ActDataValue> value = new ArrayList<ActDataValue>();
        public String error="none";
    }

    private DataNode node;

    @Override
    protected final void onStart(DataPoller poller, String option) throws Exception {
        node = createNode("act", 14, new DataNode.Callback() {

            @Override
            public void onNodeAdded(DataNode node) throws Exception {
                // The node is started before the looper reports that it has started.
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
                    // Each missing piece throws, so a bad poll reaches the poller as an exception
                    // rather than as an empty result.
                    Integer nodeFd = node.fd();
                    if (nodeFd == null) {
                        throw new Exception("node fd is null");
                    }

                    Map<?, ?> actMap = node.mapFromFd(nodeFd, "phy_activity_data");
                    if (actMap == null) {
                        throw new Exception("map from fd failed");
                    }

                    // A value that is not an int[] raises ClassCastException, which the catch
                    // below wraps.
                    int[] vals = (int[])actMap.get("values");
                    if (vals == null) {
                        throw new Exception("vals is null from map");
                    }

                    ActData actJsonObj = new ActData();
                    for (int v : vals) {
                        // Low four bits give the activity and the rest give the sequence; for v =
                        // 0x53, 0x53 & 0x0F = 3 ("running") and 0x53 >> 4 = 5.
                        int actIdx = v & 0x0F;
                        int seq = (v >> 4);
                        if (actIdx < 0 || actIdx >= activityNames.length) continue;
                        String act = activityNames[actIdx];
                        actJsonObj.value.add(new ActData.ActDataValue(act, seq));
                    }

                    // An empty array still yields {"value":[],"error":"none"}.
                    String result = getGson().toJson(actJsonObj);
                    getCallback().onData(asLooper(), result);

                } catch (Exception e) {
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(DataNode node, String errMsg) {
                try {
                    ActData nodeActJsonObj = new ActData();
                    // The error object goes out with an empty value list.
                    nodeActJsonObj.error = "Error in Reading Thread of Activity: " + errMsg;

                    String nodeResult = getGson().toJson(nodeActJsonObj);
                    getCallback().onError(asLooper(), nodeResult);

                } catch (Exception e) {
                    // onError cannot throw, so failures while reporting are only printed.
                    e.printStackTrace();
                }
            }

        });
        if (node == null) {
            throw new Exception("Failed to create DataNode");
        }
        // The node is configured before the poller gets it.
        node.configFromOption(option);
        poller.addNode(node);
    }

    @Override
    protected final void onStop(DataPoller poller) throws Exception {
        poller.removeNode(node);
    }

}
