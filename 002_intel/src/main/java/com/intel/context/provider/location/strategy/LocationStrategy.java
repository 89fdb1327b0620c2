package com.intel.context.provider.location.strategy;

import com.intel.context.provider.location.request.LocationOptions;
import com.intel.context.provider.location.exception.LocationException;
import com.intel.context.provider.location.filter.FilterChain;

/**
* Abstraction for a generic location strategy
*/
public interface LocationStrategy 
{
    /**
     * Gets the current strategy type being executed.
     *
     * @return The running strategy type.
     */
    public StrategyManager.StrategyType getStrategyType();

    /**
     * Configure and start
     *
     * @param options Specific strategy options.
     * @param observer IStrategyObserver object responsible for handling location updates.
     * @param filterChain Filter chain to be used
     * @throws LocationException
     */
    public void start(final LocationOptions options, final IStrategyObserver observer, final FilterChain filterChain) throws LocationException;

    /**
     * Stop current execution
     * @throws LocationException
     */
    public void stop() throws LocationException;
}
