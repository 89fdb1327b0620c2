/*
 * Converts lift gesture results from the native "lift" node into JSON with two labels, one for the
 * look state and one for the vertical state. onStart creates the node, checks it, configures it
 * from the option string and registers it with the poller, and onStop removes it. The node
 * callback starts or stops the node and reports the lifecycle. On each poll both keys are read
 * from the "lift_data" map and translated through their own tables. Errors reach the callback as
 * JSON with only the error field set.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

/**
 * Gesture Lift detection
 */
public class LiftDataLooper extends DataLooper {

    //Strings for values
    static String[] lookNames = {"None", "LiftLook"};
    /**
     * verticalNames covers codes 0 to 2, while lookNames covers only 0 and 1.
     */
    static String[] verticalNames = {"None", "Lift_Vertical", "Lift_Non-Vertical"};

    private DataNode node;

    /**
     * One poll fills both look and vertical, and error keeps its default "none" unless onError
     * sets it.
     */
    public static class LiftData {
        public String look;
        public String vertical;
        public String error = "none";
    }

    @Override
    protected final void onStart(DataPoller poller, String option) throws Exception {
        node = createNode("lift", 39, new DataNode.Callback() {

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

                    Map map = node.mapFromFd(fd, "lift_data");
                    if (map == null) {
                        throw new Exception("map from fd failed");
                    }

                    // Both "look" and "vertical" must be present as Integers, and a missing key
                    // aborts the poll before any JSON is sent.
                    Integer valueLook = (Integer) map.get("look");
                    if (valueLook == null) {
                        throw new Exception("look is null from map");
                    }
                    Integer valueVertical = (Integer) map.get("vertical");
                    if (valueVertical == null) {
                        throw new Exception("vertical is null from map");
                    }

                    LiftData gest = new LiftData();
                    // For example, look 1 and vertical 2 give look "LiftLook" and vertical
                    // "Lift_Non-Vertical", and a look of 2 or more throws
                    // ArrayIndexOutOfBoundsException.
                    gest.look = lookNames[valueLook];
                    gest.vertical = verticalNames[valueVertical];
                    String data = getGson().toJson(gest);
                    getCallback().onData(asLooper(), data);
                } catch (Exception e) {
                    // The caught failure becomes the cause of a new Exception thrown back to the
                    // node.
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(DataNode node, String errorMessage) {
                try {
                    LiftData gest = new LiftData();
                    // Failures while building or delivering this error payload are printed, not
                    // propagated.
                    gest.error = "Error in Reading Thread of LiftLook: " + errorMessage;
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
