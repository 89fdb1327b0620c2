package com.intel.context.provider2;

import com.intel.context.action.handler.HistoricalRequest;
import com.intel.context.historical.Page;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;

import java.util.List;

/**
 * Application-facing sync operations. Strategies are set per context type, connectivity rules
 * decide when stored items are pushed, and historical queries fall back to the local database when
 * the cloud cannot be reached.
 */
public interface CloudSyncApi {

    /**
     * set synchronization strategy.
     * 
     * @param syncStrategy
     * @throws SyncException
     */
    public void setSyncStrategy(ContextType contextType,
            SyncStrategy syncStrategy) throws SyncException;

    /**
     * set connectivity strategy.
     * 
     * @param connectivityStrategy
     * @throws SyncException
     */
    public void setConnectivityStrategy(
            ConnectivityStrategy connectivityStrategy) throws SyncException;

    /**
     * store items in the local database and push them to the cloud when the
     * connectivity allows it
     * 
     * @param items
     * @throws SyncException
     */
    public void storeItems(List<Item> items) throws SyncException;

    /**
     * get historical items from the cloud, or from the local database when
     * the cloud is not reachable
     * 
     * @param optionBundle
     * @throws SyncException
     */
    public Page getHistoricalItems(HistoricalRequest optionBundle)
            throws SyncException;
}
