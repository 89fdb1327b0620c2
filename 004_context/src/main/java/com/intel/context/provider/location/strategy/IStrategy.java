package com.intel.context.provider.location.strategy;

import com.intel.context.provider.location.common.CustomizationOptions;
import com.intel.context.provider.location.exception.StrategyException;
import com.intel.context.provider.location.filter.IFilterChain;

/**
 * An interface to implement to be able to switch from one strategy to another
 * {@link StrategyManager}
 * 
 * 
 */
public interface IStrategy {

	/**
	 * Starts a strategy.
	 * 
	 * @param cust
	 *            A {@link CustomizationOptions} object describing the
	 *            customization parameters to apply to the strategy
	 * @param locationUpdateObserver
	 *            The {@link IStrategyObserver} instance associated to the
	 *            {@link IStrategy} that notifies every time the {@link Location}
	 *            changes
	 * @param filterChain
	 * @throws StrategyException
	 */
	public void start(CustomizationOptions cust, IStrategyObserver locationUpdateObserver, IFilterChain filterChain) throws StrategyException;

	/**
	 * Stops a strategy.
	 * 
	 * @param locationUpdateObserver
	 *            The {@link IStrategyObserver} instance associated to the
	 *            {@link IStrategy} that notifies every time the {@link Location}
	 *            changes
	 * @throws StrategyException 
	 */
	public void stop(IStrategyObserver locationUpdateObserver) throws StrategyException;

	/**
	 * Retrieve the strategy name
	 * 
	 * @return The {@link IStrategyManager.Strategy} associated to this IStrategy.
	 */
	public IStrategyManager.Strategy getName();

}
