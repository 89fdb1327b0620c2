/*
 * Turns two-byte flick codes from a DataNode named "flick" into JSON messages. initNode builds the
 * node and its callback, so it must run before startPolling or stopPolling, which use the node
 * field without a null check. startPolling reads an optional "continuous" flag from the JSON args,
 * starts the node and registers it with the poller. Each poll then maps the code to a name and
 * hands Gson JSON to getCallback().onData, while read-thread errors go to getCallback().onError.
 */
package com.intel.aware.csp.datalooper;

import org.json.JSONObject;

public class GestureFlickDataLooper extends DataLooper {
    /**
     * Payload serialized by Gson: value holds the flick name on success, and error keeps its
     * "none" default unless onError sets it.
     */
    public static class GestureFlickData {
        public String value;
        public String error = "none";
    }
    /**
     * The polled code indexes this array directly, so valid codes run 0 to 6.
     */
    static final String[] flickNames = new String[] {"NoFlick","LeftFlick ","RightFlick ","UpFlick ","DownFlick ", "LeftFlickTwice ", "RightFlickTwice "};

    private DataNode node;

    @Override
    protected final void startPolling(DataPoller poller, String args) throws Exception {
        int  continuous = 0;
        try {
            JSONObject json = new JSONObject(args);
            // Stays 0 when the args have no "continuous" key.
            continuous = json.optInt("continuous", 0);
        }
        catch (Exception e) {
            // Malformed JSON is wrapped and rethrown before the node is started or added to the
            // poller.
            throw new Exception(e);
        }
        node.start(1, 0, args, continuous);
        poller.addNode(node);
    }

    @Override
    protected final void stopPolling(DataPoller poller) throws Exception {
        poller.removeNode(node);
        node.stop();
    }

    @Override
    protected final void initNode() {
        node = new DataNode("flick", getToken(), 0x10, new DataNode.Callback() {

            @Override
            public void onNodeAdded() {
            }

            @Override
            public void onNodePolled() throws Exception {
                try {
                    GestureFlickData sd;
                    byte[] data = new byte[2];
                    node.stream().read(data);
                    short fval = toShortArray(data)[0];
                    sd = new GestureFlickData();
                    // A code outside 0 to 6 throws ArrayIndexOutOfBoundsException, which the catch
                    // wraps and rethrows like a read failure.
                    sd.value = flickNames[fval];
                    String jsonret = getGson().toJson(sd);
                    getCallback().onData(jsonret);
                }
                catch (Exception e) {
                    throw new Exception(e);
                }
            }

            @Override
            public void onNodeRemoved() {

            }

            @Override
            public void onError(String errMsg) {
                try {
                    GestureFlickData sd = new GestureFlickData();
                    sd.error = "Error in Reading Thread of GestureFlick: " + errMsg;
                    String jsonret = getGson().toJson(sd);
                    getCallback().onError(jsonret);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
