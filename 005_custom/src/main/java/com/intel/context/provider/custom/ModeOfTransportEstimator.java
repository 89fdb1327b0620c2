package com.intel.context.provider.custom;

import android.content.Context;
import android.location.Location;

import com.intel.context.error.ContextError;
import com.intel.context.item.LocationCurrent;
import com.intel.context.item.activityrecognition.ActivityName;
import com.intel.context.item.activityrecognition.PhysicalActivity;
import com.intel.context.provider.IProviderPublisher;
import com.intel.internal.communication.RestServiceFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 
 * Helper class to aid in tracking the mode of transport.
 * 
 * Algorithm steps:
 * 1. Accept location and activity recognition updates from 
 * {@link ModeOfTransportProvider}
 * 2. Check to see if user has started a trip based on values from activity
 * recognition and on the current speed.
 * 3. On trip start, fetch routes around the current location.
 * 4. For each location update during the trip, compute the Frechet distance
 * of the travelled track from all route shapes.
 * 5. Based on the distance and speed, determine which route the user is on
 * currently.
 * 6. Publish the ModeOfTransport data.
 *
 */
class ModeOfTransportEstimator {
	
	private static final String LOG_TAG = 
			ModeOfTransportEstimator.class.getName();
	
	// class to track possible trip start and end conditions
	enum TripState
    {
        /** Trip has begun. */
        BEGIN,
        
        /** Trip in progress. */
        IN_PROGRESS,
        
        /** Trip has ended. */
		END,
		
		/** Current trip state is unknown. */
		UNKNOWN
    }
	
	private Context context;
	
	/** The routes provided by route fetcher.*/
	private List<TransitRouteDetails> routes = null;
	
	/** Flag to indicate if routes have been received.*/
	private boolean routesReceived = false;
	
	/** Helper for fetching routes from a user current location. */
	private RouteProvider routeFetcher;
	
	/** State var for describing whether user
	 *  has begun a trip, is in progress or has ended a trip. 
	 */
	private TripState state = TripState.UNKNOWN;
	
	/** To publish data to the context hub. */
	private IProviderPublisher publisher;
	
	/** Used to track speed at the current location.*/
	private Location lastLocation = null;
	
	/** Helper for tracking location and speed information.*/
	private LocationTrail motionTracker = new LocationTrail();
	
	/** Current transport mode. */
	private TransportType transportType = TransportType.UNKNOWN;
	
	/** Save a list of possible routes. */
	private HashSet<String> possibleRoutes = new HashSet<String>();
	
	/** Save the closest match route. */
	private TransitRouteDetails closestRoute = null;
	
	/** The set of recent location points to match. */
	private List<LocationCurrent> recentLocations =
			new CopyOnWriteArrayList<LocationCurrent>();
	
	/**
	 * Activity reading counters; a count above 5, that is six readings, is what starts or ends a
	 * trip.
	 */
	private int inCarCount = 0;
	
	private int notInCarCount = 0;
	
	private double speedKmh; // kilometers per hour
	
	/** To determine if the speed was accurate. */
	private Location previousLocation = null;
	
	/**
	 * A provider is created up front so the first BEGIN can query isLoading without a null check.
	 */
	public ModeOfTransportEstimator(final Context context, 
			final IProviderPublisher publisher) {
		// save reference to datastore to publish updates.

		this.context = context;
		this.publisher = publisher;

		// fetch routes close to the start of the trip.
		this.routeFetcher = new RouteProvider(new RestServiceFactory(), 
                                              this.context);
	}
	
