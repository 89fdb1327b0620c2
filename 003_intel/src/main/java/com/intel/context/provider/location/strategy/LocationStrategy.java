package com.intel.context.provider.location.strategy;

import com.intel.context.provider.location.exception.ProviderException;
import com.intel.context.provider.location.filter.FilterChain;
import com.intel.context.provider.location.request.LocationOptions;
import com.intel.context.provider.location.strategy.StrategyManager.Strategy;

/**
 * This interface is intended for managing the Android location manager.
 */
public interface LocationStrategy {
    /**
     * Starts a proper location strategy for receiving location updates
     * notifications.
     * 
     * @param options
     *            the set of options related to the location updates
     * @param observer
     *            the observer
     * @param filterChain
     *            the set of filters to be applied to the notifications
     * @throws ProviderException
     *             in case of any exception
     */
    void start(final LocationOptions options, final StrategyObserver observer, final FilterChain filterChain)
            throws ProviderException;

    /**
     * Stops receiving location updates notifications.
     * 
     * @throws ProviderException
     *             in case of any exception
     */
    void stop() throws ProviderException;

    /**
     * Returns the type of strategy.
     * 
     * @return the strategy type
     */
    Strategy getType();
}
