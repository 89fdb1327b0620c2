package com.intel.context.provider.cloud.storage;

import com.intel.context.item.Item;

/**
 * Decides which stored items a query returns.
 */
public interface ItemFilter {
    boolean matches(Item item);
}
