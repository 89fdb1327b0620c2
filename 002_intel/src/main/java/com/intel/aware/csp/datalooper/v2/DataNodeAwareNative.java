/*
 * Wraps a native source that writes into a pipe. start opens the pipe and gives its write end to
 * the native start along with the node's settings. fd returns the read end for polling, and
 * mapFdJson asks the native side to turn that fd's data into JSON. stop uses the write end, so it
 * needs a successful start first.
 */
package com.intel.aware.csp.datalooper.v2;

import com.intel.aware.csp.jni.AwareNative2;
import com.intel.aware.csp.jni.AwareNativeHelper;

import java.util.Map;

public class DataNodeAwareNative extends DataNode {
    private int[] fds;

    public DataNodeAwareNative(String contextName, int type, Callback callback) {
        super(contextName, type, callback);
    }

    @Override
    public void start() throws Exception {
        fds = AwareNativeHelper.pipe();

        // A negative result means failure; the pipe is closed and fds cleared, so fd() then
        // returns null.
        if (AwareNative2.start(fds[1], nodeName, optionText, rate, delay, cont) < 0) {
            AwareNativeHelper.close(fds);
            fds = null;
            throw new Exception("AwareNative start failed");
        }
    }

    @Override
    public void stop() throws Exception {
        AwareNative2.stop(fds[1]);
        AwareNativeHelper.close(fds);
        fds = null;
    }

    @Override
    public void setProperty(String options) throws Exception {}

    @Override
    public Integer fd() {
        // Null before start, after stop, or after a failed start.
        return fds == null ? null : fds[0];
    }

    @Override
    public boolean available() {
        return AwareNative2.isAvailable(nodeName);
    }

    @Override
    public Map mapFromFd(int fd, String contextName) {
        // This node gives no map form; JSON comes from mapFdJson.
        return null;
    }

    @Override
    public String mapFdJson(int fd, String contextName) {
        return AwareNative2.mapFdJson(fd, contextName);
    }
}
