package com.intel.context.synchronization;

import android.util.Log;

import com.intel.context.action.ActionException;
import com.intel.context.action.ActionListener;
import com.intel.context.action.ActionManager;
import com.intel.context.action.ActionType;
import com.intel.context.item.Item;

import java.util.List;

/**
 * This class implements a listener that actualizes State Vector as soon as
 * any item is retrieved
 *
 */
public final class StateUpdateListener implements ActionListener {

    /** State Vector store */
    private ActionManager stateVectorStore;

    /**
     * Instantiates a listener for retrieved items
     *
     * @param actionManager Manager used to update the State Vector
     */
    public StateUpdateListener(ActionManager actionManager) {
        this.stateVectorStore = actionManager;
    }

    /**
     * Registers just retrieved items into the State Vector
     *
     * @param data List of retrieved items
     * @see com.intel.context.action.ActionListener#onSuccess(java.lang.Object)
     */
    @Override
    public final void onSuccess(Object data) {
        // Only a List is accepted. Anything else, including null, is logged and rejected with
        // IllegalArgumentException.
        if (data instanceof List<?>) {
            List<?> itemList = (List<?>) data;
            for (Object item : itemList) {
                if (item instanceof Item) {
                    Item retrievedItem = (Item) item;
                    try {
                        // Each item updates the State Vector on its own. A failed update is
                        // logged, and the loop goes on with the next item.
                        stateVectorStore.trigger(ActionType.STATE_UPDATE, retrievedItem, null);
                    } catch (ActionException e) {
                        Log.e("Synchronization", "Error updating state vector");
                    }
                } else {
                    // A non-Item element stops the loop by throwing. Items before it have already
                    // been applied; items after it are skipped.
                    String debugMessage = "Error updating state vector: Invalid types in List";
                    Log.e("Synchronization", debugMessage);
                    throw new IllegalArgumentException("Invalid types in List");
                }
            }
        } else {
            String debugMessage = "Error updating state vector: Invalid data object";
            Log.e("Synchronization", debugMessage);
            throw new IllegalArgumentException("Invalid data object");
        }
    }

    /**
     * Reports that there was an error trying to retrieved items from Context Sensing
     *
     * @param e Action exception thrown by the Action Manager
     * @see com.intel.context.action.ActionListener#onError(com.intel.context.action.ActionException)
     */
    @Override
    public final void onError(ActionException e) {
        // The failure is only logged. The State Vector is left as it was.
        Log.e("Synchronization", "Items were not retrieved from Context Sensing");
    }

}
