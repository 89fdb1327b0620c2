/*
 * Reports step-counter readings from a DataNode named "stepcounter" as JSON. initNode has to run
 * first, because startPolling and stopPolling both use the node it creates. startPolling starts
 * the node and then registers it with the poller, and stopPolling removes it before stopping it.
 * Each poll converts a six-byte record with toIntArray and wraps the first int as the step count
 * before calling getCallback().onData. Read-thread errors go to getCallback().onError.
 */
package com.intel.aware.csp.datalooper;

public class StepCounterDataLooper extends DataLooper {
    public static class StepCounterData {
        /**
         * Nested value, so a reading serializes as {"value":{"steps":N},"error":"none"}.
         */
        public static class StepCounterDataValue
        {
            public StepCounterDataValue(int s) { this.steps = s; }
            public int steps;
        }
        public StepCounterDataValue value;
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
        node = new DataNode("stepcounter", getToken(), 0x20, new DataNode.Callback() {

            @Override
            public void onNodeAdded() {
            }

            @Override
            public void onNodePolled() throws Exception {
                try {
                    // Six bytes are consumed per poll, but only resi[0] is used. The count is
                    // reported as is, with no range check.
                    byte[] data = new byte[6];
                    node.stream().read(data);
                    int resi[] = toIntArray(data);
                    StepCounterData pd = new StepCounterData();
                    pd.value = new StepCounterData.StepCounterDataValue(resi[0]);
                    String jsonret = getGson().toJson(pd);
                    getCallback().onData(jsonret);
                } catch (Exception e) {
                    // Read, conversion or callback failures reach the caller of onNodePolled
                    // wrapped in a new Exception.
                    throw new Exception(e);
                }
            }

            @Override
            public void onNodeRemoved() {

            }

            @Override
            public void onError(String errMsg) {
                try {
                    // Carries only the prefixed error text and leaves value null. Exceptions
                    // thrown while delivering it are printed, not passed on.
                    StepCounterData ld = new StepCounterData();
                    ld.error = "Error in Reading Thread of StepCounter: " + errMsg;
                    String jsonret = getGson().toJson(ld);
                    getCallback().onError(jsonret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
