/*
 * Wraps one sensor session on the AwareService. start opens the session for the sensor id with the
 * looper's Binder token, optionally sets a property, starts streaming, and wraps the session's
 * file descriptor in an input stream. The poller uses fd() to watch that descriptor and calls the
 * Callback when it is readable, and the looper reads records through stream(). stop ends streaming
 * and closes the session and the stream. A session value of 0 means "not open" throughout.
 */
package com.intel.aware.csp.datalooper;

import android.os.Binder;
import android.os.ParcelFileDescriptor;

import com.intel.aware.awareservice.AwareService;
import com.intel.aware.awareservice.IAwareService;

import java.io.InputStream;

public class DataNode {
    public interface Callback {
        public void onNodeAdded();
        public void onNodeRemoved();
        public void onNodePolled() throws Exception;
        public void onError(String e);
    }


    /**
     * Label returned by name(); the code shown only sets and reads it.
     */
    private final String name;
    private final Binder token;
    private final int sensor;
    private final Callback callback;
    /**
     * Looked up once in the constructor; when it is null, start, setProperty and stop each throw
     * at once.
     */
    private IAwareService service;
    private long session;
    private ParcelFileDescriptor pfd;
    private ParcelFileDescriptor.AutoCloseInputStream stream;

    public DataNode(String name, Binder token, int sensor,
             Callback callback) {
        this.name = name;
        this.token = token;
        this.sensor = sensor;
        this.callback = callback;
        this.service = AwareService.getService();
    }

    public void start(int batch, int interval, String param,
                      int continuous) throws Exception {
        if (this.service == null) {
            throw new Exception("AwareService not exist");
        }
        try { 
            this.session = this.service.openSession(this.token, this.sensor);
            // The service reports a failed open as session 0; the bare exception jumps to the
            // cleanup below.
            if (this.session == 0) { 
                throw new Exception();
            }
            // A null param skips the property, and a negative return counts as failure.
            if ((param != null) && (this.service.setProperty(this.session, 0, param) < 0)) {
                throw new Exception();
            }
            if (this.service.startStreaming(this.session, batch, interval, continuous) < 0) {
                throw new Exception();
            }
            this.pfd = this.service.getFd(this.session);
            if (this.pfd == null) {
                throw new Exception();
            }
            this.stream = new ParcelFileDescriptor.AutoCloseInputStream(this.pfd);
        } catch (Exception e) {
            // Cleanup undoes whichever steps succeeded: first the stream, then streaming and the
            // session. It resets session to 0, so a later stop reports the session as not opened.
            // Cleanup errors are only logged, and the original cause is rethrown.
            e.printStackTrace();
            try {
                if (this.stream != null) {
                    this.stream.close();
                    this.stream = null;
                    this.pfd = null;
                }
                if (this.session != 0) {
                    this.service.stopStreaming(this.session);
                    this.service.closeSession(this.session);
                    this.session = 0;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            throw new Exception(e);
        }
    }

    /**
     * Sends param as property 0 of the open session; the audio classification looper calls this
     * after start.
     */
    public void setProperty(String param) throws Exception {
        if (this.service == null) {
            throw new Exception("AwareService not exist");
        }
        if (this.session == 0) {
            throw new Exception("Session is not opened");
        }
        if ((param != null) && (this.service.setProperty(this.session, 0, param) < 0) ) {
            throw new Exception("setProperty failed");
        }
    }

    public void stop() throws Exception {
        if (this.service == null) {
            throw new Exception("AwareService not exist");
        }
        if (this.session == 0) {
            throw new Exception("Session is not opened");
        }
        // If a step fails partway, the catch repeats whichever steps have not yet cleared their
        // fields; errors past the checks above are only logged, not thrown.
        try {
            this.service.stopStreaming(this.session);
            this.service.closeSession(this.session);
            this.stream.close();
            this.stream = null;
            this.pfd = null;
            this.session = 0;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (this.stream != null) {
                    this.stream.close();
                    this.stream = null;
                    this.pfd = null;
                }
                if (this.session != 0) {
                    this.service.stopStreaming(this.session);
                    this.service.closeSession(this.session);
                    this.session = 0;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public String name() {
        return this.name;
    }

    public Integer fd() {
        // Null until start succeeds and again after stop; the poller keys its nodes by this value.
        return (this.pfd == null) ? (null) : (this.pfd.getFd());
    }

    public Callback callback() {
        return this.callback;
    }

    public InputStream stream() {
        return this.stream;
    }
}
