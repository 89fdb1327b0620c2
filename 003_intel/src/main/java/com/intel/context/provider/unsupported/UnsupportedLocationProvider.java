/*
 * Occupies the location provider slot where location is unsupported. start always throws
 * ContextProviderException, while stop and the classifier callback onActivity do nothing.
 */
package com.intel.context.provider.unsupported;

import android.content.Context;
import android.os.Bundle;

import com.intel.context.item.LocationCurrent;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.location.classifier.ClassifierListener;
import com.intel.context.exception.ContextProviderException;

/**
 * Provider that is not supported: starting it always fails.
 */
public final class UnsupportedLocationProvider implements IStateProvider, ClassifierListener {
    @Override
    public void start(Context context, IProviderPublisher publisher, Bundle options) throws ContextProviderException {
        // start throws before doing anything else, so no publisher is kept and nothing is ever
        // published.
        throw new ContextProviderException("Error enabling provider, Provider not supported");
    }

    @Override
    public void stop() {
        // Empty method
    }

    @Override
    public void onActivity(LocationCurrent pItem) {
        // Empty method
    }
}
