package com.intel.context.synchronization;

import android.util.Log;

import com.intel.context.action.ActionException;
import com.intel.context.action.ActionListener;
import com.intel.context.item.Item;
import com.intel.context.provider2.CloudSyncListener;
import com.intel.context.provider.storage.ItemStorage;

import java.util.List;

/**
 * This class is an implementation of a listener for Context Historical Push action
 *
 */
public final class ContextHistoricalPushCallback implements ActionListener {

    /** Items pushed */
    private List<Item> items;

    /** Item storage for marking items as synced */
    private ItemStorage storage;

    /** Synchronizer instance */
    private CloudSyncListener syncManager;

    /**
     * Instantiates a new listener for a Context Historical Push action
     *
     * @param list The list of items to push
     * @param storage The item storage for modifying result
     * @param synchronizer Main synchronization object
     */
    public ContextHistoricalPushCallback(List<Item> list, ItemStorage storage, CloudSyncListener synchronizer) {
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
     * Marks items as synced on Historical temporally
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
        // No strategies run on this path. Only a historical sync is requested, after the items are
        // flagged synced.
        this.syncManager.onHistoricalSyncRequested();
    }

    /**
     * Reports that there was an error when performing a Historical Push on the Context Historical
     *
     * @param e ActionException describing the error occurred
     * @see com.intel.context.action.ActionListener#onError(com.intel.context.action.ActionException)
     */
    @Override
    public final void onError(ActionException e) {
        // The items are left unsynced in storage, and nothing is requeued here.
        Log.e("Synchronization", "Items were not pushed to Context Historical");
    }

}
