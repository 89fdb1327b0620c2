/*
 * Reports tap gestures from a DataNode named "stap" as JSON. initNode creates the node with a
 * callback that logs add, poll and remove events under that name. It must run before startPolling,
 * which starts the node and then adds it to the poller, and before stopPolling, which removes the
 * node and then stops it. Each poll maps one two-byte code to a tap name for getCallback().onData,
 * and read-thread errors go to getCallback().onError.
 */
package com.intel.aware.csp.datalooper;

import android.util.Log;

public class TappingDataLooper extends DataLooper {
    public static class TappingData {
        public String value;
        public String error = "none";
    }
    /**
     * Indexed by the polled code, so valid codes are 0 to 2 and 0 means "None".
     */
    static final String[] tappingNames = new String[]  {"None", "SingleTapping", "DoubleTapping"};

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
        node = new DataNode("stap", getToken(), 0x1C, new DataNode.Callback() {

            @Override
            public void onNodeAdded() {
                Log.i("stap","Added");
            }

            @Override
            public void onNodePolled() throws Exception {
                try {
                    TappingData sd;
                    byte[] data = new byte[2];
                    node.stream().read(data);
                    short val[] = toShortArray(data);
                    sd = new TappingData();
                    // Example: code 2 gives value "DoubleTapping". A code above 2 or below 0
                    // throws, and the exception is wrapped and rethrown.
                    sd.value = tappingNames[val[0]];
                    String jsonret = getGson().toJson(sd);
                    getCallback().onData(jsonret);
                    // Logged only after onData has returned normally.
                    Log.i("stap","Polled");
                } catch (Exception e) {
                    throw new Exception(e);
                }
            }

            @Override
            public void onNodeRemoved() {
                Log.i("stap","Removed");
            }

            @Override
            public void onError(String errMsg) {
                try {
                    TappingData sd = new TappingData();
                    // The message gets a prefix and keeps value unset. Any exception from
                    // serializing or sending it is printed and swallowed.
                    sd.error = "Error in Reading Thread of Tapping: " + errMsg;
                    String jsonret = getGson().toJson(sd);
                    getCallback().onError(jsonret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
