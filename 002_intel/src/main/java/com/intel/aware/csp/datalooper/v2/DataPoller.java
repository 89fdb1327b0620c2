/*
 * Runs one background thread that waits on the descriptors of all registered DataNodes and hands
 * each ready node to its callback's onNodePolled. Changes to the node list are posted to a
 * separate control thread. That thread interrupts the poll by writing a byte to an internal pipe
 * whose read end is slot 0 of the poll set. The two semaphores form a handshake. A control task
 * waits on pollDone until the poller leaves its poll loop, edits nodes, then releases pollLock so
 * the poller rebuilds its descriptor array. One instance is created lazily and shared.
 */
package com.intel.aware.csp.datalooper.v2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.intel.aware.csp.jni.AwareNativeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

public final class DataPoller {
	final ArrayList<DataNode> nodes = new ArrayList<DataNode>();
	private final HashMap<Integer, DataNode> fdToNode = new HashMap<Integer, DataNode>();
	/**
	 * Starts at 1 so the poller builds its first poll set right away; after that, each permit
	 * comes from a control task that has finished editing nodes.
	 */
	final Semaphore pollLock = new Semaphore(1);
	/**
	 * Starts at 0. The poller releases it each time it leaves the poll loop, so a control task
	 * blocks here until nodes is no longer being polled.
	 */
	final Semaphore pollDone = new Semaphore(0);

	private ParcelFileDescriptor readPipe;
	private ParcelFileDescriptor writePipe;

	private int[] fds = null;
	private HandlerThread controlThread;
	private Handler controlHandler;

	private ParcelFileDescriptor.AutoCloseInputStream readStream;
	ParcelFileDescriptor.AutoCloseOutputStream writeStream;
	/**
	 * When false, the poller exits at its next pollLock permit, and queued control tasks return
	 * without writing to the pipe.
	 */
	boolean running = true;

