package com.intel.context.provider;

import android.content.Context;
import android.os.Bundle;

import com.intel.context.exception.ContextProviderException;

/**
 * Each provider must implement this interface to allow the Context Service to
 * start and stop it. The start() method is responsible for starting the
 * provider. When the provider is running it publishes its data through
 * IProviderPublisher#updateState(Item). When stop() is called, the provider has
 * to stop itself and return.
 */
public interface ContextProvider {

    /**
     * Starts this provider so it can start updating the state through
     * IProviderPublisher#updateState(Item) when needed.
     * @param context Android application context
     * @param publisher IProviderPublisher that will receive the updates
     * @param bundle configuration data, interpreted by each provider
     * @throws ContextProviderException when the provider can't be started for some reason.
     */
    void start(Context context, IProviderPublisher publisher, Bundle bundle)
            throws ContextProviderException;

    /**
     * Stops this provider.
     */
    void stop();
}
