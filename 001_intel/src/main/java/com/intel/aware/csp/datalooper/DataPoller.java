/*
 * Runs one HandlerThread that waits, through the native service's pollFd, on a wakeup pipe plus
 * the descriptor of each registered DataNode, and calls each ready node's onNodePolled on that
 * thread. Every change to the node list is posted to the same thread as a message and followed by
 * a byte written to the pipe. That byte makes pollFd return, so the loop ends and the queued
 * messages run; setFdTask then rebuilds the descriptor list and reposts the loop. A semaphore
 * makes each addNode, removeNode or quit wait until a poll loop has started.
 */
package com.intel.aware.csp.datalooper;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;

import com.intel.aware.awareservice.AwareService;
import com.intel.aware.awareservice.AwareServiceJni;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class DataPoller {
    /**
     * Touched only on the poller thread, from posted messages and tasks.
     */
    final ArrayList<DataNode> nodes = new ArrayList<DataNode>();
    private ParcelFileDescriptor readPipe;
    private ParcelFileDescriptor writePipe;
    private ParcelFileDescriptor.AutoCloseInputStream pipeInput;
    private ParcelFileDescriptor.AutoCloseOutputStream pipeOutput;
    private AwareServiceJni nativeService;
    private HandlerThread thread;
    Handler handler;
    /**
     * Maps each node's descriptor to its node; setFdTask rebuilds it so that onNodePolled goes to
     * the node whose fd became readable.
     */
    private final HashMap<Integer, DataNode> nodesByFd = new HashMap<Integer, DataNode>();
    /**
     * Starts with 0 permits. pollTask releases one each time a loop starts, and each addNode,
     * removeNode or quit takes one, so a caller blocks until a running loop exists to be woken by
     * its write.
     */
    private final Semaphore semaphore = new Semaphore(0);
    /**
     * Slot 0 holds the read end of the wakeup pipe; slots 1 onward hold node descriptors in list
     * order.
     */
    private int[] pollFds = null;

    // Polls the pipe and all node fds until the pipe is written to.
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            try {
                // The permit is released before pollFd blocks; a wakeup byte written before this
                // thread reaches pollFd stays in the pipe, so it is still seen.
                semaphore.release();
                for (boolean pollFlag = true; pollFlag; ) {
                    // The native call returns the ready descriptors; null counts as failure and
                    // ends the loop with every node's onError.
                    final int[] fds = nativeService.pollFd(pollFds);
                    if (fds == null) throw new Exception();

                    for (int fd : fds) {
                        if (fd == pollFds[0]) {
                            // Reading the single wakeup byte drains the pipe; the other ready fds
                            // of this round are still served before the loop exits and lets the
                            // handler run queued messages.
                            pipeInput.read();
                            pollFlag = false;
                        } else {
                            try {
                                // A failure is reported to that node only, and polling goes on for
                                // the other nodes.
                                nodesByFd.get(fd).callback().onNodePolled();
                            } catch (Exception e) {
                                e.printStackTrace();
                                nodesByFd.get(fd).callback().onError("Error in onNodePolled "+e.toString());
                            }
                        }
                    }
                }
            } catch (Exception err) {
                err.printStackTrace();
                for (final DataNode node : nodes) {
                    node.callback().onError("Error in Looping "+err.toString());
                }
            }
        }
    };

    /**
     * Runs on the poller thread once after construction and again after each node change; each run
     * posts pollTask once, which starts a new loop.
     */
    Runnable setFdTask = new Runnable() {
        @Override
        public void run() {
            try {
                pollFds = new int[1+nodes.size()];
                pollFds[0] = readPipe.getFd();
                nodesByFd.clear();
                for (int i=0; i<nodes.size(); i++) {
                    // The loopers call DataNode.start before addNode, so fd() is already set when
                    // this runs.
                    nodesByFd.put(nodes.get(i).fd(), nodes.get(i));
                    pollFds[i+1] = nodes.get(i).fd();
                }
                handler.post(pollTask);
            } catch (Exception err) {
                err.printStackTrace();
                for (final DataNode node : nodes) {
                    node.callback().onError("Error in SetFd "+err.toString());
                }
            }
        }
    };
    // Wakes the poll loop so queued messages can run.
    private void writeWakeup() {
        try {
            // One byte makes the read end readable, so pollFd returns and pollTask exits.
            pipeOutput.write(0);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted after a wakeup, so it runs once the current loop exits; no pollTask is reposted, so
     * the thread stops.
     */
    private Runnable quitTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Closing the auto-close streams also closes their descriptors, which is why the
                // ParcelFileDescriptor fields are only nulled here.
                pipeOutput.close();
                pipeInput.close();
                pipeOutput = null;
                writePipe = null;
                pipeInput = null;
                readPipe = null;
                thread.quit();
                thread = null;
                handler = null;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (pipeOutput != null) {
                        pipeOutput.close();
                        pipeOutput = null;
                        writePipe = null;
                    }
                    if (pipeInput != null) {
                        pipeInput.close();
                        pipeInput = null;
                        readPipe = null;
                    }
                    if (writePipe != null) {
                        writePipe.close();
                        writePipe = null;
                    }
                    if (readPipe != null) {
                        readPipe.close();
                        readPipe = null;
                    }
                    if (thread != null) {
                        thread.quit();
                        thread = null;
                        handler = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    public DataPoller() throws Exception {
        try {
            nativeService = AwareService.getNative();
            int[] fds = nativeService.getPipeFd();
            if (fds == null) {
                throw new Exception();
            }
            // fds[0] is the read end that the loop watches, and fds[1] is the end written by
            // writeWakeup.
            readPipe = ParcelFileDescriptor.fromFd(fds[0]);
            writePipe = ParcelFileDescriptor.fromFd(fds[1]);
            pipeInput = new ParcelFileDescriptor.AutoCloseInputStream(readPipe);
            pipeOutput = new ParcelFileDescriptor.AutoCloseOutputStream(writePipe);
            thread = new HandlerThread("poller");
            thread.start();
            handler = new Handler(thread.getLooper());
            // The first setFdTask starts the loop with only the pipe, which gives the semaphore
            // its first permit.
            handler.post(setFdTask);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (pipeOutput != null) {
                    pipeOutput.close();
                    pipeOutput = null;
                    writePipe = null;
                }
                if (pipeInput != null) {
                    pipeInput.close();
                    pipeInput = null;
                    readPipe = null;
                }
                if (writePipe != null) {
                    writePipe.close();
                    writePipe = null;
                }
                if (readPipe != null) {
                    readPipe.close();
                    readPipe = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            throw new Exception(e);
        }
    }

    public void addNode(final DataNode node) {
        // A poller that has already quit, or was never set up, ignores the call.
        if (handler==null)  return;
        try {
            // Blocks until a loop is running; an interrupt is logged and the post goes ahead
            // anyway.
            semaphore.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The node is added on the poller thread, so the list never changes while the loop is
        // iterating it; the setFdTask queued behind this message restarts the loop with the new
        // fd.
        handler.post(new Msg(node){
            @Override
            public void run() {
                DataNode n = (DataNode)args[0];
                nodes.add(n);
                handler.post(setFdTask);
                n.callback().onNodeAdded();
            }
        });
        // Without this write the poller thread stays blocked in pollFd and the posted message
        // never runs.
        writeWakeup();
    }

    public void removeNode(final DataNode node) {
        if (handler==null)  return;
        try {
            semaphore.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.post(new Msg(node) {
            public void run() {
                DataNode n = (DataNode)args[0];
                nodes.remove(n);
                handler.post(setFdTask);
                n.callback().onNodeRemoved();
            }
        });
        writeWakeup();
    }

    public void quit() {
        if (handler==null)  return;
        try {
            semaphore.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No setFdTask follows quitTask, so once it runs the loop is not restarted.
        handler.post(quitTask);
        writeWakeup();
    }

}
