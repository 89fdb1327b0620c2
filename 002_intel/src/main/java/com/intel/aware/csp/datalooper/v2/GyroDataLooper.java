/*
 * Wraps a NodeDataLooper on the "GYRO" source and republishes its callbacks as this looper's own.
 * Start, stop and error events pass straight through. Each data message is parsed into a Payload
 * envelope, and its value is parsed into x, y and z, scaled and re-serialized; all-zero results
 * are dropped. startNode must run before stopNode, because stopNode uses the source that startNode
 * creates.
 */
package com.intel.aware.csp.datalooper.v2;

import com.google.gson.JsonElement;
import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.aware.csp.datalooper.IDataLooper;

public final class GyroDataLooper extends DataLooper {
    private NodeDataLooper source;

    @Override
    protected final void startNode(DataPoller dataPoller, String subscriptionOptions) throws Exception {
        // A new source is created on each start, replacing any earlier one.
        this.source = new NodeDataLooper("GYRO", 1);
        // The JSON options string passed last sets shRate to 50 and shCont to 1. Every callback
        // reports getSelf() instead of the source looper.
        this.source.start(this.getContext(), new IDataLooper.Callback() {
            @Override
            public final void onStarted(IDataLooper dataLooper) throws Exception {
                GyroDataLooper.this.getCallback().onStarted(GyroDataLooper.this.getSelf());
            }

            @Override
            public final void onStopped(IDataLooper dataLooper) throws Exception {
                GyroDataLooper.this.getCallback().onStopped(GyroDataLooper.this.getSelf());
            }

            @Override
            public final void onData(IDataLooper dataLooper, String data) throws Exception {
                Payload payload = GyroDataLooper.this.getGson().fromJson(data, Payload.class);
                GyroReading reading = GyroDataLooper.this.getGson().fromJson(payload.value, GyroReading.class);
                // Each axis is multiplied by 200 and cast back to int; for example, x, y, z of 3,
                // 0, -1 give 600, 0, -200.
                AwareClientUtils res = new AwareClientUtils(
                        (int)((reading.x.intValue() * 200.0)), 
                        (int)((reading.y.intValue() * 200.0)), 
                        (int)((reading.z.intValue() * 200.0))); 
                // Readings where all three scaled axes are zero produce no onData call.
                if (res.deltaX == 0 && res.deltaY == 0 && res.deltaZ == 0) {
                    return;
                }
                // Only field "value" is replaced with the scaled values, and the rest of the envelope
                // is passed on.
                payload.value = GyroDataLooper.this.getGson().toJsonTree(res);
                GyroDataLooper.this.getCallback().onData(GyroDataLooper.this.getSelf(), GyroDataLooper.this.getGson().toJson(payload));
            }

            @Override
            public final void onError(IDataLooper dataLooper, String errMsg) throws Exception {
                GyroDataLooper.this.getCallback().onError(GyroDataLooper.this.getSelf(), errMsg);
            }
        }, "{\"shRate\":50,\"shCont\":1}");
    }

    @Override
    protected final void stopNode(DataPoller dataPoller) throws Exception {
        // Fails with a NullPointerException if startNode never ran, because source is assigned
        // only there.
        this.source.stop();
    }

    /**
     * Gson ignores keys without a matching field, so any incoming key other than "value" is gone
     * after toJson.
     */
    static class Payload {
        // field name is also the JSON key used by Gson
        public JsonElement value;

        private Payload() {
        }
    }

    /**
     * An axis missing from the JSON leaves its field null, and onData then throws when it calls
     * intValue on it.
     */
    static class GyroReading {
        public Integer x;
        public Integer y;
        public Integer z;

        private GyroReading() {
        }
    }
}
