package com.intel.context.provider.worker;

import android.content.Context;
import android.os.Bundle;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.device.worker.provider.core.ProviderWorker;

/**
 * State provider that delegates its work to a {@link ProviderWorker}.
 */
public final class WorkerProvider implements IStateProvider {

    /**
     * The Provider worker that will publish the provider information.
     */
    private ProviderWorker worker;

    /**
     * The publisher that will publish updates for this provider.
     */
    private IProviderPublisher publisher = null;

    /**
     * {@inheritDoc}.
     */
    @Override
    public void start(final Context context, final IProviderPublisher stateChangedCallback, final Bundle settings)
    		throws ContextProviderException {

        publisher = stateChangedCallback;

        // Create the worker that publishes the provider information.
        try {
            // Any exception from building the worker reaches the caller as a
            // ContextProviderException, and the publisher stays assigned even when this fails.
            worker = new ProviderWorker(publisher, context);
        } catch (Exception e) {
            throw new ContextProviderException("Error enabling provider.");
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void stop() {
        // Only valid after a successful start; worker is null before start and after a previous
        // stop.
        worker.stop();
        worker = null;
    }
  
}
