/*
 * Multiplexes all DataNode descriptors on one poll thread and changes the node set through a
 * separate control HandlerThread. A pipe connects the two. Each control message writes a byte to
 * writeStream, which makes readFd ready. The poll thread then reads the byte, leaves its poll loop
 * and releases doneSignal. The control message edits nodes and releases nodeLock, and the poll
 * thread rebuilds fdArray and nodesByFd before polling again. Because of this handshake, nodes is
 * touched by one thread at a time. quit clears the nodes, closes the pipe, stops both threads and
 * drops the singleton.
 */
package com.intel.aware.csp.datalooper;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.os.ParcelFileDescriptor.AutoCloseInputStream;
import android.os.ParcelFileDescriptor.AutoCloseOutputStream;
import android.util.Log;

import com.intel.aware.csp.jni.AwareNativeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

/**
 * Poll data from DataNode
 * Only allow 1 instance, obtained through get().
 */
public class DataPoller {
    private static DataPoller instance = null;

    /**
     * Builds the poller on first use; if the constructor throws, instance stays null and the next
     * call tries again.
     */
    public synchronized static DataPoller get() throws Exception {
        if (null == instance) {
            instance = new DataPoller();
        }

        return instance;
    }

    /**
     * Called at the end of quit, so a later get() builds a fresh poller with new threads and pipe.
     */
    public synchronized static void del() {
        instance = null;
    }

