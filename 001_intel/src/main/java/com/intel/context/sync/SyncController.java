package com.intel.context.sync;

import com.intel.context.action.handler.HistoricalRequest;
import com.intel.context.historical.Page;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.provider2.ConnectivityStrategy;
import com.intel.context.provider2.SyncException;

import java.util.List;

/**
 * Implementers of this interface shall organize the synchronization policy of
 * the items
 *
 */
public interface SyncController {

	/**
	 * Loads the strategy for the type
	 *
	 * @param type
	 *            the type
	 * @param strategy
	 *            the strategy
	 * @throws SyncException
	 *             in case the parameter is <code>null</code> or if the internal
	 *             state of the controller does not allow this operation
	 */
	void setStrategy(ContextType type, Strategy strategy)
	    throws SyncException;

	/**
	 * Loads the strategies for all the types depending on the connectivity
	 * strategy
	 *
	 * @param connectivityStrategy
	 *            the connectivity strategy
	 * @throws SyncException
	 *             if the internal state does not allow this operation
	 */
	void applyStrategies(ConnectivityStrategy connectivityStrategy)
	    throws SyncException;

	/**
	 * Gets a page with the items that matches the query
	 *
	 * @param query
	 *            the historical query to match items
	 * @return the page with the result items
	 * @throws SyncException
	 *             in case of storage problems or if the internal state of the
	 *             controller does not allow this operation
	 */
	Page getPage(HistoricalRequest query) throws SyncException;

	/**
	 * Stores items in the internal Local storage
	 *
	 * @param item
	 *            item list to store before trying to sync it
	 * @throws SyncException
	 *             if the items could not be stored
	 */
	void storeItems(List<Item> item) throws SyncException;

}
