/*
 * Data node backed by native sensor code that writes into a pipe. start creates the pipe and hands
 * its write end to the native side together with the sensor id, option and rate, and fd exposes
 * the read end. mapFromFd asks the native side to decode one record into a map. stop ends native
 * output and closes both ends, after which fd returns null.
 */
package com.intel.aware.csp.datalooper;

import com.google.gson.Gson;
import com.intel.aware.csp.jni.AwareNative;
import com.intel.aware.csp.jni.AwareNativeHelper;

import java.util.Map;
import java.util.TreeMap;

public class DataNodeAwareNative extends DataNode {

    private int[] pipeFds;

    public DataNodeAwareNative(final String name, final int sensor, final Callback callback) {
        super(name, sensor, callback);
    }

    @Override
    public void start() throws Exception {
        pipeFds = AwareNativeHelper.pipe();
        final int rc = AwareNative.startWithRate(pipeFds[1], sensor, configOption, rate);
        // On failure both ends are closed and pipeFds is nulled, so fd() returns null as if the
        // node was never started.
        if (rc < 0) {
            AwareNativeHelper.close(pipeFds);
            pipeFds = null;
            throw new Exception("AwareNative start failed");
        }
    }

    @Override
    public void stop() throws Exception {
        AwareNative.stop(pipeFds[1]);
        AwareNativeHelper.close(pipeFds);
        pipeFds = null;
    }

    @Override
    public void setProperty(final String property) throws Exception {
    }

    @Override
    public Integer fd() {
        if (pipeFds == null) {
            return null;
        } else {
            return pipeFds[0];
        }
    }

    @Override
    public boolean available() {
        return AwareNative.isAvailable(sensor);
    }

    @Override
    public Map mapFromFd(final int fd, final String contextName) {
        final Map map = new TreeMap();
        final int rc = AwareNative.mapFromFd(fd, contextName, map);
        // A negative native result means decoding failed and yields null. TreeMap keeps keys
        // sorted, so mapFdJson lists them in key order.
        return (rc < 0) ? null : map;
    }

    @Override
    public String mapFdJson(final int fd, final String contextName) {
        final Map map;
        if ((map = mapFromFd(fd, contextName)) == null) {
            return null;
        }
        Gson gson;
        return (gson = new Gson()).toJson(map);
    }

}