    public void addNode(DataNode n) throws Exception {
        if (null == controlHandler) {
            throw new Exception("DataPoller not ready");
        }

        if (n == null) {
            throw new Exception("node to add is null");
        } else {
            // The change runs on the control thread; the caller returns before the node is added.
            controlHandler.post(new Msg(n) {
                public void run() {
                    // After quit sets running to false, messages still queued are dropped.
                    if (!running) {
                        return;
                    }
                    DataNode node = (DataNode) args[0];
                    try {
                        // Wakes the poll thread through the pipe, then blocks until that thread
                        // has left poll and released doneSignal.
                        writeStream.write(0);
                        doneSignal.acquire();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // onNodeAdded runs before the node joins the list; if it throws, for
                        // example when start fails, the node is not added and onError is reported
                        // instead.
                        node.callback().onNodeAdded(node);
                        nodes.add(node);
                    } catch (Exception e) {
                        e.printStackTrace();
                        node.callback().onError(node, e.getMessage());
                    }

                    try {
                        // Releasing nodeLock lets the poll thread rebuild its descriptor set,
                        // whether or not the node was added.
                        nodeLock.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void removeNode(DataNode n) {
        if (null == controlHandler || null == n) {
            return;
        }

        controlHandler.post(new Msg(n) {
            public void run() {
                if (!running) {
                    return;
                }
                DataNode nd = (DataNode) args[0];
                try {
                    writeStream.write(0);
                    doneSignal.acquire();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The node leaves the list before onNodeRemoved, so a throwing callback still
                // leaves it removed.
                nodes.remove(nd);
                try {
                    nd.callback().onNodeRemoved(nd);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    nodeLock.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void clearNode() {
        if (null == controlHandler) {
            return;
        }

        controlHandler.post(new Msg() {
            public void run() {
                if (!running) {
                    return;
                }

                try {
                    writeStream.write(0);
                    doneSignal.acquire();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Every node gets onNodeRemoved, so each looper can stop its node, before the list
                // is emptied.
                for (DataNode node : nodes) {
                    try {
                        node.callback().onNodeRemoved(node);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                nodes.clear();

                try {
                    nodeLock.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void quit() {
        if (null == controlHandler) {
            return;
        }

        // Checked here and again inside the message, so a second quit queued behind the first does
        // nothing.
        if (!running) {
            return;
        }

        controlHandler.post(new Msg() {
            public void run() {
                if (!running) {
                    return;
                }

                try {
                    writeStream.write(0);
                    doneSignal.acquire();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (DataNode nd : nodes) {
                    try {
                        nd.callback().onNodeRemoved(nd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                nodes.clear();
                nodesByFd.clear();

                try {
                    if (writeStream != null) {
                        writeStream.close();
                        writeStream = null;
                        writeFd = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (readStream != null) {
                        readStream.close();
                        readStream = null;
                        readFd = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // running must be false before nodeLock is released: the poll thread acquires the
                // lock, sees !running and returns, which lets join finish.
                try {
                    running = false;
                    nodeLock.release();
                    pollThread.join();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (controlThread != null) {
                    // Quitting the looper from its own message ends the control thread; nulling
                    // controlHandler makes later addNode calls throw "DataPoller not ready".
                    controlThread.quit();
                    controlThread = null;
                    controlHandler = null;
                }

                Log.i("DataPoller", "DataPoller quit");

                DataPoller.del();
            }
        });
    }

    ParcelFileDescriptor readFd;
    ParcelFileDescriptor writeFd;
    /**
     * Read end of the control pipe; its descriptor always sits at fdArray[0].
     */
    AutoCloseInputStream readStream;
    AutoCloseOutputStream writeStream;
    /**
     * Shared by both threads, but only in turns: the control thread edits it while the poll thread
     * waits on nodeLock.
     */
    final ArrayList<DataNode> nodes = new ArrayList<DataNode>();
    /**
     * Maps each descriptor number returned by poll back to its node; rebuilt on every pass.
     */
    final HashMap<Integer, DataNode> nodesByFd = new HashMap<Integer, DataNode>();
    /**
     * Starts with one permit so the poll thread builds its first descriptor set without waiting
     * for a control message.
     */
    final Semaphore nodeLock = new Semaphore(1);
    /**
     * Starts empty; each release by the poll thread answers exactly one waiting control message.
     */
    final Semaphore doneSignal = new Semaphore(0);
    private int fdArray[] = null;

    HandlerThread controlThread;
    Handler controlHandler;
    boolean running = true;
    final Thread pollThread = new Thread("poller") {
        public void run() {

            while (true) {
                try {
                    nodeLock.acquire();//no time out
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!running) {
                    return;
                }

                try {
                    // keep only nodes that have an fd
                    for (int i = nodes.size(); i > 0; i--) {
                        DataNode node = nodes.get(0);
                        nodes.remove(0);
                        if (node.fd() != null)
                            nodes.add(node);
                    }

                    // One slot more than the node count for the pipe; with node fds 5 and 7 the
                    // array is {pipe fd, 5, 7}.
                    fdArray = new int[nodes.size() + 1];
                    fdArray[0] = readFd.getFd();
                    nodesByFd.clear();

                    for (int i = 0; i < nodes.size(); i++) {
                        Integer fd = nodes.get(i).fd();
                        // fd() is called again here; if it now returns null, that slot stays 0 and
                        // the node gets no map entry.
                        if (fd == null) {
                            Log.e("DataPoller", "fd is null");
                        } else {
                            nodesByFd.put(fd, nodes.get(i));
                            fdArray[i + 1] = fd;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A setup failure is reported to every node, and polling then goes on with
                    // whatever fdArray holds.
                    for (DataNode node : nodes) {
                        node.callback().onError(node, "Error in setupFD " + e.toString());
                    }
                }

                poll:
                while (true) {
                    // Blocks in native code and returns the ready descriptors; a null result is
                    // logged and the poll is retried with the same set.
                    int[] fds = AwareNativeHelper.poll(fdArray);

                    if (null == fds) {
                        Log.w("DataPoller", "Null returned by AwareNativeHelper.poll");
                        continue;
                    }

                    boolean controlPending = false;
                    for (int fd : fds) {
                        if (fd == fdArray[0]) {
                            try {
                                // Consumes the single byte each control message wrote, so the pipe
                                // is not still readable on the next poll.
                                readStream.read();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            controlPending = true;
                            // the control pipe was written: consume its byte
                        } else {
                            DataNode node = nodesByFd.get(fd);
                            if (node == null) {
                                Log.e("DataPoller", "fd not found in map");
                            } else {
                                try {
                                    // Runs on the poll thread; an exception from the callback is
                                    // turned into onError for that node.
                                    node.callback().onNodePolled(node);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    node.callback().onError(node, "Error in onNodePolled " + e.toString());
                                }
                            }
                        }
                    }

                    // The break comes only after every ready descriptor in this batch has been
                    // dispatched.
                    if (controlPending) {
                        // a control message is pending: leave poll so the node list can change
                        break poll;
                    }
                }

                try {
                    // Releases the control message waiting in doneSignal.acquire; the loop then
                    // blocks on nodeLock until that message finishes.
                    doneSignal.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private DataPoller() throws Exception {

        try {
            // createPipe returns the read end at index 0 and the write end at index 1.
            ParcelFileDescriptor pfds[] = ParcelFileDescriptor.createPipe();
            if (pfds == null) {
                throw new Exception("Pipe create failed");
            }

            readFd = pfds[0];
            writeFd = pfds[1];

            readStream = new AutoCloseInputStream(readFd);
            writeStream = new AutoCloseOutputStream(writeFd);

            controlThread = new HandlerThread("poller-control");
            controlThread.start();

            // getLooper returns null if the HandlerThread is no longer alive, so a handler cannot
            // be built.
            if (null == controlThread.getLooper()) {
                throw new Exception("current thread looper not alive");
            }

            controlHandler = new Handler(controlThread.getLooper());
            // Started last, once the pipe, readFd and the handler all exist.
            pollThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Closing a stream closes its descriptor too, so each descriptor is closed directly
            // only when its stream was never created.
            try {
                if (writeStream != null) {
                    writeStream.close();
                    writeStream = null;
                    writeFd = null;
                }
                if (readStream != null) {
                    readStream.close();
                    readStream = null;
                    readFd = null;
                }

                if (writeFd != null) {
                    writeFd.close();
                    writeFd = null;
                }

                if (readFd != null) {
                    readFd.close();
                    readFd = null;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            throw new Exception(e);
        }

    }

}
