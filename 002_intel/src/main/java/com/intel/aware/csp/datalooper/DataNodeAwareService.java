/*
 * Streams one sensor's data from an AwareService session, opened by sensor id, and exposes it as a
 * DataNode. start attaches with this node's binder and optionally sends configOption. It then
 * calls update with rate, delay and continuous, and wraps the returned descriptor in inputStream.
 * setProperty and stop need the nonzero sessionId that start leaves behind, so they only work
 * between a successful start and stop. fd() gives the raw descriptor number for polling. mapFromFd
 * and mapFdJson decode a record from such a descriptor through AwareClientUtils, and mapFdJson
 * adds a Gson step for JSON. available probes by attaching and detaching at once.
 */
package com.intel.aware.csp.datalooper;

import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.google.gson.Gson;
import com.intel.aware.awareservice.AwareService;
import com.intel.aware.awareservice.client.AwareClientUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * DataNode that reads sensor data through AwareService, opening its session by sensor
 */
public class DataNodeAwareService extends DataNode {
    /**
     * The same Binder is passed to every attach made by this node, including the probe in
     * available.
     */
    private final Binder binder = new Binder();
    /**
     * Looked up once, when the node is built; if it is null, start, setProperty and stop throw,
     * and available catches the resulting exception and returns false.
     */
    private AwareService awareService = AwareClientUtils.getAwareService();
    /**
     * Zero means no open session; start sets it, and stop and the failure cleanup reset it to 0.
     */
    private long sessionId;
    private ParcelFileDescriptor pfd;

    public DataNodeAwareService(String name, int sensor, Callback callback) {
        super(name, sensor, callback);
    }

    @Override
    public void start() throws Exception {
        int res = 0;
        if (null == awareService) {
            throw new Exception("AwareService not exist");
        }

        try {
            // An attach result of 0 is treated as failure and goes to the cleanup below.
            sessionId = awareService.attach(binder, sensor);
            if (sessionId == 0) {
                throw new Exception("openSession failed");
            }

            if (configOption != null) {
                res = awareService.sendData(sessionId, 0, configOption);
                // A failed config send only logs a warning; streaming still starts.
                if (res < 0) {
                    Log.w("DataNodeAwareService", String.format(
                            "DataNodeAwareService.start mService.setProperty failed: %s",
                            configOption));
                }
            }

            res = awareService.update(sessionId, rate, delay, continuous);
            // A negative update result aborts start, and the catch block detaches the session
            // already opened.
            if (res < 0) {
                throw new Exception("startStreaming failed");
            }

            pfd = awareService.getDescriptor(sessionId);
            if (pfd == null) {
                throw new Exception("getFd failed");
            }

            // The result is discarded; getFd throws IllegalStateException on a closed descriptor,
            // which sends start into cleanup.
            pfd.getFd();
            // AutoCloseInputStream closes pfd when the stream is closed, so cleanup closes pfd
            // directly only when no stream was created.
            inputStream = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
        } catch (Exception e) {
            // Cleanup releases the stream or descriptor first, then calls getState and detach; its
            // own failures are only printed, so the first error is the one rethrown, wrapped as
            // the cause.
            try {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                    pfd = null;
                } else if (pfd != null) {
                    pfd.close();
                    pfd = null;
                }

                if (sessionId != 0) {
                    awareService.getState(sessionId);
                    awareService.detach(sessionId);
                    sessionId = 0;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            throw new Exception(e);
        }

    }

    @Override
    public void setProperty(String json) throws Exception {
        int res = 0;
        if (null == awareService) {
            throw new Exception("AwareService not exist");
        }

        if (0 == sessionId) {
            throw new Exception("Session is not opened");
        }

        // A null json is a no-op; unlike the config send in start, a negative result here throws.
        if (json != null) {
            res = awareService.sendData(sessionId, 0, json);
            if (res < 0) {
                throw new Exception("setProperty failed");
            }
        }
    }

    @Override
    public void stop() throws Exception {

        if (null == awareService) {
            throw new Exception("AwareService not exist");
        }

        if (0 == sessionId) {
            throw new Exception("Session is not opened");
        }

        try {
            // Detaches before closing the stream; if any step throws, the catch repeats whatever
            // release is still pending and then rethrows.
            awareService.getState(sessionId);
            awareService.detach(sessionId);
            inputStream.close();
            inputStream = null;
            pfd = null;
            sessionId =0;
        } catch (Exception e) {
            try {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                    pfd = null;
                }

                if (sessionId != 0) {
                    awareService.getState(sessionId);
                    awareService.detach(sessionId);
                    sessionId = 0;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            throw new Exception(e);

        }
    }

    @Override
    public Integer fd() {

        // Null before start succeeds and after stop or a failed start.
        if (pfd == null) {
            return null;
        }

        try {
            return pfd.getFd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean available() {
        long sid = 0;
        boolean available = false;
        try {
            // Opens and closes a session only to learn whether attach succeeds for this sensor;
            // nothing is streamed.
            sid = awareService.attach(binder, sensor);
            available = sid != 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (sid != 0)
                    awareService.detach(sid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return available;
    }

    /**
     * Fills a TreeMap, so keys come out sorted. A negative result from mapFromFd yields null.
     */
    @Override
    public Map mapFromFd(int fd, String cname) {
        final Map out = new TreeMap();
        if (0 > AwareClientUtils.mapFromFd(fd, cname, out))
            return null;
        return out;
    }

    @Override
    public String mapFdJson(int fd, String cname) {
        String out = null;
        // Null from mapFromFd, meaning a negative decode result, gives a null JSON string;
        // otherwise Gson serializes the sorted map.
        final Map m = mapFromFd(fd, cname);
        if (null == m) {
            return out;
        }

        Gson g = new Gson();
        out = g.toJson(m);
        return out;
    }
}
