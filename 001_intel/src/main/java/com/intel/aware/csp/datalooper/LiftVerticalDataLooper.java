/*
 * Reports vertical-lift events from a DataNode named "lift_vertical" as JSON. initNode creates the
 * node and its callback and has to run before startPolling or stopPolling, since both use the node
 * field. startPolling starts the node and then registers it with the poller, and stopPolling
 * undoes those two steps in reverse order. On each poll, one two-byte code is mapped to a name and
 * delivered through getCallback().onData. Read-thread errors are reported through
 * getCallback().onError.
 */
package com.intel.aware.csp.datalooper;

import android.util.Log;

public class LiftVerticalDataLooper extends DataLooper {
    public static class LiftVerticalData {
        public String value;
        public String error = "none";
    }
    /**
     * Two entries, so only codes 0 and 1 are valid and 0 means "None".
     */
    static final String[] liftVerticalNames = new String[] {"None", "LiftVertical"};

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
        // The node name doubles as the log tag in every callback below.
        node = new DataNode("lift_vertical", getToken(), 30, new DataNode.Callback() {

            @Override
            public void onNodeAdded() {
                Log.i("lift_vertical","Added");
            }

            @Override
            public void onNodePolled() throws Exception {
                try {
                    LiftVerticalData ld;
                    byte[] data = new byte[2];
                    node.stream().read(data);
                    short val[] = toShortArray(data);
                    ld = new LiftVerticalData();
                    // Example: code 1 yields value "LiftVertical". Codes outside 0 and 1 throw
                    // ArrayIndexOutOfBoundsException, which is wrapped and rethrown.
                    ld.value = liftVerticalNames[val[0]];
                    String jsonret = getGson().toJson(ld);
                    getCallback().onData(jsonret);
                    Log.i("lift_vertical","Polled");
                } catch (Exception e) {
                    throw new Exception(e);
                }
            }

            @Override
            public void onNodeRemoved() {
                Log.i("lift_vertical","Removed");
            }

            @Override
            public void onError(String errMsg) {
                // The message carries only the prefixed error text, with value left unset.
                // Exceptions from serializing or sending it are printed and swallowed.
                try {
                    LiftVerticalData ld = new LiftVerticalData();
                    ld.error = "Error in Reading Thread of LiftVertical: " + errMsg;
                    String jsonret = getGson().toJson(ld);
                    getCallback().onError(jsonret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
