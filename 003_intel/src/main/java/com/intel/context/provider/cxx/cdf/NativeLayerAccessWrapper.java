/*
 * Implements INativeLayerAccess by forwarding each call unchanged to the matching static native
 * method of NativeLayerAccess and returning its result. Code written against the interface, such
 * as ProviderNativeContextSource, can then be given another implementation instead of reaching the
 * native methods directly.
 */
package com.intel.context.provider.cxx.cdf;

import com.intel.context.service.CFExceptionContainer;
import com.intel.context.service.CFSubscriptionState;
import com.intel.context.service.DataSetIdent;
import com.intel.context.service.ISourcePublisher;
import com.intel.context.service.Item;
import com.intel.context.service.SubscriptionTuplet;

/**
 * Wrapper of native layer
 */
public class NativeLayerAccessWrapper implements INativeLayerAccess {
    @Override
    public final DataSetIdent activateContext(String provider_path, SubscriptionTuplet tuplet, ISourcePublisher native_interface, CFExceptionContainer exception_container) {
        // The exception container passes through untouched, and a null result is returned as is,
        // so the caller decides what a null ident means.
        return NativeLayerAccess.activateContext(provider_path, tuplet, native_interface, exception_container);
    }

    @Override
    public final boolean deactivateContext(DataSetIdent identifier, CFExceptionContainer exception_container) {
        return NativeLayerAccess.deactivateContext(identifier, exception_container);
    }

    @Override
    public final void itemReceived(int uid, Item item) {
        NativeLayerAccess.itemReceived(uid, item);
    }

    @Override
    public final void subscriptionStatus(int uid, DataSetIdent identifier, CFSubscriptionState status) {
        NativeLayerAccess.subscriptionStatus(uid, identifier, status);
    }
}
