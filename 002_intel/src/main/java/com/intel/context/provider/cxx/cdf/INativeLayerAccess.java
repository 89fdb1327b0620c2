package com.intel.context.provider.cxx.cdf;

import com.intel.context.service.CFExceptionContainer;
import com.intel.context.service.CFSubscriptionState;
import com.intel.context.service.DataSetIdent;
import com.intel.context.service.ISourcePublisher;
import com.intel.context.service.Item;
import com.intel.context.service.SubscriptionTuplet;

/**
 * Access to the native context framework layer, so it can be substituted.
 */
public interface INativeLayerAccess {
    /**
     * Returns null on failure, with the reason in exception_container.
     */
    DataSetIdent activateContext(String provider_path, SubscriptionTuplet tuplet, ISourcePublisher native_interface, CFExceptionContainer exception_container);

    boolean deactivateContext(DataSetIdent identifier, CFExceptionContainer exception_container);

    void itemReceived(int uid, Item item);

    void subscriptionStatus(int uid, DataSetIdent identifier, CFSubscriptionState status);
}
