/*
 * Reads gesture records from a DataNode named "gesturehmm" and reports each one as a named gesture
 * in JSON. initNode creates the node and must run before startPolling or stopPolling, which both
 * use it. Each record is a two-byte code, a two-byte length word and that many 16-bit words of
 * payload. The payload is read and dropped, and the code alone is mapped to a name. Results go to
 * getCallback().onData, and read-thread errors go to getCallback().onError with value left unset.
 */
package com.intel.aware.csp.datalooper;

public class GestureHMMDataLooper extends DataLooper {
    public static class HMMData {
        public String value;
        public String error = "none";
    }
    /**
     * Seventeen names indexed by the polled code, so valid codes run 0 to 16 and 0 means "None".
     */
    static final String[] hmmNames = new String[] {"None", "NumberOne", "NumberTwo", "NumberThree", "NumberFour",
            "NumberFive", "NumberSix", "NumberSeven" , "NumberEight","NumberNine","NumberZero","LetterA","LetterB","LetterC","LetterD","LetterE","LetterF" };

    private DataNode node;

    @Override
    protected final void startPolling(DataPoller poller, String args) throws Exception {
        // Unlike the flick looper, args are passed through unparsed and the last start argument is
        // fixed at 0.
        node.start(1, 0, args, 0);
        poller.addNode(node);
    }

    @Override
    protected final void stopPolling(DataPoller poller) throws Exception {
        // Removes the node from the poller before stopping it, the reverse of the order in
        // startPolling.
        poller.removeNode(node);
        node.stop();
    }

    @Override
    protected final void initNode() {
        node = new DataNode("gesturehmm", getToken(), 0x29, new DataNode.Callback() {

            @Override
            public void onNodeAdded() {
            }

            @Override
            public void onNodePolled() throws Exception {
                try {
                    HMMData sd;
                    byte[] data = new byte[2];
                    node.stream().read(data);
                    short fval = toShortArray(data)[0];
                    // the trailing payload length is given in 16-bit words; it is read and discarded
                    byte[] len = new byte[2];
                    node.stream().read(len);
                    // Example: a length word of 3 gives 6 bytes. A negative word makes the array
                    // allocation throw, and that exception is wrapped and rethrown.
                    int length = 2 * toShortArray(len)[0];
                    byte[] hmmData = new byte[length];
                    node.stream().read(hmmData);
                    sd = new HMMData();
                    // The lookup runs after all three reads, so an out-of-range code fails only
                    // after the whole record has been consumed.
                    sd.value = hmmNames[fval];
                    String jsonret = getGson().toJson(sd);
                    getCallback().onData(jsonret);
                } catch (Exception e) {
                    throw new Exception(e);
                }
            }

            @Override
            public void onNodeRemoved() {

            }

            // Errors raised while serializing or delivering this message are printed rather than
            // passed on.
            @Override
            public void onError(String errMsg) {
                try {
                    HMMData sd = new HMMData();
                    sd.error = "Error in Reading Thread of Gesture: " + errMsg;
                    String jsonret = getGson().toJson(sd);
                    getCallback().onError(jsonret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
