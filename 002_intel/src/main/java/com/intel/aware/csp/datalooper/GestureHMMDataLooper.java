/*
 * Reports number and letter gestures recognized by the native "gesturehmm" node as JSON labels.
 * onStart creates the node with a callback, rejects a null node, applies the option string and
 * adds the node to the poller, and onStop removes it. The callback starts or stops the node on add
 * and remove and reports each lifecycle event. On each poll it checks for a valid fd, a
 * "gesture_hmm_data" map and the required keys, then emits the label. Node errors are sent to the
 * callback's onError as JSON.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

/**
 * This example shows how to use hidden hmm model. It can do numbers and letters recognition
 */
public class GestureHMMDataLooper extends DataLooper {

    //Strings for values
    static final String[] valueNames = {"None", "NumberOne", "NumberTwo", "NumberThree", "NumberFour","NumberFive","NumberSix", "NumberSeven",
            "NumberEight", "NumberNine", "NumberZero", "LetterA", "LetterB", "LetterC", "LetterD", "LetterE", "LetterF"};

    private DataNode node;

    /**
     * Gson payload whose value holds one of the valueNames labels, and whose error is "none"
     * unless onError built it.
     */
    public static class HMMData {
        public String value;
        public String error = "none";
    }

    @Override
    protected final void onStart(DataPoller poller, String option) throws Exception {
        node = createNode("gesturehmm", 41, new DataNode.Callback() {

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


                    Map map = node.mapFromFd(fd, "gesture_hmm_data");
                    if (map == null) {
                        throw new Exception("map from fd failed");
                    }

                    // The integer under "prox_gesture" indexes a 17-entry table, so it must lie
                    // between 0 and 16; for example, 11 maps to "LetterA" and 10 maps to
                    // "NumberZero".
                    Integer value = (Integer) map.get("prox_gesture");
                    if (value == null) {
                        throw new Exception("prox_gesture is null from map");
                    }

                    // The poll also fails if "sample" is absent, and a value that is not an int[]
                    // raises ClassCastException, which is wrapped below.
                    int[] sampleData = (int[]) map.get("sample");
                    if (sampleData == null) {
                        throw new Exception("sample is null from map");
                    }

                    HMMData gest = new HMMData();
                    gest.value = valueNames[value];
                    String data = getGson().toJson(gest);
                    getCallback().onData(asLooper(), data);

                } catch (Exception e) {
                    // The original failure becomes the cause of the rethrown Exception.
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(DataNode node, String errorMessage) {
                // Errors are delivered as JSON with error set to the message prefix plus the
                // node's text, and any exception here is only printed.
                try {
                    HMMData gest = new HMMData();
                    gest.error = "Error in Reading Thread of Gesture: " + errorMessage;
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