	public final void onActivityUpdate(final LocationCurrent location, 
			final PhysicalActivity activity) {

		if (location == null || activity == null) {
            return;
        }
		
		final Location currentLocation = location.getLocation();
		
		final boolean canTrip = location != null && activity != null;
		if (canTrip) {

			// In a trip, one non-car reading does not clear the car count; six do, so short
			// misreads keep the trip. Outside a trip the reverse holds.
			if (state == TripState.BEGIN || state == TripState.IN_PROGRESS) {
				// check both areas of trip, since network location has slow
																		// transition
				if (activity.getActivity() == ActivityName.INCAR) {
					inCarCount++;
					notInCarCount = 0;
				} else {
					notInCarCount++;
					if (notInCarCount > 5) {
						inCarCount = 0;
					}
				}
			} else {
				// if state is end and below threshold count, then reset
				if (activity.getActivity() == ActivityName.INCAR) {
					inCarCount++;
					if (inCarCount > 5) {
						notInCarCount = 0;
					}
				} else {
					notInCarCount++;
					inCarCount = 0;
				}
			}
			
			final String currentActivity = location.getActivity();
			
			final Location fLocation = location.getLocation();

			
			// calc speed
			if (LocationCurrentActivityType.MOVING.toString().
					equals(currentActivity)
                    && !fLocation.equals(previousLocation)) 
            {
                if (fLocation.hasSpeed()) 
                {
                    // Example: 5 m/s gives 18 km/h, above the 15 km/h trip threshold.
                    speedKmh = (double) fLocation.getSpeed() * 3.6; // m/s -> km/h
                } 
                else 
                {
                	if (previousLocation != null)
                	{
                		speedKmh = LocationTrail.speedKmh(
                				previousLocation, fLocation);
                	}
                	else
                	{
                		speedKmh = 0.0;
                	}
                }
            }
			
			// speed > 15 kmh then user possibly in a car/bus
			if ((speedKmh > 15.0 && LocationCurrentActivityType.MOVING.
					toString().equals(currentActivity)) 
					|| inCarCount > 5) 
				{
				if (state == TripState.BEGIN) {
					state = TripState.IN_PROGRESS;
				}
				// transition user out of Trip onto trip
				else if (state == TripState.END
						|| state == TripState.UNKNOWN) {
					state = TripState.BEGIN;
				}
			}
			// check both areas of trip, since network location has slow
																// transition out
			else if (inCarCount > 5 || LocationCurrentActivityType.IN.
					toString().equals(currentActivity)
					|| notInCarCount > 5) {
				
				// transition user currently in Trip to out of Trip
				if (state == TripState.IN_PROGRESS || state == TripState.BEGIN)
                {
					
					state = TripState.END;
					
				}
			} else {
				// Any other update, even mid-trip, drops to UNKNOWN, so the next qualifying update
				// starts a new trip and a new route fetch.
				state = TripState.UNKNOWN;
			}
			
			this.previousLocation = fLocation;
		}
		
		switch (state) {
        case BEGIN:
            routesReceived = false;
            recentLocations.clear();
            lastLocation = currentLocation;
            motionTracker = new LocationTrail();

            final Location loc = currentLocation;
            final Map<String, String> parameters =
                    new HashMap<String, String>();
            parameters.put("lat", String.valueOf(loc.getLatitude()));
            parameters.put("lon", String.valueOf(loc.getLongitude()));
            parameters.put("radius", String.valueOf(1.0));

            // cancel existing route fetcher if active.
            if (routeFetcher.isLoading()) 
            {
                routeFetcher.cancel();
            }
            
            // start new route fetches requests.
            routeFetcher = new RouteProvider(new RestServiceFactory(), 
                                             context);
            routeFetcher.load(this, parameters);
            break;
        case IN_PROGRESS:
            // Check if new location is sufficiently far from the last.
            final Location lastAdded = 
                    recentLocations != null && !recentLocations.isEmpty()
                    ? recentLocations.get(
                    recentLocations.size() - 1).getLocation()
                    : lastLocation;
            // Falls back to the trip start fix when the buffer is empty, such as after matchRoutes
            // drained it; moves of 1 metre or less are dropped.
            if (LocationTrail.distanceMeters(currentLocation, lastAdded)
                    > 1.0F) 
            {
                recentLocations.add(location);
            }

            // If routes have been received, compute the Frechet distance.
            if (routesReceived) 
            {
                matchRoutes();
                
	            // publish data back to data store
	         // now check to see if mode of transport is transit
                // by checking if closest route is not null
                if (closestRoute != null) {
	            	transportType = TransportType.TRANSIT;
	               }
	               else {
	            	  transportType = TransportType.CAR;
	               }
	               
	               
	              // now publish the item for sensing layer
	               ModeOfTransportItem item = new ModeOfTransportItem();
	               item.setCurrentTransportMode(transportType);
	               // matchRoutes assigns a new set instead of mutating this one, so the estimator
	               // does not change a published item's set later.
	               item.setPossibleRoutes(possibleRoutes);
	               item.setClosestTransitRoute(closestRoute);
	               publisher.updateState(item);
	            
            }
            break;
        default:
            break;
        }
	    
	}
	
