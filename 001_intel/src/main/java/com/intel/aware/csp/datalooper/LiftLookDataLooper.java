/*
 * Reports lift-and-look events from a DataNode named "lift_look" as JSON. initNode builds the node
 * with a callback that logs add, poll and remove events under the node's name. It must run before
 * startPolling, which starts the node and then adds it to the poller. Each poll reads one two-byte
 * code, maps it to a name and sends the Gson JSON to getCallback().onData, while read-thread
 * errors go to getCallback().onError.
 */
package com.intel.aware.csp.datalooper;

import android.util.Log;

public class LiftLookDataLooper extends DataLooper {
    public static class LiftLookData {
        public String value;
        public String error = "none";
    }
    /**
     * Only codes 0 and 1 have names here.
     */
    static String[] liftLookNames = new String[] {"None", "LiftLook"};

    private DataNode node;

    @Override
    protected final void startPolling(DataPoller poller, String args) throws Exception {
        node.start(1, 0, args, 0);
        poller.addNode(node);
    }

    @Override
    protected final void stopPolling(DataPoller poller) throws Exception {
        // Removes the node before stopping it, mirroring startPolling in reverse.
        poller.removeNode(node);
        node.stop();
    }

    @Override
    protected final void initNode() {
        node = new DataNode("lift_look", getToken(), 39, new DataNode.Callback() {

            @Override
            public void onNodeAdded() {
                 Log.i("lift_look","Added");
            }

            @Override
            public void onNodePolled() throws Exception {
                try {
                    LiftLookData ld;
                    byte[] data = new byte[2];
                    node.stream().read(data);
                    short resi[] = toShortArray(data);
                    ld = new LiftLookData();
                    // Example: code 1 gives {"value":"LiftLook","error":"none"}. Any code other
                    // than 0 or 1 throws, and the exception is wrapped and rethrown.
                    ld.value = liftLookNames[resi[0]];
                    String jsonret = getGson().toJson(ld);
                    getCallback().onData(jsonret);
                    // Logged only after onData returns, so a failing callback leaves no "Polled"
                    // line.
                    Log.i("lift_look","Polled");
                } catch (Exception e) {
                    throw new Exception(e);
                }
            }

            @Override
            public void onNodeRemoved() {
                Log.i("lift_look","Removed");
            }

            @Override
            public void onError(String errMsg) {
                // The failure message gets a prefix and is sent through the error channel. Its own
                // exceptions are printed, not rethrown.
                try {
                    LiftLookData ld = new LiftLookData();
                    ld.error = "Error in Reading Thread of LiftLook: " + errMsg;
                    String jsonret = getGson().toJson(ld);
                    getCallback().onError(jsonret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
