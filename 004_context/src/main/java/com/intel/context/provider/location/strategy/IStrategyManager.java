package com.intel.context.provider.location.strategy;

import com.intel.context.provider.location.common.CustomizationOptions;
import com.intel.context.provider.location.exception.StrategyException;
import com.intel.context.provider.location.filter.IFilterChain;

/**
 * Implement this interface to be able to switch from one provider to another.
 * 
 * 
 */
public interface IStrategyManager {

	/**
	 * List of available strategies.
	 * 
	 */
	public enum Strategy {
		/**
		 * Each constant needs a case in StrategyManager.createStrategy, or startStrategy throws
		 * StrategyException saying it is not supported. StrategyManager compares constants with
		 * equals to tell whether the requested strategy is already running.
		 */
		STRATEGY_GPS, 
		STRATEGY_NETWORK, 
		STRATEGY_NETWORK_OVER_GPS,
		STRATEGY_GOOGLE_PLAY_SERVICE,
	};

	/**
	 * Starts a strategy.
	 * 
	 * @param strategy
	 *            The {@link Strategy} to use.
	 * @param options
	 *            The {@link CustomizationOptions} to use with the requested strategy.
	 * @param observer
	 *            The {@link IStrategyObserver} instance associated to the observable
	 * @param filterChain
	 *            The {@link IFilterChain} instance associated to the filter chain
	 * @throws StrategyException
	 */
	public void startStrategy(Strategy strategy, CustomizationOptions options, IStrategyObserver observer, IFilterChain filterChain) throws StrategyException;

	/**
	 * Stops the runnint strategy. No effect if no strategy are already runnint
	 * @throws StrategyException 
	 */
	public void stopStrategy() throws StrategyException;
}
