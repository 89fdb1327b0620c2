package com.intel.context.watch;

import com.intel.context.item.Item;

import java.util.List;

/**
 * Receives the new items that an active Watch finds on the server.
 */
public interface Callback {
    void onNotification(List<Item> items);
}
