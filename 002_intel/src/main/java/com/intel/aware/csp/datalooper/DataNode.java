/*
 * Data source handled by a poller. Subclasses supply availability, start and stop, a readable
 * descriptor, and decoding of its data into a map. This class keeps the name, sensor id and client
 * callback, plus the read settings: rate, delay, config option and continuous flag. The settings
 * are set either directly through config or from a JSON option through configFromOption;
 * DataNodeAwareNative reads rate and the option in start.
 */
package com.intel.aware.csp.datalooper;

import android.os.ParcelFileDescriptor;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

public abstract class DataNode {

    final protected String name;
    final protected int sensor;
    private Callback callback;

    protected ParcelFileDescriptor.AutoCloseInputStream inputStream;
    protected int rate = 1;
    protected int delay = 0;
    protected String configOption = null;
    protected int continuous = 0;

    public abstract boolean available();

    public abstract void start() throws Exception;

    public abstract void stop() throws Exception;

    public abstract void setProperty(final String property) throws Exception;

    public abstract Integer fd();

    public abstract Map mapFromFd(final int fd, final String contextName);

    public abstract String mapFdJson(final int fd, final String name);

    public DataNode(final String name, final int sensor, final Callback callback) {
        this.name = name;
        this.sensor = sensor;
        this.callback = callback;
    }

    public void config(final int rate, final int delay, final String configOption, final int continuous) {
        this.rate = rate;
        this.delay = delay;
        this.configOption = configOption;
        this.continuous = continuous;
    }

    /**
     * A null option leaves every setting unchanged. Otherwise shCont and shRate default to 0 and 1
     * when absent, delay resets to 0, and the whole JSON becomes the config option. Invalid JSON
     * is rethrown wrapped.
     */
    public void configFromOption(final String option) throws Exception {
        if (option == null) {
            return;
        }

        try {
            final JSONObject jsonobj = new JSONObject(option);

            continuous = jsonobj.optInt("shCont", 0);
            rate = jsonobj.optInt("shRate", 1);
            configOption = option;
            delay = 0;

        } catch (final Exception e) {
            throw new Exception(e);
        }
    }

    public String option() {
        return configOption;
    }

    public Callback callback() {
        return callback;
    }

    public String name() {
        return name;
    }

    public InputStream stream() {
        return inputStream;
    }

    /**
     * Events a node reports to its owner; only onError cannot throw.
     */
    public interface Callback {
        void onNodeAdded(DataNode node) throws Exception;

        void onNodeRemoved(DataNode node) throws Exception;

        void onNodePolled(DataNode node) throws Exception;

        void onError(DataNode node, String message);
    }
}
