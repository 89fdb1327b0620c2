package com.intel.context.provider.location.strategy;

import android.content.Context;
import android.util.Log;

import com.intel.context.provider.location.request.LocationOptions;
import com.intel.context.provider.location.exception.LocationException;
import com.intel.context.provider.location.filter.FilterChain;

/**
* StrategyManager is responsible for controlling a specific location strategy
*/
public class StrategyManager 
{
	/**
	 * Types of available strategies
	 */
	public static enum StrategyType {STRATEGY_GPS, STRATEGY_NETWORK, STRATEGY_NETWORK_OVER_GPS, STRATEGY_GOOGLE_PLAY_SERVICE};
	
	/** Application context */
	private Context context = null;
	
	/** Owner observer */
	private IStrategyObserver observer = null;
	
	/** Specific location strategy */
	private LocationStrategy strategy = null;
	
    /**
     * Flag to check if a strategy was already started.
     */
    private boolean started = false;
    
	/**
	 * Constructor.
	 */
	public StrategyManager(Context context)
	{
		// This context is handed to every strategy created here.
		this.context = context;
	}
	
	/**
	 * Execute the desired strategy.
	 * 
	 * @param type Type identifier the strategy to be used.
	 * @param options Strategy specific options.
	 * @param observer The owner observer.
     * @param filterChain The filter chain to be used. 
	 * @throws LocationException
	 */
	public void startStrategy(final StrategyType type, final LocationOptions options, 
	                          final IStrategyObserver observer, final FilterChain filterChain) throws LocationException
	{
		if(type == null)
			throw new IllegalArgumentException("Strategy must not be null");
		
        // Observer and options are not checked here. If the requested type is already active, the
        // call returns without applying the new observer, options or filter chain.
        if(filterChain == null)
            throw new IllegalArgumentException("IFilterChain object must not be null");
        
 		// Check if equals to previous.
		if(started && strategy != null && strategy.getStrategyType().equals(type))
		    return;

		// Stop if previously running
		if(started)
		    stopStrategy();
			
		this.observer = observer;
		switch(type)
		{
			case STRATEGY_NETWORK:
				strategy = new NetworkStrategy(context);
				break;
				
			case STRATEGY_GPS:
				strategy = new GpsStrategy(context);
				break;				

			case STRATEGY_NETWORK_OVER_GPS:
			    strategy = new NetworkOverGpsStrategy(context);
			    break;

			case STRATEGY_GOOGLE_PLAY_SERVICE:
			    strategy = new StrategyGooglePlayService(context);
                break;

			// Only reached if StrategyType gains a constant without a case here.
			default:
				throw new LocationException(type+" is not supported");
		}
		
		strategy.start(options, observer, filterChain);
		// Set only after start returns; if start throws, strategy stays assigned while started
		// remains false.
		started = true;
	}
	
	/**
	 * Stops current running strategy, if available
	 */
	public void stopStrategy() throws LocationException
	{
		if(strategy == null)
			return;
		
		// Stop failures are logged and swallowed so the reset below always runs.
		try
		{
			strategy.stop();
		}
		catch(LocationException e)
		{
			Log.e("LocationProvider", "Manager::stopStrategy");
		}
		
		// Reset
		observer = null;
		strategy = null;
        started = false;
	}
}
