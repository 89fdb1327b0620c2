/*
 * Reports device orientation and facing from a DataNode named "tc" as JSON. Each poll reads two
 * 16-bit codes, the first indexing orientNames and the second faceNames, and combines the two
 * names into one TermDataValue. initNode must run before startPolling or stopPolling, which use
 * the node it creates. startPolling passes 5 as the first start argument, where the other loopers
 * pass 1. Results go to getCallback().onData, and read-thread errors go to getCallback().onError.
 */
package com.intel.aware.csp.datalooper;

public class TerminalDataLooper extends DataLooper {
    public static class TermData {
        public static class TermDataValue
        {
            /**
             * The constructor takes face first and orientation second, the reverse of the order in
             * which the codes are read.
             */
            public TermDataValue(String f, String o) {this.face = f;this.orient = o;}
            public String face;
            public String orient;
        }
        public  TermDataValue value;
        public String error = "none";
    }
    /**
     * Orientation codes run 0 to 4, and 0 means unknown.
     */
    static final String[] orientNames = new String[]  { "orient_unknown","landscape_up", "landscape_down", "portrait_up", "portrait_down"};
    /**
     * Face codes run 0 to 2, and 0 means unknown.
     */
    static final String[] faceNames = new String[]  {  "face_unknown", "face_up", "face_down"};

    private DataNode node;

    @Override
    protected final void startPolling(DataPoller poller, String args) throws Exception {
        node.start(5, 0, args, 0);
        poller.addNode(node);
    }

    @Override
    protected final void stopPolling(DataPoller poller) throws Exception {
        poller.removeNode(node);
        node.stop();
    }

    @Override
    protected final void initNode() {
        node = new DataNode("tc", getToken(), 0x6, new DataNode.Callback() {

            @Override
            public void onNodeAdded() {
            }

            @Override
            public void onNodePolled() throws Exception {
                try {
                    byte[] data = new byte[4];
                    node.stream().read(data);
                    short resi[] = toShortArray(data);
                    String termOrient = orientNames[resi[0]];
                    // Example: resi = {3, 1} gives orient "portrait_up" and face "face_up". An
                    // out-of-range code in either slot throws before onData is called.
                    String termFace = faceNames[resi[1]];
                    TermData td = new TermData();
                    // Arguments follow the constructor's face-then-orient order, so swapping them
                    // would mislabel both fields.
                    td.value = new TermData.TermDataValue(termFace, termOrient);
                    String jsonret = getGson().toJson(td);
                    getCallback().onData(jsonret);
                } catch (Exception e) {
                    throw new Exception(e);
                }
            }

            @Override
            public void onNodeRemoved() {

            }

            @Override
            public void onError(String errMsg) {
                try {
                    TermData ld = new TermData();
                    // Error messages leave value null and put the prefixed text in error.
                    // Exceptions thrown while sending them are printed, not rethrown.
                    ld.error = "Error in Reading Thread of Terminal: " + errMsg;
                    String jsonret = getGson().toJson(ld);
                    getCallback().onError(jsonret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
