/*
 * Turns gyroscope readings into pan, zoom and tilt deltas. onStart creates a nested gyro looper
 * and starts it with a fixed request string. Its start, stop and error callbacks are passed to
 * this looper's own callback under this looper's identity. Each gyro packet is unwrapped, scaled
 * and sent again in the same wrapper, unless every delta is zero. onStop stops the nested looper
 * that onStart created.
 */
package com.intel.aware.csp.datalooper.v2;

import com.google.gson.JsonElement;
import com.intel.aware.csp.datalooper.IDataLooper;

/**
 * <p>Data Looper implementation for PanZoomTilt data. </p>
 */
public final class PanZoomTiltDataLooper extends DataLooper
{
    /**
     * Assigned only in onStart; onStop uses it to stop the nested looper.
     */
    private GyroLooper gyroLooper;

    // Structs used for parsing GSON.
    static class WrapData
    {
        public JsonElement value;
        public String error;

        private WrapData() {}
    }
    static class GyroData
    {
        public Integer x;
        public Integer y;
        public Integer z;
        public Double f;
        public String u;

        private GyroData() {}
    }

    /**
     * <p>Data POJO for sensor data generated from Intel AWARE.</p>
     */
    public static class PanZoomTiltData
    {
        public int deltX;
        public int deltY;
        public int deltZ;

        public PanZoomTiltData(int x, int y, int z)
        {
            this.deltX = x;
            this.deltY = y;
            this.deltZ = z;
        }
    }

    @Override
    protected final void onStart(LooperConfig config,  String jsonRequest, PrivateData privateData) throws Exception
    {
        // Start the lower level looper.
        gyroLooper = new GyroLooper("GYRO", 1);
        gyroLooper.start(getContext(), new IDataLooper.Callback() {
            @Override
            public void onStarted(IDataLooper dataLooper) throws Exception
            {
                getCallback().onStarted(getDataLooper());
            }

            @Override
            public void onStopped(IDataLooper dataLooper) throws Exception
            {
                getCallback().onStopped(getDataLooper());
            }

            @Override
            public void onData(IDataLooper dataLooper, String json) throws Exception
            {
                // The wrapper keeps value as a raw JsonElement so it can be parsed again as
                // GyroData and later replaced, leaving error as received.
                WrapData wrap = getGson().fromJson(json, WrapData.class);
                GyroData gyro = getGson().fromJson(wrap.value, GyroData.class);

                // A missing f falls back to 10.0, which gives a scale factor of 200.
                double gyroIntervalSeconds = gyro.f == null ? 10.0 : gyro.f.doubleValue();
                // Scale factor applied to the raw gyro values.
                double timeDeltaSeconds =  gyroIntervalSeconds * 1000.0 * 0.02;

                // Example: f = 0.02 gives 0.02 × 1000 × 0.02 = 0.4, so x = 7 becomes 2.8 and the
                // int cast truncates it toward zero to 2, while x = -2 becomes -0.8 and truncates
                // to 0.
                PanZoomTiltData data = new PanZoomTiltData(
                        (int)(gyro.x.intValue() * timeDeltaSeconds),
                        (int)(gyro.y.intValue() * timeDeltaSeconds),
                        (int)(gyro.z.intValue() * timeDeltaSeconds));

                // Do not emit a packet if all deltas are zero.
                if (data.deltX == 0 && data.deltY == 0 && data.deltZ == 0)
                    return;

                // The deltas replace value in the same wrapper, so any error text passes through.
                wrap.value = getGson().toJsonTree(data);
                getCallback().onData(getDataLooper(), getGson().toJson(wrap));
            }

            @Override
            public void onError(IDataLooper dataLooper, String json) throws Exception
            {
                getCallback().onError(getDataLooper(), json);
            }
        }, "{\"shRate\":50,\"shCont\":1}");
    }

    @Override
    protected final void onStop(LooperConfig config) throws Exception
    {
        gyroLooper.stop();
    }
}
