package com.intel.context.provider2;

import com.intel.context.item.Item;

import java.util.List;

/**
 * Callbacks that drive synchronization: new items to route, failed pushes to re-queue, and
 * requests to push pending or historical items.
 */
public interface CloudSyncListener {

    /**
     * trigger sync strategies depending on new added items
     * 
     * @param newItems
     */
    public void triggerStrategies(List<Item> newItems);

    /**
     * call it to notify new items from sync or local for backend storing
     * operation
     * 
     * @param newItems
     */
    public void onNewItems(List<Item> newItems);

    /**
     * add pending items which are failed to do storing operation manually to
     * buffer
     * 
     * @param newItems
     */
    public void addPendingItems(List<Item> newItems);

    /**
     * push pending historical items to CSP
     */
    public void onHistoricalSyncRequested();

    /**
     * push pending items to CSP
     */
    public void onPendingSyncRequested();
}
