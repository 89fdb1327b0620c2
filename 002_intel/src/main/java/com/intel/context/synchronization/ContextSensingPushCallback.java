package com.intel.context.synchronization;

import android.util.Log;

import com.intel.context.action.ActionException;
import com.intel.context.action.ActionListener;
import com.intel.context.item.Item;
import com.intel.context.provider2.CloudSyncListener;

import java.util.List;

/**
 * This class is an implementation of a listener for Context Sensing Push action
 *
 */
public final class ContextSensingPushCallback implements ActionListener {

    /** Items list to remember which items touch cloud this time */
    private List<Item> items;

    /** Synchronizer in charge of notifying when push is done */
    private CloudSyncListener syncManager;

    /**
     * Instantiates a new listener for a Context Sensing push action
     *
     * @param items The list of items to push to Context Sensing
     * @param synchronizer Main synchronization object
     */
    public ContextSensingPushCallback(List<Item> items, CloudSyncListener synchronizer) {
        // A null list is rejected here. On failure, onError hands this same list back to the
        // synchronizer.
        if (items != null) {
            this.syncManager = synchronizer;
            this.items = items;
        } else {
            throw new IllegalArgumentException("items cannot be null");
        }
    }

    /**
     * Handles a successful push to Context Sensing for the items given to the Action Manager
     *
     * @param arg Action result
     * @see com.intel.context.action.ActionListener#onSuccess(java.lang.Object)
     */
    @Override
    public final void onSuccess(Object arg) {
        // Storage is not touched on this path. Success runs strategies on the pushed items and
        // then asks for the pending sync.
        this.syncManager.triggerStrategies(items);
        this.syncManager.onPendingSyncRequested();
    }

    /**
     * Reports that there was an error when performing the Context Sensing push with the action manager
     *
     * @param e ActionException describing the error that occurred
     * @see com.intel.context.action.ActionListener#onError(com.intel.context.action.ActionException)
     */
    @Override
    public final void onError(ActionException e) {
        Log.e("Synchronization", "Items were not pushed to Context Sensing");
        // On failure the same list goes back to the synchronizer as pending items.
        this.syncManager.addPendingItems(this.items);
    }
}
