/*
 * Reports shaking events from a DataNode named "shaking" as JSON. initNode builds the node with a
 * callback that logs add, poll and remove events under the node's name. It must run before
 * startPolling, which starts the node and then adds it to the poller, and before stopPolling,
 * which reverses those two steps. Each poll maps a two-byte code to a name and sends it to
 * getCallback().onData, while read-thread errors go to getCallback().onError.
 */
package com.intel.aware.csp.datalooper;

import android.util.Log;

public class ShakingDataLooper extends DataLooper {
    public static class ShakingData {
        public String value;
        public String error = "none";
    }
    /**
     * Only codes 0 and 1 have names, and 0 means "None".
     */
    static final String[] shakingNames = new String[]   {"None", "Shaking"};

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
        node = new DataNode("shaking", getToken(), 0x1A, new DataNode.Callback() {

            @Override
            public void onNodeAdded() {
                 Log.i("shaking","Added");
            }

            @Override
            public void onNodePolled() throws Exception {
                try {
                    ShakingData sd;
                    byte[] data = new byte[2];
                    node.stream().read(data);
                    short val[] = toShortArray(data);
                    sd = new ShakingData();
                    // Example: code 1 gives {"value":"Shaking","error":"none"}. Any other code
                    // throws ArrayIndexOutOfBoundsException, which the catch wraps and rethrows.
                    sd.value = shakingNames[val[0]];
                    String jsonret = getGson().toJson(sd);
                    getCallback().onData(jsonret);
                    // Reached only when onData returns normally.
                    Log.i("shaking","Polled");
                } catch (Exception e) {
                    throw new Exception(e);
                }
            }

            @Override
            public void onNodeRemoved() {
                Log.i("shaking","Removed");
            }

            @Override
            public void onError(String errMsg) {
                try {
                    ShakingData sd = new ShakingData();
                    // The read-thread message gets a prefix. Any exception thrown while
                    // serializing or sending it is printed and not rethrown.
                    sd.error = "Error in Reading Thread of Shaking: " + errMsg;
                    String jsonret = getGson().toJson(sd);
                    getCallback().onError(jsonret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
