/*
 * Base for loopers that attach data nodes to a poller and forward their output to a client
 * callback. start records the callback and option, fetches the poller and calls the subclass's
 * onStart; stop calls onStop with that same poller. The running flag makes repeated start or stop
 * calls do nothing. It is cleared when onStart fails, so start can be tried again.
 */
package com.intel.aware.csp.datalooper;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.intel.aware.awareservice.client.AwareClientUtils;

public abstract class DataLooper implements IDataLooper {

    private static final String TAG = "DataLooper";

    private Callback callback;

    private String option;

    private DataPoller poller;

    private Object tag;

    private final Gson gson = new Gson();
    private boolean running = false;

    public DataLooper() {
    }

    /**
     * Returns null when AwareClientUtils.getAwareService() gives no service or the node reports
     * itself unavailable, so callers must null-check. type becomes the node's sensor id.
     */
    protected static DataNode createNode(final String name, final int type, final DataNode.Callback callback) {

        DataNode node = null;

        if (AwareClientUtils.getAwareService() != null) {
            Log.i(TAG, String.format("create DataNodeAwareService for %s", name));
            node = new DataNodeAwareService(name, type, callback);
        }

        if (node != null && !node.available()) {
            Log.i(TAG, String.format("node unavailable %s", name));
            node = null;
        }

        return node;
    }

    protected final Gson getGson() {
        return gson;
    }

    protected final Callback getCallback() {
        return callback;
    }

    protected final DataLooper asLooper() {
        return this;
    }

    protected abstract void onStart(DataPoller poller, String option) throws Exception;

    public void start(final Context context, final Callback callback, final String option) throws Exception {

        if (running) {
            return;
        }
        this.running = true;
        this.callback = callback;
        this.option = option;

        try {
            poller = DataPoller.get();
            onStart(poller, this.option);
        } catch (final Exception err) {
            // Cleared so a failed start neither blocks a later attempt nor lets stop call onStop.
            running = false;
            throw new Exception("Sensor not available", err);
        }
    }

    protected abstract void onStop(DataPoller poller) throws Exception;

    public void stop() {

        if (!running) {
            return;
        }
        // Cleared before onStop so the looper counts as stopped even if onStop throws; such
        // exceptions are only printed.
        running = false;

        try {
            onStop(poller);
        } catch (final Exception err) {
            err.printStackTrace();
        }
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(final Object tag) {
        this.tag = tag;
    }
}
