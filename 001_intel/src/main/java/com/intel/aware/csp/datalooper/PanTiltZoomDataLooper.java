/*
 * Reports pan, tilt and zoom events from a DataNode named "pan_tilt_zoom" as JSON. Each poll reads
 * two 16-bit values, an action code and an angle, and nests them in a PanTiltZoomDataValue before
 * Gson serializes the message. initNode must run before startPolling or stopPolling, which use the
 * node it creates. Results go to getCallback().onData, and read-thread errors go to
 * getCallback().onError with value left unset.
 */
package com.intel.aware.csp.datalooper;

import android.util.Log;

public class PanTiltZoomDataLooper extends DataLooper {
    public static class PanTiltZoomData {
        /**
         * Nested value object, so the JSON has the shape
         * {"value":{"pantiltzoom":...,"angle":...},"error":"none"}.
         */
        public static class PanTiltZoomDataValue
        {
            public PanTiltZoomDataValue(String ptz, short a) { this.pantiltzoom = ptz; this.angle = a; }
            public String pantiltzoom;
            public short angle;
        }
        public PanTiltZoomDataValue value;
        public String error = "none";
    }
    /**
     * Eleven names indexed by the action code, so valid codes run 0 to 10. Codes 0 and 1 both read
     * "None".
     */
    static String[] panTiltZoomNames = new String[] {"None", "None", "Tilt", "Pan", "Zoom",
            "Tilt Up", "Pan Right", "Zoom In" , "Tilt Down",  "Pan Left",  "Zoom Out"};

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
        node = new DataNode("pan_tilt_zoom", getToken(), 29, new DataNode.Callback() {

            @Override
            public void onNodeAdded() {
                Log.i("pan_tilt_zoom","Added");
            }

            @Override
            public void onNodePolled() throws Exception {
                PanTiltZoomData ptzd ;
                try {
                    // Four bytes give two shorts: res[0] is the name index and res[1] is the
                    // angle, passed through unchanged.
                    byte[] data = new byte[4];
                    node.stream().read(data);
                    short res[] = toShortArray(data);
                    String ptzName = panTiltZoomNames[res[0]];
                    short angle = res[1];
                    ptzd = new PanTiltZoomData();
                    // Example: res = {6, 30} becomes {"pantiltzoom":"Pan Right","angle":30}. A
                    // code above 10 throws before anything is sent.
                    ptzd.value = new PanTiltZoomData.PanTiltZoomDataValue(ptzName, angle);
                    String jsonret = getGson().toJson(ptzd);
                    getCallback().onData(jsonret);
                    Log.i("pan_tilt_zoom","Polled");
                } catch (Exception e) {
                    // Read, lookup and callback failures are all wrapped in a new Exception for
                    // the caller of onNodePolled.
                    throw new Exception(e);
                }
            }

            @Override
            public void onNodeRemoved() {
                Log.i("pan_tilt_zoom","Removed");
            }

            @Override
            public void onError(String errMsg) {
                try {
                    PanTiltZoomData ld = new PanTiltZoomData();
                    // This error message has a null value object and the prefixed text in error.
                    ld.error = "Error in Reading Thread of PanTiltZoom: " + errMsg;
                    String jsonret = getGson().toJson(ld);
                    getCallback().onError(jsonret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
