/*
 * Lazily creates one shared factory that builds DataNode instances. It makes either an
 * AwareServiceDataNode2 bound to a given AwareService2 or an AwareNativeDataNode, and it fetches
 * the service from AwareServiceLocator.
 */
package com.intel.aware.csp.datalooper.v2;

import com.intel.aware.awareservice.AwareService2;
import com.intel.aware.awareservice.client.AwareServiceLocator;

public final class NodeFactory {
	
	private NodeFactory() {
		sequence = 0;
		generation = 0;
	}
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized NodeFactory getInstance() {
		if (instance == null) {
			instance = new NodeFactory();
		}
		return instance;
	}

	private static NodeFactory instance = null;
	private int sequence;
	private int generation;

	public final DataNode createAwareServiceNode(String name, int id, DataNode.NodeCallback nodeCallback, AwareService2 service) {
		return new AwareServiceDataNode2(name, id, nodeCallback, service);
	}
	
	public final DataNode createNode(String name, int id, DataNode.NodeCallback nodeCallback) {
		return new AwareNativeDataNode(name, id, nodeCallback);
	}
	
	public final AwareService2 getAwareService() {
		return AwareServiceLocator.getAwareService2();
	}
}
