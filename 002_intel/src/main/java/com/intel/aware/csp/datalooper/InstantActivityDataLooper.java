/*
 * Reads the activity class from the native "instantactivity" node and sends it to the looper
 * callback as a JSON label. onStart creates and checks the node, configures it from the option
 * string and adds it to the poller, and onStop removes it. The node callback starts or stops the
 * node on add and remove and reports onStarted or onStopped. Each poll reads the
 * "instant_activity_data" map from the node's fd. Errors from the node are reported as JSON
 * through onError.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

/**
 * A example to read activity from instant activity sensor
 */
public class InstantActivityDataLooper extends DataLooper {

    //Strings for values
    static final String[] valueNames = {"No_Instant", "Instant_Walking", "Instant_Running", "Instant_Sedentary", "Instant_Jumping"};

    private DataNode node;

    /**
     * JSON payload: value carries the activity label, and error stays "none" on success.
     */
    public static class InstantActivityData {
        public String value;
        public String error = "none";
    }

    @Override
    protected final void onStart(DataPoller poller, String option) throws Exception {
        node = createNode("instantactivity", 44, new DataNode.Callback() {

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

                    Map map = node.mapFromFd(fd, "instant_activity_data");
                    if (map == null) {
                        throw new Exception("map from fd failed");
                    }

                    // The activity code is stored under "typeclass", even though the error message
                    // below names it differently.
                    Integer value = (Integer) map.get("typeclass");
                    if (value == null) {
                        throw new Exception("instantactivity is null from map");
                    }

                    InstantActivityData gest = new InstantActivityData();
                    // The table has five labels, so codes 0 to 4 are accepted; for example, 3
                    // becomes "Instant_Sedentary", and a code outside that range throws
                    // ArrayIndexOutOfBoundsException, which is then wrapped.
                    gest.value = valueNames[value];
                    String data = getGson().toJson(gest);
                    getCallback().onData(asLooper(), data);
                } catch (Exception e) {
                    // Each failure above, including a missing fd or map, leaves the poll through
                    // this wrapped Exception.
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(DataNode node, String errorMessage) {
                try {
                    // value and the other payload fields stay null here, and only error is filled
                    // before the payload is serialized and passed to onError.
                    InstantActivityData gest = new InstantActivityData();
                    gest.error = "Error in Reading Thread of InstantActivity: " + errorMessage;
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
