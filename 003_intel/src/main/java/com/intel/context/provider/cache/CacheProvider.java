/*
 * Wraps a CacheStore as a state provider: start hands the publisher and context to a new store,
 * and stop shuts that store down and drops it, so calls must go start, then stop.
 */
package com.intel.context.provider.cache;

import android.content.Context;
import android.os.Bundle;

import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.device.cache.item.store.CacheStore;
import com.intel.context.exception.ContextProviderException;

/**
 * Provides a cache facility for context items.
 */
public final class CacheProvider implements IStateProvider {

    /**
     * The publisher for sending item updates.
     */
    private IProviderPublisher publisher = null;

    /**
     * Context cache for all item.
     */
    private CacheStore cache;

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(Context context, IProviderPublisher publisher,
        Bundle settings) throws ContextProviderException {

        this.publisher = publisher;

        try {
            cache = new CacheStore(this.publisher, context);
        } catch (Exception e) {
            // Any exception from building the store, of whatever type, becomes this one checked
            // exception with a fixed message.
            throw new ContextProviderException("Error enabling provider.");
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop() {

        cache.stop();
        // Cleared after stopping, so each further stop needs a successful start first.
        cache = null;
    }
}