	/**
	 * Heart of algorithm.
	 * Iterates over the collection of recent samples and computes a match
	 * the user location to a predefined route.  
	 */
	private void matchRoutes()
	{
	    // Returns before draining, so buffered points wait for routes.
	    if ((this.routes == null) || this.routes.isEmpty()) 
	    {
	        return;
	    }
		
		      // for each location update....
		        for (final Iterator<LocationCurrent> iterator = 
		        		recentLocations.iterator(); iterator.hasNext(); /**/) {
		        	
		        	// The CopyOnWriteArrayList iterator walks a snapshot, so removing each
		        	// processed point inside the loop is allowed; points rejected by addPoint are
		        	// removed too.
		        	final LocationCurrent stamped = iterator.next();
		        	
		        	final Location currentLocation = stamped.getLocation();
		        	
		            // Since GPS doesn't give away speed information, we need to
		            // estimate it ourselves.
		            if (currentLocation.getSpeed() == 0) 
		            {
		                // A zero speed is replaced by distance over elapsed time since the
		                // previous point; zero elapsed time yields zero. The stored Location is
		                // modified.
		                final double travelled = LocationTrail.distanceMeters(
		                        lastLocation, currentLocation);
		                final double elapsed = LocationTrail.durationSeconds(
		                        lastLocation, currentLocation);
		                currentLocation.setSpeed(
		                        (float) (elapsed == 0.0 ? 0.0 : travelled / elapsed));
		            }
		            lastLocation = currentLocation;
		            
		            /* 
		             * Add point to existing route.
		             *  If sufficiently far from previous point.
		             */
		            if (motionTracker.addPoint(currentLocation))
		            {
		                motionTracker.updateAverageSpeed();
		                motionTracker.updateRecentSpeed();
		                // Estimate timings for the routes based on the current data point.
		                for (final TransitRouteDetails route : this.routes)
		                {
		                    // Timing runs first so the passed stop is current when
		                    // isSpeedWithinTolerance picks a segment speed below.
		                    route.estimateTimingForPoint(currentLocation);
		                    route.computeFrechetDistance(currentLocation, motionTracker);
		                }

		                final HashSet<String> possibleRouteNames = new HashSet<String>();
		                TransitRouteDetails closestRoute = null;

		                // Largest distance accepted for a match: 0.5 with a
		                // route shape, 2.0 for distances normalized by the
		                // route length.
		                double maxDistance = 2.0;
		                // The threshold comes from the first route only; routes with the other
		                // shape kind are judged against it too.
		                if (this.routes.get(0).isTransitRouteAvailable())
		                {
		                    maxDistance = 0.5;
		                }
		                // Starts at twice the limit, e.g. 1.0 for a 0.5 limit, so the first route
		                // at or under the limit beats 0.91 times it.
		                double closestDistance = maxDistance * 2.0;

		                for (final TransitRouteDetails route : this.routes)
		                {
		                    final double distance = route.getFrechetDistance();
		                    // Below 91% of the best, a route replaces the set; up to 110% it joins
		                    // as a near tie. With best 0.40: 0.30 replaces, 0.38 joins and becomes
		                    // closest, keeping the 0.40 mark, 0.45 is ignored.
		                    final double lowestPossibleDistance =
		                            closestDistance * 0.91;

		                    if (distance < lowestPossibleDistance)
		                    {
		                        if (distance <= maxDistance && isSpeedWithinTolerance(route))
		                        {
		                            // Better than the closes route,
		                            // which is accepted.
		                            closestDistance = distance;
		                            closestRoute = route;
		                            possibleRouteNames.clear();
		                            possibleRouteNames.add(closestRoute.getRouteName());
		                        }
		                        // A clearly better route that fails the limit or speed check is
		                        // dropped here, not reconsidered as a near tie.
		                        continue;
		                    }

		                    if ((distance <= closestDistance * 1.1) &&
		                            (distance <= maxDistance) &&
		                            isSpeedWithinTolerance(route))
		                    {
		                        closestRoute = TransitRouteDetails.
		                                determineClosestRoute(
		                                        route, closestRoute);
		                        possibleRouteNames.add(route.getRouteName());
		                    }
		                }
		                this.possibleRoutes = possibleRouteNames;
		                this.closestRoute = closestRoute;
		    
		            }
		            
		            // Mark track point as done, remove from list.
		            recentLocations.remove(stamped);
		            
		        }
	}
	
	/**
	 * Accepts speeds within 50% of the expected value, inclusive: expected 20 allows 10 to 30. A
	 * known segment speed is compared with the recent speed, otherwise the schedule with the
	 * overall average.
	 */
	private boolean isSpeedWithinTolerance(
	        final TransitRouteDetails route)
	{
	    double expectedSpeed = route.getScheduledAvgSpeed();
	    final StopDetails prevPassedStop = route.getPrevPassedStop();
	    double currentSpeed = motionTracker.getAverageSpeed();

	    if ((prevPassedStop != null) && (prevPassedStop.getSegmentSpeed() != 0.0))
	    {
	        expectedSpeed = prevPassedStop.getSegmentSpeed();
	        currentSpeed = motionTracker.getRecentSpeed();
	    }

	    return ((currentSpeed >= expectedSpeed * 0.5) &&
	            (currentSpeed <= expectedSpeed * 1.5));
	}
	
	/**
	 * Called from the route provider class in response to having fetched routes.
	 * 
	 * @param routes
	 *            A list of routes close to the start of the trip.
	 */
	public final void setRoutes(final List<TransitRouteDetails> routes) {
		// Empty or missing routes reset the state so the next qualifying update begins a new trip
		// and fetch.
		if (routes == null || routes.isEmpty())
        {
            state = TripState.UNKNOWN;
            return;
        }
		
		this.routes = routes;
		routesReceived = true;
		matchRoutes();
	}
	
	public final void onError(final ContextError error)
    {
        publisher.onError(error);
    }

	
}
