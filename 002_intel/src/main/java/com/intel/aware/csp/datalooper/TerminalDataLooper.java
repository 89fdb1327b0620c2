/*
 * Turns readings from one polled data node into JSON orientation events. onStart creates the node
 * with a callback, applies the option string and registers the node with the poller. The poller
 * then drives that callback: it starts or stops the node and reports to the looper's callback. On
 * each poll it reads a map from the node's descriptor and turns two integer codes into names.
 * onStop removes the same node, so it relies on onStart having set the field.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class TerminalDataLooper extends DataLooper
{
	/**
	 * Indexed by the integer read from orien_xy, so the valid codes are 0 to 4; code 3, for
	 * example, gives "portrait_up".
	 */
	static final String[] orientNames = { "orient_unknown", "landscape_up", "landscape_down", "portrait_up", "portrait_down", };
	static final String[] faceNames = { "face_unknown", "face_up", "face_down" };

	public static class TermData
	{
		public static class TermDataValue {
			public String face;
			public String orient;
			public TermDataValue(String face, String orient)
			{
				this.face = face;
				this.orient = orient;
			}
		}
		/**
		 * Stays null in error reports. Gson by default skips null fields, so those reports carry
		 * only error.
		 */
		public TermDataValue value;
		public String error = "none";
	}

	private DataNode node;

	@Override
	protected final void onStart(final DataPoller poller, String option) throws Exception
	{
		node = createNode("tc", 6, new DataNode.Callback()
		{
			@Override
			public void onNodeAdded(DataNode node) throws Exception
			{
				node.start();
				getCallback().onStarted(asLooper());
			}

			@Override
			public void onNodeRemoved(DataNode node) throws Exception
			{
				node.stop();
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

					Map<String, Object> map = node.mapFromFd(fd, "tc_data");
					if (map == null) {
						throw new Exception("map from fd failed");
					}

					Integer xy = (Integer) map.get("orien_xy");
					Integer z = (Integer) map.get("orien_z");

					if (xy == null) {
						throw new Exception("xy is null from map");
					} else if (z == null) {
						throw new Exception("z is null from map");
					}

					// An out-of-range code throws ArrayIndexOutOfBoundsException, which the catch
					// below wraps and rethrows. With xy 3 and z 1 the response carries face
					// "face_up" and orient "portrait_up", with error "none".
					String orient = orientNames[xy.intValue()];
					String face = faceNames[z.intValue()];
					TermData tdata = new TermData();
					tdata.value = new TermData.TermDataValue(face, orient);
					String response = getGson().toJson(tdata);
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
					TermData tdata = new TermData();
					tdata.error = "Error in Reading Thread of Terminal: " + msg;
					String response = getGson().toJson(tdata);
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
