/*
 * Reports the device position from sensor 31 as a JSON name through the DataLooper callback. Each
 * poll reads one little-endian short, maps it through positionNames and sends a PositionData.
 * Added, removed and polled events are logged under the "device_position" tag. startPolling always
 * opens the session with continuous 0 and then registers the node; stopPolling unregisters the
 * node before closing the session.
 */
package com.intel.aware.csp.datalooper;

import android.util.Log;

public class DevicePositionDataLooper extends DataLooper {
    /**
     * The short read from the stream is used directly as the index.
     */
    static final String[] positionNames = {
            "Unchanged",
            "OnDesk",
            "InHand",
            "BagMotion",
            "BagStatic",
            "Unknown"
    };

    public static class PositionData {
        public String value;
        public String error = "none";
    }

    private DataNode node;

    @Override
    protected final void initNode() {
        node = new DataNode("device_position", getToken(), 31, new DataNode.Callback() {
            @Override
            public void onNodeAdded() {
                Log.i("device_position", "Added");
            }

            @Override
            public void onNodeRemoved() {
                Log.i("device_position", "Removed");
            }

            @Override
            public void onNodePolled() throws Exception {
                try {
                    byte[] buf = new byte[2];
                    node.stream().read(buf);
                    short[] data = toShortArray(buf);
                    PositionData positionData = new PositionData();
                    // Example: bytes 02 00 decode to 2, which gives "InHand".
                    positionData.value = DevicePositionDataLooper.positionNames[data[0]];
                    String data1 = getGson().toJson(positionData);
                    getCallback().onData(data1);
                    Log.i("device_position", "Polled");
                } catch (Exception e) {
                    // Rethrown for the poller, which passes the message to onError below.
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(String e) {
                try {
                    PositionData posData = new PositionData();
                    posData.error = "Error in Reading Thread of DevicePosition: "+e;
                    String data = getGson().toJson(posData);
                    getCallback().onError(data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    protected final void startPolling(DataPoller poller, String param) throws Exception {
        // Unlike the other loopers, this one does not parse param here; it still reaches the
        // service as the session property.
        this.node.start(1, 0, param, 0);
        poller.addNode(this.node);
    }

    @Override
    protected final void stopPolling(DataPoller poller) throws Exception {
        poller.removeNode(this.node);
        this.node.stop();
    }
}
