/*
 * Turns activity records read from a sensor session into JSON for the callback held by the
 * DataLooper base. initNode builds a DataNode on sensor 14. startPolling opens its session with
 * the "continuous" value from the JSON parameter and registers the node with the poller, whose
 * thread then calls onNodePolled whenever the node's descriptor is readable. Each poll reads a
 * little-endian count and then that many packed entries, decodes each into a name and a sequence
 * number, and sends one ActData object as JSON. stopPolling unregisters the node and then closes
 * the session.
 */
package com.intel.aware.csp.datalooper;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityDataLooper extends DataLooper {
    /**
     * Indexed by the 4-bit activity id; an id at or past the array's length (8 to 15) is dropped
     * by the decoding loop.
     */
    static final String[] activityNames = {
            "none",
            "biking",
            "walking",
            "running",
            "incar",
            "reserved",
            "random",
            "sedentary",
    };

    /**
     * Gson serializes this as the JSON payload: value holds every decoded entry of one read, and
     * error stays "none" unless the object is built by onError.
     */
    public static class ActData {
        public static class ActDataValue {
            public ActDataValue(String activity, int seq) {
                this.activity = activity;
                this.seq = seq;
            }
            public String activity;
            public int seq;
        }
        public ArrayList<ActDataValue> value = new ArrayList<ActData.ActDataValue>();
        public String error = "none";
    }

    private DataNode node;

    @Override
    protected final void initNode() {
        node = new DataNode("act", getToken(), 14, new DataNode.Callback() {
            @Override
            public void onNodeAdded() {}

            @Override
            public void onNodeRemoved() {}

            @Override
            public void onNodePolled() throws Exception {
                try {
                    byte[] size = new byte[2];
                    // The first two bytes give the entry count, and a count of 0 still sends an
                    // empty value list. Example: bytes 03 00 give sizes[0] = 3, so six more bytes
                    // are read.
                    node.stream().read(size);
                    short[] sizes = toShortArray(size);
                    byte[] readu = new byte[2*sizes[0]];
                    node.stream().read(readu);
                    short[] buf = ActivityDataLooper.this.toShortArray(readu);

                    ActData actData = new ActData();
                    for (short entry : buf) {
                        // low 4 bits: activity id, remaining bits: sequence number
                        int actid = entry&0xF;
                        // The short is masked to 16 bits before the shift, so an entry with its
                        // top bit set still gives a non-negative seq. Example: entry 0x0123 gives actid 3
                        // ("running") and seq 0x12 = 18.
                        int seq = (entry&0xFFFF)>>4;
                        // actid is masked to 0..15, so it is never negative; only ids 8 to 15 skip
                        // the entry.
                        if(actid<0 || actid>= activityNames.length)    continue;
                        String activity = activityNames[actid];
                        actData.value.add(new ActData.ActDataValue(activity, seq));
                    }
                    String data = getGson().toJson(actData);
                    getCallback().onData(data);
                } catch (Exception e) {
                    // Rethrown so the poller's loop catches it and reports it through onError
                    // below.
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(String e) {
                try {
                    ActData actData = new ActData();
                    actData.error = "Error in Reading Thread of Activity: " + e;
                    String data = getGson().toJson(actData);
                    getCallback().onError(data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    protected final void startPolling(DataPoller poller, String param) throws Exception {
        int continuous;
        try {
            JSONObject object = new JSONObject(param);
            continuous = object.optInt("continuous", 0);
        } catch (Exception e) {
            throw new Exception(e);
        }
        // Batch 1 and interval 0 go to the service's streaming start, and the same param is also
        // sent as the session property inside DataNode.start. A param that isn't JSON aborts
        // above, before any session opens.
        this.node.start(1, 0, param, continuous);
        poller.addNode(this.node);
    }

    @Override
    protected final void stopPolling(DataPoller poller) throws Exception {
        // Removal is queued on the poller thread before stop closes the session and its stream.
        poller.removeNode(this.node);
        this.node.stop();
    }
}
