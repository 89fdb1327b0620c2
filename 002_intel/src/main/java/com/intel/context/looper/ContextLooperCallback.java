/*
 * Bridges a data looper to a context provider. Each raw string the looper delivers is turned into
 * an Item by the configured factory and pushed to the publisher stored as the looper's tag. Each
 * error string is forwarded as a ContextError carrying this callback's context type.
 */
package com.intel.context.looper;

import android.util.Log;

import com.intel.aware.csp.datalooper.IDataLooper;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.item.IItemFactory;
import com.intel.context.item.Item;
import com.intel.context.provider.IProviderPublisher;

public class ContextLooperCallback implements IDataLooper.Callback {
    private static final String TAG = ContextLooperCallback.class.getName();
    /**
     * Set after construction through setItemFactory; until then onData drops every payload.
     */
    private IItemFactory itemFactory;
    private ContextType contextType;

    public ContextLooperCallback(ContextType contextType) {
        this.contextType = contextType;
    }

    public final void setItemFactory(IItemFactory factory) {
        itemFactory = factory;
    }

    @Override
    public void onStarted(IDataLooper dataLooper) {
    }

    @Override
    public void onStopped(IDataLooper dataLooper) {
    }

    @Override
    public void onData(IDataLooper dataLooper, String data) {
        // The publisher comes from the looper's tag, which must hold an IProviderPublisher for
        // this cast to succeed.
        IProviderPublisher publisher = (IProviderPublisher) dataLooper.getTag();

        try {
            if (itemFactory == null) {
                Log.e(TAG, "Error getting IItemFactory. Please set IItemFactory.");
                // This exception is caught just below and only logged, so the payload never
                // reaches the publisher.
                throw new ContextProviderException("IItemFactory not set.");
            }

            // use factory to create item and publish
            Item item;
            // A null item from the factory means nothing is published for this payload.
            if ((item = itemFactory.create(data)) != null) {
                publisher.updateState(item);
            }
        } catch (ContextProviderException e) {
            Log.e(TAG, "IItemFactory not set: " + e.getMessage());
        }
    }

    @Override
    public void onError(IDataLooper dataLooper, String contextError) {
        IProviderPublisher publisher = (IProviderPublisher) dataLooper.getTag();
        publisher.onError(new ContextError(contextError, ErrorCode.CONTEXT_SENSING_ERROR, contextType));
    }
}
