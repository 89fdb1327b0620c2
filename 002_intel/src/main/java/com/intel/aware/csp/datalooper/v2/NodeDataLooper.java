/*
 * Runs one context through a single DataNode. startNode gets a node from DataLooper.createNode
 * with a callback bound to this looper, configures it from the option and adds it to the shared
 * poller. stopNode removes that same node.
 */
package com.intel.aware.csp.datalooper.v2;

public final class NodeDataLooper extends DataLooper
{
	private DataNode node;
	private int nodeId;
	/**
	 * Read by NodeCallback to name the context in mapFdToJson and in error messages.
	 */
	String contextName;

	public NodeDataLooper(String contextName, int nodeId)
	{
		if (contextName == null) {
			throw new IllegalArgumentException("contextName is null");
		}
		this.contextName = contextName;
		this.nodeId = nodeId;
	}

	@Override
	protected final void startNode(DataPoller poller, String option) throws Exception
	{
		node = createNode(contextName, nodeId, new DataNode.NodeCallback(this));

		if (node == null) {
			throw new Exception("Failed to create DataNode for " + contextName);
		}

		node.configFromOption(option);
		poller.addNode(node);
	}

	@Override
	protected final void stopNode(DataPoller poller) throws Exception
	{
		poller.removeNode(node);
	}
}
