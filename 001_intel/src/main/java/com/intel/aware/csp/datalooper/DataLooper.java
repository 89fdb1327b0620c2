/*
 * Base for the sensor loopers. It holds the caller's callback, a shared Gson, a Binder token that
 * is passed to the service when a session opens, and the DataPoller that each start creates. start
 * builds the poller, lets the subclass make its DataNode in initNode, and then calls startPolling;
 * stop calls stopPolling, quits the poller and clears the state. Subclasses decode raw stream
 * bytes with the helpers below.
 */
package com.intel.aware.csp.datalooper;

import android.content.Context;
import android.os.Binder;

import com.google.gson.Gson;

public abstract class DataLooper {
    public interface Callback {
        public void onData(String js) throws Exception;
        public void onError(String js) throws Exception;
    }

    private final Binder token = new Binder();
    private final Gson gson = new Gson();
    private Callback callback;
    private DataPoller poller;
    private String option;

    protected final Gson getGson() {
        return gson;
    }

    protected final Binder getToken() {
        return token;
    }

    protected final Callback getCallback() {
        return callback;
    }

    // Little-endian byte pairs to shorts.
    protected final short[] toShortArray(byte[] val) {
        // An odd trailing byte is ignored. Example: bytes {0x34, 0x12} give 0x1234.
        short[] ret = new short[val.length/2];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (short) ((val[(i << 1)] & 0x00FF) | ((val[(i << 1) + 1] & 0x00FF) << 8));
        }
        return ret;
    }

    // Little-endian byte quadruples to ints.
    protected static int[] toIntArray(byte[] val) {
        // Bytes past the last multiple of four are ignored. Example: {1, 0, 0, 0} gives 1.
        int[] ret = new int[val.length/4];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = ( (val[(i << 2)] & 0xFF)
                    | ((val[(i << 2) + 1] & 0xFF) << 8)
                    | ((val[(i << 2) + 2] & 0xFF) <<16)
                    | ((val[(i << 2) + 3] & 0xFF) <<24));
        }
        return ret;
    }

    protected abstract void initNode() throws Exception;
    protected abstract void startPolling(DataPoller poller,
            String param) throws Exception;
    protected abstract void stopPolling(DataPoller poller) throws Exception;

    public void start(Context context, Callback callback,
                      String param) throws Exception {
        this.callback = callback;
        this.option = param;
        // A failure in poller creation, initNode or startPolling quits any poller already created
        // and rethrows wrapped; callback and option stay set.
        try {
            this.poller = new DataPoller();
            this.initNode();
            this.startPolling(poller, option);
        } catch (Exception e) {
            e.printStackTrace();
            if (poller != null) {
                poller.quit();
                poller = null;
            }
            throw new Exception(e);
        }
    }

    public void stop() {
        try {
            // stopPolling runs before poller.quit because it needs the poller to queue the node's
            // removal; an exception skips the remaining steps, so the fields keep their values.
            this.stopPolling(poller);
            poller.quit();
            poller = null;
            option = null;
            callback = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
