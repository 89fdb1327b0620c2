/*
 * Registers a node with the poller that, on each poll, reads a "pdr_data" map holding a record
 * count and a flat int array. It splits the array into seven-field records and sends them as one
 * JSON object to the looper callback. onStart creates and configures the node, then adds it to the
 * poller. The node callback starts or stops the node as it is added or removed and reports each
 * change upward. onStop removes the node that onStart stored in dataNode.
 */
package com.intel.aware.csp.datalooper;

import java.util.ArrayList;
import java.util.Map;

public class PDRDataLooper extends DataLooper {
    private DataNode dataNode;

    /**
     * JSON shape sent after each poll and on errors: value is the list of records, and error stays
     * "none" unless onError fills in a message.
     */
    public static class PDRData {
        public static class PDRDataValue {
            public int x;
            public int y;
            public int fl;
            public int heading;
            public int step;
            public int distance;
            public int confidence;

            public PDRDataValue(int vx, int vy, int vfl, int vheading, int vstep, int vdistance, int vconfidence) {
                x = vx;
                y = vy;
                fl = vfl;
                heading = vheading;
                step = vstep;
                distance = vdistance;
                confidence = vconfidence;
            }
        }

        public ArrayList<PDRDataValue> value = new ArrayList<PDRDataValue>();
        public String error = "none";
    }

    @Override
    protected final void onStart(DataPoller poller, String option) throws Exception {
        dataNode = createNode("PDR", 43, new DataNode.Callback() {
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
            @SuppressWarnings("unchecked")
            public void onNodePolled(DataNode node) throws Exception {
                Integer fd;
                Map<String, Object> map;
                Integer size;
                int[] sample;
                // A missing fd, map, size or sample aborts the poll with its own message; a
                // ClassCastException from the casts or any failure inside onData lands in the same
                // catch.
                try {
                    if ((fd = node.fd()) == null) {
                        throw new Exception("node fd is null");
                    }
                    if ((map = node.mapFromFd(fd, "pdr_data")) == null) {
                        throw new Exception("map from fd failed");
                    }
                    if ((size = (Integer) map.get("size")) == null) {
                        throw new Exception("size is null from map");
                    }
                    if ((sample = (int[]) map.get("sample")) == null) {
                        throw new Exception("sample is null from map");
                    }
                    PDRData data = new PDRData();
                    // each sample holds 7 consecutive ints
                    for (int i = 0; i < size; i++) {
                        // Record i is read from sample[i*7] to sample[i*7+6] in constructor order
                        // x, y, fl, heading, step, distance, confidence; with size 2 the reads
                        // cover indexes 0-6 and then 7-13. The array must hold at least size*7
                        // ints or the loop throws ArrayIndexOutOfBoundsException, and a size of 0
                        // still sends a JSON object whose value list is empty.
                        PDRData.PDRDataValue pData = new PDRData.PDRDataValue(sample[i * 7], sample[i * 7 + 1], sample[i * 7 + 2], sample[i * 7 + 3], sample[i * 7 + 4], sample[i * 7 + 5], sample[i * 7 + 6]);
                        data.value.add(pData);
                    }
                    String res = getGson().toJson(data);
                    getCallback().onData(asLooper(), res);
                } catch (final Exception e) {
                    // Every failure is rethrown wrapped in a new Exception with the original as
                    // its cause.
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(DataNode node, String err) {
                // onError declares no checked exceptions, so the report is built inside try and
                // any failure is only printed; the JSON carries the message in error while value
                // stays an empty list.
                try {
                    PDRData data = new PDRData();
                    data.error = "Error in Reading Thread of PDR: " + err;
                    String res = getGson().toJson(data);
                    getCallback().onError(asLooper(), res);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (dataNode == null) {
            throw new Exception("Failed to create DataNode");
        }
        // The option string goes to configFromOption before addNode, so the poller only receives a
        // node that is already configured.
        dataNode.configFromOption(option);
        poller.addNode(dataNode);
    }

    @Override
    protected final void onStop(DataPoller poller) throws Exception {
        // Removes the node stored by onStart; if onStart never ran, null is passed.
        poller.removeNode(dataNode);
    }
}
