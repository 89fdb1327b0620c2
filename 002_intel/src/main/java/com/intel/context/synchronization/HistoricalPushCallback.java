package com.intel.context.synchronization;

import android.util.Log;

import com.intel.context.action.ActionException;
import com.intel.context.action.ActionListener;
import com.intel.context.item.Item;
import com.intel.context.provider2.CloudSyncListener;
import com.intel.context.provider.storage.ItemStorage;

import java.util.List;

/**
 * This class is an implementation of a listener for pushing historical items to Context Sensing
 *
 */
public final class HistoricalPushCallback implements ActionListener {

    /** Items pushed */
    private List<Item> items;

    /** Item storage for marking items as synced */
    private ItemStorage storage;

    /** Synchronizer instance */
    private CloudSyncListener syncManager;

    /**
     * Instantiates a new listener for a historical push action
     *
     * @param list The list of items pushed
     * @param storage The item storage for modifying result
     * @param synchronizer Main synchronization object
     */
    public HistoricalPushCallback(List<Item> list, ItemStorage storage, CloudSyncListener synchronizer) {
        // Only the list is checked for null. Storage and synchronizer are stored as given, and
        // onSuccess dereferences both.
        if (list != null) {
            this.items = list;
            this.storage = storage;
            this.syncManager = synchronizer;
        } else {
            throw new IllegalArgumentException("items cannot be null");
        }
    }

    /**
     * Marks items as synced after the historical push action is finished
     *
     * @param arg Action custom argument
     * @see com.intel.context.action.ActionListener#onSuccess(java.lang.Object)
     */
    @Override
    public final void onSuccess(Object arg) {
        // Locks on the storage instance, so other code locking the same storage cannot interleave
        // with marking these items synced.
        synchronized(storage) {
            storage.markPushed(items, true);
        }
        // Strategies run and the pending sync is requested only after the items are flagged synced
        // in storage.
        syncManager.triggerStrategies(items);
        syncManager.onPendingSyncRequested();
    }

    /**
     * Reports that there was an error when performing the historical push on the items
     *
     * @param e ActionException describing the error occurred
     * @see com.intel.context.action.ActionListener#onError(com.intel.context.action.ActionException)
     */
    @Override
    public final void onError(ActionException e) {
        // The items are left unsynced in storage, and nothing is requeued here.
        Log.e("Synchronization", "Historical items were not pushed to Sensing");
    }

}
