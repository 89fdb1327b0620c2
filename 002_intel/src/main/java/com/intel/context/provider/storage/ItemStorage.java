package com.intel.context.provider.storage;

import com.intel.context.item.Item;
import com.intel.context.provider.cloud.storage.ItemFilter;

import java.util.List;

/**
 * Local store of items waiting to be pushed to the cloud.
 */
public interface ItemStorage {
    void insertItems(List<Item> items, boolean pushed);

    List<Item> getItems(ItemQuery query);

    List<Item> queryItems(ItemQuery query, ItemFilter filter, int limit);

    void markPushed(List<Item> items, boolean pushed);
}
