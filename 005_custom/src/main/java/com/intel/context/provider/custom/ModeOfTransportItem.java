package com.intel.context.provider.custom;

import com.intel.context.item.Item;

import java.util.HashSet;

/**
 * The ModeOfTransportItem contains the current transport mode
 *  and a collection of possible routes.
 */
public final class ModeOfTransportItem extends Item
{
	
	/**
	 * Null until set; the estimator sets it before each publish.
	 */
	private TransportType currentTransportMode = null;
	/**
	 * Starts empty rather than null; setPossibleRoutes can replace it with null.
	 */
	private HashSet<String> possibleRoutes = new HashSet<String>();
	private TransitRouteDetails closestTransitRoute = null;

    /**
     * Fixed URN that identifies this item type to the context framework.
     */
    @Override
    public final String getContextType()
    {
        return "urn:intel:context:type:custom:modeoftransport";
    }
  
    /**
     * Get Current Transport Mode.
     *
     * @return Current Transport Mode
     */
    public final TransportType getCurrentTransportMode()
    {
        return currentTransportMode;
    }
    
    /**
     * Set currentTransportMode.
     *
     * @param mode Transport Mode to set
     */
    public final void setCurrentTransportMode(final TransportType mode)
    {
        this.currentTransportMode = mode;
    }
    
    /**
     * Get collection of possible routes.
     * 
     * @return Possible routes
     */
    public final HashSet<String> getPossibleRoutes()
    {
    	return possibleRoutes;
    }
    
    /**
     * Set collection of possible routes.
     * 
     * @param routeNames Possible routes to set
     */
    public final void setPossibleRoutes(final HashSet<String> routeNames)
    {
    	// Stores the caller's set itself, not a copy, so later changes to that set show through
    	// this item.
    	this.possibleRoutes = routeNames;
    }
    
    /**
     * Get TransitRouteDetails for the closest match transit route.
     *  
     * @return The closest transit route
     */
    public final TransitRouteDetails getClosetTransitRoute()
    {
    	return closestTransitRoute;
    }
    
    public final void setClosestTransitRoute(
    		final TransitRouteDetails candidateRoute)
    {
    	this.closestTransitRoute = candidateRoute;
    }
}
