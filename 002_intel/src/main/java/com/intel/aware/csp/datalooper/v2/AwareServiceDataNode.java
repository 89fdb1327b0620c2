/*
 * Runs a context through a remote service session. start attaches with this node's binder and id,
 * sends any extra options, starts updates at the configured rate, and wraps the session's
 * descriptor in the inherited stream. getFd reads that descriptor for polling, and stop detaches
 * and closes the stream. A sessionId of 0 marks no open session, and cleanup and stop use it to
 * decide whether to detach.
 */
package com.intel.aware.csp.datalooper.v2;

import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.google.gson.Gson;
import com.intel.aware.awareservice.AwareService;
import com.intel.aware.awareservice.client.AwareClientUtils;

import java.util.TreeMap;

public final class AwareServiceDataNode extends DataNode
{
	private final Binder binder = new Binder();

	/**
	 * Fetched once at construction. start and stop throw if it was null.
	 */
	private AwareService service = AwareClientUtils.getAwareService();
	private long sessionId;
	private ParcelFileDescriptor pfd;

	public AwareServiceDataNode(String name, int id, DataNode.NodeCallback cb)
	{
		super(name, id, cb);
	}

	@Override
	public final void start() throws Exception
	{
		if (service == null) {
			throw new Exception("AwareService not exist");
		}

		try {
			sessionId = service.attach(binder, id);
			// 0 means attach failed. It also marks "no open session" for the cleanup below and for
			// stop.
			if (sessionId == 0) {
				throw new Exception("openSession failed");
			}

			int ret = 0;

			if (extraOptions != null) {
				int flag = 0;
				// A negative result is only logged; the session still goes on to start updates.
				ret = service.sendData(sessionId, flag, extraOptions);
				if (ret < 0) {
					Log.w("DataNodeAwareService", String.format("DataNodeAwareService.start mService.setProperty failed: %s", extraOptions));
				}
			}

			int channel = 0;

			ret = service.update(sessionId, rate, channel, continuous);
			if (ret < 0) {
				throw new Exception("startStreaming failed");
			}

			pfd = service.getDescriptor(sessionId);
			if (pfd == null){
				throw new Exception("getFd failed");
			}

			int fd = pfd.getFd();
			stream = new ParcelFileDescriptor.AutoCloseInputStream(pfd);

		} catch (Exception e) {
			// Undoes whatever got opened. Closing the stream also closes the descriptor it wraps,
			// so pfd is closed directly only when no stream was made. Errors during cleanup are
			// printed, so the original failure is the one rethrown.
			try {
				if (stream != null) {
					stream.close();
					stream = null;
					pfd = null;
				} else if (pfd != null) {
					pfd.close();
					pfd = null;
				}

				if (sessionId != 0) {
					service.getState(sessionId);
					service.detach(sessionId);
					sessionId = 0;
				}

			} catch (Exception ex) { ex.printStackTrace(); }

			throw new Exception(e);
		}
	}

	@Override
	public final void stop() throws Exception
	{
		if (service == null) {
			throw new Exception("AwareService not exist");
		}

		if (sessionId == 0) {
			throw new Exception("Session is not opened");
		}

		try {
			service.getState(sessionId);
			service.detach(sessionId);

			// stream is set only when start succeeded. sessionId is cleared last, so a failure
			// before this point leaves it set for the catch block below.
			stream.close();
			stream = null;
			pfd = null;
			sessionId = 0;

		} catch (Exception e) {
			try {
				if (stream != null) {
					stream.close();
					stream = null;
					pfd = null;
				}

				if (sessionId != 0) {
					service.getState(sessionId);
					service.detach(sessionId);
					sessionId = 0;
				}
			} catch (Exception ex) { ex.printStackTrace(); }

			throw new Exception(e);
		}
	}

	@Override
	public final Integer getFd()
	{
		if (pfd == null) return null;

		try {return Integer.valueOf(pfd.getFd());}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public final boolean isAvailable()
	{
		// Probes availability by opening and closing a throwaway session. The local sessionId
		// shadows the field, so a session opened by start is untouched.
		long sessionId = 0;
		try
		{
			sessionId = service.attach(binder, id);
			return sessionId != 0;
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			try {
				if (sessionId != 0) service.detach(sessionId);
			} catch (Exception e) {e.printStackTrace();}
		}
	}

	@Override
	public final String mapFdToJson(int fd, String contextName)
	{
		TreeMap<String, Object> result = new TreeMap<String, Object>();
		// A negative return becomes null, which is logged and returned. Otherwise the TreeMap
		// gives the JSON keys in sorted order.
		if (AwareClientUtils.mapFromFd(fd, contextName, result) < 0) {
			result = null;
		}
		if (result == null) {
			Log.i("STY", "DataNodeAwareService.mapFdJson: mapFromFd returns null");
			return null;
		}
		Gson gson = new Gson();
		return gson.toJson(result);
	}
}
