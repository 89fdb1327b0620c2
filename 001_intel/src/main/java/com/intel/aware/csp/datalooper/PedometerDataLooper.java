/*
 * Reports step counts from a DataNode named "pedo" as JSON. initNode creates the node and must be
 * called before startPolling or stopPolling, which both use it. startPolling starts the node and
 * then adds it to the poller, and stopPolling removes it before stopping it. Each poll reads a
 * six-byte record, takes the first int that toIntArray yields as the step count and sends it
 * through getCallback().onData. Read-thread errors go to getCallback().onError.
 */
package com.intel.aware.csp.datalooper;

public class PedometerDataLooper extends DataLooper {
    public static class PedoData {
        /**
         * Nested value, so a reading serializes as {"value":{"steps":N},"error":"none"}.
         */
        public static class PedoDataValue
        {
            public PedoDataValue(int s) { this.steps = s; }
            public int steps;
        }
        public PedoDataValue value;
        public String error = "none";
    }

    private DataNode node;

    @Override
    protected final void startPolling(DataPoller poller, String args) throws Exception {
        node.start(1, 0, args, 0);
        poller.addNode(node);
    }

    @Override
    protected final void stopPolling(DataPoller poller) throws Exception {
        poller.removeNode(node);
        node.stop();
    }

    @Override
    protected final void initNode() {
        node = new DataNode("pedo", getToken(), 0x18, new DataNode.Callback() {

            @Override
            public void onNodeAdded() {
            }

            @Override
            public void onNodePolled() throws Exception {
                try {
                    // Six bytes are read per poll, but only the first int of the converted array
                    // is reported.
                    byte[] data = new byte[6];
                    node.stream().read(data);
                    int resi[] = toIntArray(data);
                    PedoData pd = new PedoData();
                    // The count is passed on unchanged, with no range check.
                    pd.value = new PedoData.PedoDataValue(resi[0]);
                    String jsonret = getGson().toJson(pd);
                    getCallback().onData(jsonret);
                } catch (Exception e) {
                    // Any failure while reading, converting or delivering is wrapped and rethrown
                    // to the caller of onNodePolled.
                    throw new Exception(e);
                }
            }

            @Override
            public void onNodeRemoved() {

            }

            @Override
            public void onError(String errMsg) {
                try {
                    // The error message has value left null and the prefixed text in error.
                    // Exceptions thrown while sending it are printed, not propagated.
                    PedoData ld = new PedoData();
                    ld.error = "Error in Reading Thread of Pedometer: " + errMsg;
                    String jsonret = getGson().toJson(ld);
                    getCallback().onError(jsonret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
