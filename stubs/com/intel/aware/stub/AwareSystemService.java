/*
 * Stand-in for the device's "awareservice" system service (part of the device, not rebuilt): a host
 * that has it registers it under that name. A session is the project's own pipe-backed node
 * (DataNodeAwareNative) on the native stand-in: a sensor can be attached when the native stand-in
 * has samples for its number, and a streamed session's records are read from the node's pipe.
 */
package com.intel.aware.stub;

import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.intel.aware.awareservice.AwareService;
import com.intel.aware.csp.datalooper.DataNode;
import com.intel.aware.csp.datalooper.DataNodeAwareNative;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class AwareSystemService extends AwareService.AwareServiceStub {
    private final Map<Long, DataNode> sessions = new HashMap<Long, DataNode>();
    private long lastId;

    @Override
    public synchronized long attach(IBinder client, int sensor) {
        DataNode node = new DataNodeAwareNative(Integer.toString(sensor), sensor, null);
        if (!node.available()) {
            return 0;
        }
        sessions.put(++lastId, node);
        return lastId;
    }

    @Override
    public synchronized int sendData(long sessionId, int flag, String data) {
        DataNode node = sessions.get(sessionId);
        if (node == null) {
            return -1;
        }
        node.config(1, 0, data, 0);
        return 0;
    }

    @Override
    public synchronized int update(long sessionId, int rate, int delay, int continuous) {
        DataNode node = sessions.get(sessionId);
        if (node == null || node.fd() != null) {
            return -1;
        }
        try {
            node.config(rate, delay, node.option(), continuous);
            node.start();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /** The read end of the session's pipe, opened anew for the client, which closes it. */
    @Override
    public synchronized ParcelFileDescriptor getDescriptor(long sessionId) {
        DataNode node = sessions.get(sessionId);
        if (node == null || node.fd() == null) {
            return null;
        }
        try {
            return ParcelFileDescriptor.open(new File("/proc/self/fd/" + node.fd()), ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public synchronized int getState(long sessionId) {
        DataNode node = sessions.get(sessionId);
        return node == null ? -1 : node.fd() == null ? 0 : 1;
    }

    @Override
    public synchronized void detach(long sessionId) {
        DataNode node = sessions.remove(sessionId);
        try {
            if (node != null && node.fd() != null) {
                node.stop();
            }
        } catch (Exception e) {
            // the session ends either way
        }
    }
}
