package com.intel.context.synchronization;

import com.intel.context.item.Item;
import com.intel.context.provider2.CloudSyncListener;
import com.intel.context.statemanager.StateChangeListener;

import java.util.ArrayList;

/**
 * This class is responsible of triggering a synchronization when items are
 * coming from State Vector
 *
 */
public final class SyncTrigger implements StateChangeListener {

    /** Internal tag for logging messages */
    private final String tag = SyncTrigger.class.getName();

    /** Synchronizer object reference */
    private CloudSyncListener synchronizer;

    /**
     * Inner constructor for a sync trigger over state vector
     *
     * @param cloudSyncListener Synchronizer
     */
    public SyncTrigger(CloudSyncListener cloudSyncListener) {
        this.synchronizer = cloudSyncListener;
    }

    /**
     * This method is triggered when a new item is coming from State Vector
     *
     * @param item The new item coming
     * @see com.intel.context.statemanager.StateChangeListener#onStateChanged(com.intel.context.item.Item)
     */
    @Override
    public final void onStateChanged(Item item) {
        // onNewItems takes a list, so the single item is wrapped in a one-element list. A null
        // item is passed along as a null element.
        ArrayList<Item> itemList = new ArrayList<Item>();
        itemList.add(item);
        synchronizer.onNewItems(itemList);
    }

}
