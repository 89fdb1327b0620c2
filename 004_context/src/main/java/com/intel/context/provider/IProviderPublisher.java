package com.intel.context.provider;

import com.intel.context.error.ContextError;
import com.intel.context.item.Item;

/**
 * Providers push new data through this; ProviderManager forwards it to its action trigger.
 */
public interface IProviderPublisher {

    public void updateState(Item data);

    public void onError(ContextError error);
}
