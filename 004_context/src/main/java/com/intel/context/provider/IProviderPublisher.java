package com.intel.context.provider;

import com.intel.context.Type;
import com.intel.context.item.Item;

/**
 * Providers push new data through this; ProviderRegistry forwards it to its action trigger.
 */
public interface IProviderPublisher {

    public void updateState(Type state, Item data);
}
