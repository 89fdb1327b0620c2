/*
 * Reports a single tilt gesture code as a named JSON value. onStart creates the node with a
 * callback, configures it from the option string and adds it to the poller. The poller then calls
 * back when the node is added or removed, on each poll and on errors. On each poll the map read
 * from the node's descriptor supplies an integer "tilt" that picks an entry from tiltNames.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class TiltDataLooper extends DataLooper
{
	static final String[] tiltNames = { "NoTILT", "UpTilt", "DownTilt", "LeftTilt", "RightTilt", };

	public static class TiltData
	{
		public String value;
		public String error = "none";
	}

	private DataNode node;

	@Override
	protected final void onStart(DataPoller poller, String option) throws Exception
	{
		node = createNode("tilt", 46, new DataNode.Callback()
		{
			@Override
			public void onNodeAdded(DataNode node) throws Exception
			{
				// Starts the node through the looper's field, which onStart set before adding the
				// node to the poller.
				TiltDataLooper.this.node.start();
				getCallback().onStarted(asLooper());
			}

			@Override
			public void onNodeRemoved(DataNode node) throws Exception
			{
				TiltDataLooper.this.node.stop();
				getCallback().onStopped(asLooper());
			}

			@Override
			public void onNodePolled(DataNode node) throws Exception
			{
				try
				{
					Integer fd = node.fd();
					if (fd == null) {
						throw new Exception("node fd is null");
					}

					Map<String, Object> map = node.mapFromFd(fd, "gesture_tilt_data");
					if (map == null) {
						throw new Exception("map from fd failed");
					}

					Integer tilt = (Integer) map.get("tilt");
					if (tilt == null) {
						throw new Exception("tilt is null from map");
					}

					TiltData tiltData = new TiltData();
					// Codes 0 to 4 are valid, and 2 yields "DownTilt". Any other code throws
					// inside the try and is rethrown wrapped.
					tiltData.value = tiltNames[tilt.intValue()];
					String response = getGson().toJson(tiltData);
					getCallback().onData(asLooper(), response);

				} catch (Exception e) {
					throw new Exception(e);
				}
			}

			@Override
			public void onError(DataNode node, String msg)
			{
				try
				{
					TiltData tiltData = new TiltData();
					tiltData.error = "Error in Reading Thread of Tilt: " + msg;
					String response = getGson().toJson(tiltData);
					getCallback().onError(asLooper(), response);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		if (node == null) {
			throw new Exception("Failed to create DataNode");
		}

		node.configFromOption(option);
		poller.addNode(node);
	}

	@Override
	protected final void onStop(DataPoller poller) throws Exception
	{
		poller.removeNode(node);
	}
}
