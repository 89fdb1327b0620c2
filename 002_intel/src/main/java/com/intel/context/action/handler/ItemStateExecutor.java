package com.intel.context.action.handler;

import android.util.Log;

import com.intel.context.action.ActionExecutor;
import com.intel.context.action.ActionListener;
import com.intel.context.item.Item;
import com.intel.context.statemanager.StateListener;

/**
 * Passes a newly received item state on to the state listener.
 */
public final class ItemStateExecutor implements ActionExecutor {

    /**
     * A context tag for debugging.
     */
    private static final String TAG = ItemStateExecutor.class.getName();

    /**
     * StateListener to notify when item has changed.
     */
    private StateListener stateManager = null;

    /**
     * Constructor for the Item executor.
     *
     * @param manager Manager to notify the item to.
     */
    public ItemStateExecutor(final StateListener manager) {
        stateManager = manager;
    }

    @Override
    public final void execute(final Object data,
            final ActionListener listener) {
        // Any data other than an Item is rejected with IllegalArgumentException.
        if (! (data instanceof Item)) {
            Log.e(TAG, "Data type " + data.getClass().getName()
                    + " is not supported.");
            throw new IllegalArgumentException(
                    "Only Items are supported to execute this action!");
        }

        // The item goes to the state listener on the caller's thread; the action listener is not
        // used.
        stateManager.onItemChanged((Item) data);
    }
}
