/*
 * Stand-in for the device's "awareservice" system service (part of the device, not rebuilt): a host
 * that has it registers it under that name. A sensor can be attached when the native stand-in has
 * samples for its number; a streamed session reads them from a pipe that the native stand-in
 * (AwareNative.startWithRate) writes to, one record each.
 */
package com.intel.aware.stub;

import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.intel.aware.awareservice.AwareService;
import com.intel.aware.csp.jni.AwareNative;
import com.intel.aware.csp.jni.AwareNativeHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class AwareSystemService extends AwareService.AwareServiceStub {
    private static final class Session {
        int sensor;
        String config;
        int[] pipe;
    }

    private final Map<Long, Session> sessions = new HashMap<Long, Session>();
    private long lastId;

    @Override
    public synchronized long attach(IBinder client, int sensor) {
        if (!AwareNative.isAvailable(sensor)) {
            return 0;
        }
        Session session = new Session();
        session.sensor = sensor;
        sessions.put(++lastId, session);
        return lastId;
    }

    @Override
    public synchronized int sendData(long sessionId, int flag, String data) {
        Session session = sessions.get(sessionId);
        if (session == null) {
            return -1;
        }
        session.config = data;
        return 0;
    }

    @Override
    public synchronized int update(long sessionId, int rate, int delay, int continuous) {
        Session session = sessions.get(sessionId);
        if (session == null || session.pipe != null) {
            return -1;
        }
        session.pipe = AwareNativeHelper.pipe();
        return AwareNative.startWithRate(session.pipe[1], session.sensor, session.config, rate);
    }

    /** The read end of the session's pipe, opened anew for the client, which closes it. */
    @Override
    public synchronized ParcelFileDescriptor getDescriptor(long sessionId) {
        Session session = sessions.get(sessionId);
        if (session == null || session.pipe == null) {
            return null;
        }
        try {
            return ParcelFileDescriptor.open(new File("/proc/self/fd/" + session.pipe[0]), ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public synchronized int getState(long sessionId) {
        Session session = sessions.get(sessionId);
        return session == null ? -1 : session.pipe == null ? 0 : 1;
    }

    @Override
    public synchronized void detach(long sessionId) {
        Session session = sessions.remove(sessionId);
        if (session != null && session.pipe != null) {
            AwareNative.stop(session.pipe[1]);
            AwareNativeHelper.close(session.pipe);
        }
    }
}
