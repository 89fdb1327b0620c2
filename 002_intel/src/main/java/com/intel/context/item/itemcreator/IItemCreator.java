package com.intel.context.item.itemcreator;

import com.intel.context.item.Item;

/**
 * Builds the Item of one context type from the JSON a data looper delivers. A null result means
 * there is nothing to publish.
 */
public interface IItemCreator {
    Item create(String json);

    Item create(String data, boolean compound);
}
