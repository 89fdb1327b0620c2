/*
 * Connects one named data source to an AwareService2 session and exposes the session's file
 * descriptor as a stream that a poller can watch. start attaches a session, preferring the name
 * with a trailing "W", then sends extraOptions and sets rate and continuous mode through update.
 * It then wraps the descriptor from getDescriptor in a stream; if any step fails, it undoes
 * whatever was opened and rethrows. stop detaches the session and closes the stream, and getFd
 * reports the raw descriptor. isAvailable opens a throwaway session only to probe the name and
 * detaches it at once.
 */
package com.intel.aware.csp.datalooper.v2;

import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.intel.aware.awareservice.AwareService2;
import com.intel.aware.awareservice.client.AwareServiceLocator;

public final class AwareServiceDataNode2 extends DataNode {
    /**
     * Token passed to every attachByName call from this node, for both the real session and the
     * probe sessions in isAvailable.
     */
    private final Binder binder = new Binder();
    private AwareService2 service;
    /**
     * Zero means no session is attached; start's cleanup and stop both use this value as the "not
     * open" marker.
     */
    private long sessionId;
    private ParcelFileDescriptor pfd;

    public AwareServiceDataNode2(String name, int id, DataNode.NodeCallback nodeCallback, AwareService2 service) {
        super(name, id, nodeCallback);
        this.service = service;
    }

    @Override
    public final void start() throws Exception {
        if (null == service) {
            throw new Exception("AwareService not exist");
        }
        if (!service.asBinder().isBinderAlive()) {
            throw new Exception("AwareService is dead");
        }
        try {
            // The "W" variant is tried first, and a result of 0 means it is missing, so the plain
            // name is tried next. For example, "GYRO" tries "GYROW" and then "GYRO".
            sessionId = service.attachByName(binder, name + "W");
            if (0 == sessionId) {
                Log.w("DataNodeAwareService2", "WakeUp version of " + name + " not available");
                sessionId = service.attachByName(binder, name);
                if (0 == sessionId) {
                    Log.e("DataNodeAwareService2", name + " not available");
                    throw new Exception("openSession failed");
                }
            }
            if (extraOptions != null) {
                // A negative result only logs a warning, and start goes on without the options.
                int ret = service.sendData(sessionId, 0, extraOptions);
                if (ret < 0) {
                    Log.w("DataNodeAwareService2", String.format("DataNodeAwareService.start mService.setProperty failed: %s", extraOptions));
                }
            }
            // Unlike sendData, a negative result here aborts start and runs the cleanup in the
            // catch block.
            int ret = service.update(sessionId, rate, 0, continuous);
            if (ret < 0) {
                throw new Exception("startStreaming failed");
            }
            pfd = service.getDescriptor(sessionId);
            if (null == pfd) {
                throw new Exception("getFd failed");
            }
            pfd.getFd();
            // The stream takes ownership of pfd, so closing the stream also closes the descriptor.
            // For that reason the cleanup paths close only the stream when one exists.
            stream = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
        } catch(Exception e) {
            // Cleanup undoes only the steps that succeeded: first the stream or the bare
            // descriptor, then the session. Errors here are only printed, so the exception
            // rethrown is the one from the failing step.
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                    pfd = null;
                } else if (null != pfd) {
                    pfd.close();
                    pfd = null;
                }
                if (0 != sessionId) {
                    // getState is called before detach here, in the same order stop uses.
                    service.getState(sessionId);
                    service.detach(sessionId);
                    sessionId = 0;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // The original exception is wrapped, so callers find the failing step's exception as
            // the cause.
            throw new Exception(e);
        }
    }

    @Override
    public final void stop() throws Exception {
        // stop never throws for a missing or dead service or for an unopened session. It logs each
        // case and skips only the steps that need that piece.
        if (null == service) {
            Log.w("DataNodeAwareService2", "stop(): AwareService not exist");
        }
        if (null != service && !service.asBinder().isBinderAlive()) {
            Log.w("DataNodeAwareService2", "stop(): AwareService is dead");
        }
        if (0 ==  sessionId) {
            Log.w("DataNodeAwareService2", "stop(): Session is not opened");
        }

        try {
            if (  (null != service)
                    && (service.asBinder().isBinderAlive())
                    && (0 != sessionId ) ) {
                // Detach is skipped when the binder is dead, and in that case sessionId stays
                // nonzero.
                service.getState(sessionId);
                service.detach(sessionId);
                sessionId = 0;
            }
        } catch (Exception e) {
            Log.e("DataNodeAwareService2", "stop(): Exception: " + e.getMessage());
            e.printStackTrace();
        }

        try {
            // The stream is closed even if detach failed or was skipped, because the two try
            // blocks are independent.
            if (stream != null) {
                stream.close();
                stream = null;
                // pfd is cleared together with the stream because the stream owns and closes it.
                pfd = null;
            }
        } catch (Exception e) {
            Log.e("DataNodeAwareService2", "stop(): Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public final Integer getFd() {
        // Returns null before start succeeds and after stop clears pfd. DataPoller uses a null
        // result to drop the node from its poll set.
        if (null == pfd) {
            return null;
        }
        try {
            return pfd.getFd();
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final boolean isAvailable() {
        // Declared outside the try so the finally block can detach whatever probe session was
        // opened.
        long probeSessionId = 0;
        if (null == service) {
            return false;
        }
        if (!service.asBinder().isBinderAlive()) {
            return false;
        }
        try {
            probeSessionId = service.attachByName(binder, name + "W");
            if (0 == probeSessionId) {
                Log.w("DataNodeAwareService2", "WakeUp version of " + name + " not available");
                probeSessionId = service.attachByName(binder, name);
            }
            // True if either name attaches. The probe session is detached in finally, and the
            // sessionId field is never touched.
            return 0 != probeSessionId;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        } finally {
            try {
                if (probeSessionId != 0) {
                    service.detach(probeSessionId);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final String mapFdToJson(int fd, String contextName) {
        // Delegates to the locator, so the mapping does not depend on this node's session state.
        return AwareServiceLocator.mapJsonFromFd(fd, contextName);
    }
}
