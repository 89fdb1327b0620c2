package com.intel.context.statemanager;

import com.intel.context.item.Item;

/**
 * Told of every new state item, e.g. to synchronize it with the cloud.
 */
public interface StateChangeListener {
    void onStateChanged(Item item);
}
