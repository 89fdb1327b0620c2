/*
 * Runs a context through the native library over a pipe. start opens the pipe and hands index 1 to
 * the native side, and getFd exposes index 0 for polling. stop ends the native stream and closes
 * both ends.
 */
package com.intel.aware.csp.datalooper.v2;

import com.intel.aware.csp.jni.AwareNative2;
import com.intel.aware.csp.jni.AwareNativeHelper;

public final class AwareNativeDataNode extends DataNode
{
	private int[] fds;

	public AwareNativeDataNode(String name, int id, NodeCallback cb)
	{
		super(name, id, cb);
	}

	@Override
	public final void start() throws Exception
	{
		fds = AwareNativeHelper.pipe();
		boolean started = false;
		try {
			if (AwareNative2.start(fds[1], name, extraOptions, rate, 0, continuous) < 0) {
				throw new Exception("AwareNative start failed");
			}
			started = true;
		} finally {
			// If the native start fails or throws, both ends are closed and fds is cleared, so
			// getFd returns null.
			if (!started) {
				AwareNativeHelper.close(fds);
				fds = null;
			}
		}
	}

	@Override
	public final void stop() throws Exception
	{
		AwareNative2.stop(fds[1]);
		AwareNativeHelper.close(fds);
		fds = null;
	}

	@Override
	public final Integer getFd()
	{
		return (fds == null) ? null : fds[0];
	}

	@Override
	public final boolean isAvailable()
	{
		return AwareNative2.isAvailable(name);
	}

	@Override
	public final String mapFdToJson(int fd, String contextName)
	{
		return AwareNative2.mapFdJson(fd, contextName);
	}
}
