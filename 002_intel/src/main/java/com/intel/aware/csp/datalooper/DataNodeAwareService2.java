/*
 * Streams one named source from an AwareService2 session and exposes it as a DataNode. start
 * attaches by the node's name, sends configOption when present, then calls update with rate, delay
 * and continuous. It fetches the session descriptor and wraps it as inputStream. setProperty and
 * stop need the nonzero sessionId set by start, and stop and failed starts detach and reset it.
 * fd() hands the descriptor number to the poller, and decoding goes through AwareServiceLocator,
 * which also produces the JSON form directly.
 */
package com.intel.aware.csp.datalooper;

import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.intel.aware.awareservice.AwareService2;
import com.intel.aware.awareservice.client.AwareServiceLocator;

import java.util.Map;
import java.util.TreeMap;

/**
 * DataNode that reads sensor data through AwareService2, opening its session by name
 */
public class DataNodeAwareService2 extends DataNode {
    /**
     * Reused for every attachByName from this node, including the probe in available.
     */
    private final Binder binder = new Binder();
    /**
     * Fetched once at construction; null makes start, setProperty and stop throw "AwareService not
     * exist".
     */
    private AwareService2 awareService = AwareServiceLocator.getAwareService2();
    /**
     * 0 means no session; it is reset to 0 on stop and on any start failure.
     */
    private long sessionId;
    private ParcelFileDescriptor pfd;

    public DataNodeAwareService2(String name, int sensor, Callback callback) {
        super(name, sensor, callback);

    }

    @Override
    public void start() throws Exception {
        int res = 0;
        if (null == awareService) {
            throw new Exception("AwareService not exist");
        }

        try {

            // The session is chosen by name, not by the sensor id that the other AwareService node
            // uses.
            sessionId = awareService.attachByName(binder, name);
            if (sessionId == 0) {
                throw new Exception("openSession failed");
            }

            if (configOption != null) {
                res = awareService.sendData(sessionId, 0, configOption);
                // A negative result from the config send is only logged; start carries on to
                // update.
                if (res < 0) {
                    Log.w("DataNodeAwareService",
                            String.format("DataNodeAwareService.start mService.setProperty failed: %s", configOption));

                }
            }

            res = awareService.update(sessionId, rate, delay, continuous);
            // A negative update aborts start; the catch block then detaches the session already
            // attached.
            if (res < 0) {
                throw new Exception("startStreaming failed");
            }

            pfd = awareService.getDescriptor(sessionId);
            if (pfd == null) {
                throw new Exception("getFd failed");
            }

            pfd.getFd();
            // Closing this stream also closes pfd, so cleanup touches pfd directly only when the
            // stream was never built.
            inputStream = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
        } catch (Exception e) {
            try {

                // All cleanup errors are printed and swallowed so the original failure is rethrown
                // as the cause.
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

        // Properties can only be sent while a session is open, after start and before stop.
        if (0 == sessionId) {
            throw new Exception("Session is not opened");
        }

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

            // getState and detach run before the stream is closed; on any failure the catch
            // retries the remaining releases and rethrows.
            awareService.getState(sessionId);
            awareService.detach(sessionId);
            inputStream.close();
            inputStream = null;
            pfd = null;
            sessionId = 0;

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

        if (pfd == null) {
            return null;
        }

        try {
            // Returns the live descriptor number; an exception from getFd, thrown on a closed
            // descriptor, is printed and null is returned.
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
            // A throwaway session: available is true only when attachByName returns nonzero, and
            // that session is detached in finally.
            sid = awareService.attachByName(binder, name);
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
     * Returns null when mapFromFd reports a negative result. Otherwise returns the decoded fields
     * in a key-sorted TreeMap.
     */
    @Override
    public Map mapFromFd(int fd, String cname) {
        final Map out = new TreeMap();
        if (0 > AwareServiceLocator.mapFromFd(fd, cname, out))
            return null;
        return out;
    }

    @Override
    public String mapFdJson(int fd, String cname) {

        // Unlike mapFromFd, the JSON is produced by AwareServiceLocator.mapJsonFromFd in one call,
        // with no intermediate map.
        String out = AwareServiceLocator.mapJsonFromFd(fd, cname);
        return out;
    }
}