	private final Thread pollerThread = new Thread("poller") {
		@Override
		public final void run() {
			while (true) {
				try {
					pollLock.acquire();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!running) {
					return;
				}
				try {
					// Walks the list once, removing each node and re-adding it at the end only if
					// it still has a descriptor. Stopped nodes drop out while the others keep
					// their order.
					int size = nodes.size();
					while (size > 0) {
						DataNode dataNode = DataPoller.this.nodes.get(0);
						DataPoller.this.nodes.remove(0);
						if (dataNode.getFd() != null) {
							DataPoller.this.nodes.add(dataNode);
						}
						--size;
					}
					// Slot 0 is the pipe's read end and node i goes to slot i+1; for example, two
					// nodes give an array of length 3.
					DataPoller.this.fds = new int[DataPoller.this.nodes.size() + 1];
					DataPoller.this.fds[0] = DataPoller.this.readPipe.getFd();
					DataPoller.this.fdToNode.clear();
					for (int i = 0; i < DataPoller.this.nodes.size(); ++i) {
						Integer fd = DataPoller.this.nodes.get(i).getFd();
						if (fd == null) {
							Log.e("DataPoller", "fd is null");
						} else {
							DataPoller.this.fdToNode.put(fd, DataPoller.this.nodes.get(i));
							DataPoller.this.fds[i + 1] = fd;
						}
					}
				} catch (Exception e) {
					// On a setup error every node gets onError, and polling goes on with whatever
					// fds holds.
					e.printStackTrace();
					for (DataNode dataNode : DataPoller.this.nodes) {
						dataNode.getCallback().onError("Error in setupFD " + e.toString());
					}
				}
				while (true) {
					// The returned array is treated as the list of ready descriptors; a null
					// result is logged and polling repeats.
					int[] readyFds = AwareNativeHelper.poll(DataPoller.this.fds);
					if (readyFds == null) {
						Log.w("DataPoller", "Null returned by AwareNativeHelper.poll");
					} else {
						boolean controlPending = false;
						for (int fd : readyFds) {
							if (fd == DataPoller.this.fds[0]) {
								try {
									// Consumes the wake-up byte so the pipe is not readable again
									// on the next poll.
									DataPoller.this.readStream.read();
								} catch (Exception e) {
									e.printStackTrace();
								}
								controlPending = true;
							} else {
								DataNode dataNode = DataPoller.this.fdToNode.get(fd);
								if (dataNode == null) {
									Log.e("DataPoller", "fd not found in map");
								} else {
									try {
										dataNode.getCallback().onNodePolled(dataNode);
									} catch (Exception ex) {
										ex.printStackTrace();
										dataNode.getCallback().onError("Error in onNodePolled " + ex.toString());
									}
								}
							}
						}
						// Nodes that were ready in the same round are still dispatched before the
						// loop exits to let the control task run.
						if (controlPending) {
							break;
						}
					}
				}
				try {
					// Lets the waiting control task proceed; the poller then blocks on pollLock
					// until that task has finished editing nodes.
					DataPoller.this.pollDone.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	private static DataPoller instance = null;

	/**
	 * Returns null if construction failed, and since instance stays null, a later call tries
	 * again.
	 */
	public static synchronized DataPoller getInstance() {
		if (instance == null) {
			try {
				instance = new DataPoller();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	private DataPoller() throws Exception {
		try {
			// The pipe is the poller's wake-up channel: control tasks write to writeStream and the
			// poller reads from readStream.
			ParcelFileDescriptor[] pfds = ParcelFileDescriptor.createPipe();
			if (null == pfds) {
				throw new Exception("Pipe create failed");
			}
			readPipe = pfds[0];
			writePipe = pfds[1];
			readStream = new ParcelFileDescriptor.AutoCloseInputStream(readPipe);
			writeStream = new ParcelFileDescriptor.AutoCloseOutputStream(writePipe);
			controlThread = new HandlerThread("poller-control");
			controlThread.start();
			if (null == controlThread.getLooper()) {
				throw new Exception("current thread looper not alive");
			}
			controlHandler = new Handler(controlThread.getLooper());
			// Started last because its first pass reads readPipe.getFd(), which must already be
			// set.
			pollerThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// Each stream owns its pipe, so a pipe is closed directly only if its stream was
				// never created.
				if (writeStream != null) {
					writeStream.close();
					writeStream = null;
					writePipe = null;
				}
				if (readStream != null) {
					readStream.close();
					readStream = null;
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
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			throw new Exception(e);
		}
	}
	
	/**
	 * Throws only when setup failed or the node is null; the add itself happens later on the
	 * control thread.
	 */
	public final void addNode(final DataNode dataNode) throws Exception {
		if (controlHandler == null) {
			throw new Exception("DataPoller not ready");
		}
		if (dataNode == null) {
			throw new Exception("node to add is null");
		}
		controlHandler.post(new PollTask(dataNode) {
			@Override
			public final void run() {
				if (!DataPoller.this.running) {
					return;
				}
				DataNode dataNode = (DataNode)args[0];
				try {
					// Write, then wait: the byte wakes the poller, and pollDone blocks until it
					// has stopped polling, so nodes can be changed.
					DataPoller.this.writeStream.write(0);
					DataPoller.this.pollDone.acquire();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				try {
					// onNodeAdded runs before the add. If it throws, the node is not polled and
					// gets onError instead.
					dataNode.getCallback().onNodeAdded(dataNode);
					DataPoller.this.nodes.add(dataNode);
				} catch (Exception e) {
					dataNode.getCallback().onError(e.getMessage());
				}
				try {
					// Runs even if the callback failed, so the poller always gets its permit and
					// rebuilds fds from the new list.
					DataPoller.this.pollLock.release();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Unlike addNode, bad input here is ignored without throwing.
	 */
	public final void removeNode(final DataNode dataNode) {
		if (controlHandler == null || dataNode == null) {
			return;
		}
		controlHandler.post(new PollTask(dataNode) {
			@Override
			public final void run() {
				if (!DataPoller.this.running) {
					return;
				}
				DataNode dataNode = (DataNode)args[0];
				try {
					DataPoller.this.writeStream.write(0);
					DataPoller.this.pollDone.acquire();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				// The node is removed before onNodeRemoved, so a failing callback still leaves it
				// out of the poll set.
				DataPoller.this.nodes.remove(dataNode);
				try {
					dataNode.getCallback().onNodeRemoved(dataNode);
				} catch (Exception e) {
					dataNode.getCallback().onError(e.getMessage());
				}
				try {
					DataPoller.this.pollLock.release();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		});
	}
	
	public final void pruneNodes() {
		if (controlHandler == null) {
			return;
		}
		controlHandler.post(new PollTask() {
			@Override
			public final void run() {
				if (!DataPoller.this.running) {
					return;
				}
				try {
					DataPoller.this.writeStream.write(0);
					DataPoller.this.pollDone.acquire();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				// Keeps nodes whose isAvailable is true; the rest get onNodeRemoved and are
				// dropped. For AwareServiceDataNode2, each check opens and detaches a probe
				// session.
				ArrayList<DataNode> nodeList = new ArrayList<DataNode>();
				for (DataNode dataNode : DataPoller.this.nodes) {
					if (dataNode.isAvailable()) {
						nodeList.add(dataNode);
						continue;
					}
					try {
						dataNode.getCallback().onNodeRemoved(dataNode);
					} catch (Exception e3) {
						e3.printStackTrace();
					}
				}
				// The kept nodes are collected in a separate list so nodes is not modified while
				// it is being iterated.
				DataPoller.this.nodes.clear();
				DataPoller.this.nodes.addAll(nodeList);
				try {
					DataPoller.this.pollLock.release();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		});
	}
}
