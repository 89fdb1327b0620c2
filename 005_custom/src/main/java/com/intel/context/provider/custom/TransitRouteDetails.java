/*
 * Holds one candidate transit route and tracks how closely the travelled track follows it. Gson
 * fills the direction, route name, agency and closest stop id, and the stop list, shape and
 * scheduled speed are set afterwards. For each new track point, the estimator first calls
 * estimateTimingForPoint, which moves mPrevPassedStop along the stop list, and then calls
 * computeFrechetDistance, which stores a distance against the shape. determineClosestRoute
 * compares those stored distances. A shape set directly marks the route as a transit shape, while
 * a shape built from stop coordinates does not, and that flag decides whether the distance is
 * divided by the route length.
 */
package com.intel.context.provider.custom;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Transit route details container.
 *
 */
public class TransitRouteDetails
{
    private static final String LOG_TAG =
            TransitRouteDetails.class.getName();

    @SerializedName("direction")
    private String mDirection;
    @SerializedName("routeName")
    private String mRouteName;
    @SerializedName("agencyId")
    private String mAgencyId;
    /**
     * Filled from the serialized name stopId, then read through getStopId and written through
     * setStopId.
     */
    @SerializedName("stopId")
    private String mClosestStop = null;

    /**
     * The stop the vehicle is estimated to have passed last. It stays null until
     * estimateTimingForPoint first places a point between two stops. Once it is set, the estimator
     * prefers its segment speed over mScheduledAvgSpeed.
     */
    private StopDetails mPrevPassedStop = null;
    private List<StopDetails> mRouteStopInfo = null;
    private RouteShape mRouteShape = null;
    /**
     * True only after setRouteShape. setRouteShapeFromStopInfo sets it to false, which makes
     * computeFrechetDistance normalize by length. It also makes the estimator use 2.0 instead of
     * 0.5 as its match limit, judged from the first route in its list.
     */
    private boolean mTransitRouteAvailable = false;

    private double mScheduledAvgSpeed = 0.0;
    private FrechetDistance mRouteSimilarity = new FrechetDistance();
    private double mFrechetDistance;

    TransitRouteDetails(final String direction, final String routeName,
                        final String agencyId)
    {
        this.mDirection = direction;
        this.mRouteName = routeName;
        this.mAgencyId = agencyId;
    }

    /**
     * Resets the internal properties and state of the class.
     */
    void intialize()
    {
        // Clears every field except direction, route name and agency. The similarity helper is
        // replaced with a new instance.
        this.mClosestStop = null;
        this.mPrevPassedStop = null;
        this.mRouteStopInfo = null;
        this.mRouteShape = null;
        this.mTransitRouteAvailable = false;
        this.mScheduledAvgSpeed = 0.0;
        this.mRouteSimilarity = new FrechetDistance();
        this.mFrechetDistance = 0.0;
    }

    public String getDirection()
    {
        return mDirection;
    }

    public String getRouteName()
    {
        return mRouteName;
    }

    public String getAgencyId()
    {
        return mAgencyId;
    }

    public String getStopId()
    {
        return mClosestStop;
    }

    double getFrechetDistance()
    {
        return mFrechetDistance;
    }

    boolean isTransitRouteAvailable()
    {
        return mTransitRouteAvailable;
    }

    StopDetails getPrevPassedStop()
    {
        return mPrevPassedStop;
    }

    void setStopId(final String id)
    {
        mClosestStop = id;
    }

    void setRouteStopInfo(final List<StopDetails> routeStopInfo)
    {
        this.mRouteStopInfo = routeStopInfo;
    }

    public List<StopDetails> getRouteStopInfo()
    {
        return mRouteStopInfo;
    }

    void setRouteShape(final RouteShape routeShape)
    {
        this.mRouteShape = routeShape;
        mTransitRouteAvailable = true;
    }

    void setRouteShapeFromStopInfo()
    {
        if (this.mRouteStopInfo != null)
        {
            // This local variable names the same list as the field it shadows.
            List<StopDetails> mRouteStopInfo = this.mRouteStopInfo;
            List<RouteShape.RoutePoint> points =
                    new ArrayList<RouteShape.RoutePoint>();

            for (final StopDetails stop: mRouteStopInfo)
            {
                points.add(
                        new RouteShape.RoutePoint(
                                stop.getLatitude(),
                                stop.getLongitude()));
            }

            // Stops become shape points in list order, so three stops give a three-point shape.
            mRouteShape = new RouteShape(points);
            mTransitRouteAvailable = false;
        }
    }

    RouteShape getRouteShape()
    {
        return mRouteShape;
    }

    void setScheduledAvgSpeed(final double scheduledAvgSpeed)
    {
        this.mScheduledAvgSpeed = scheduledAvgSpeed;
    }

    public double getScheduledAvgSpeed()
    {
        return mScheduledAvgSpeed;
    }

    void computeFrechetDistance(final Location navPoint,
                                final LocationTrail currentRoute)
    {
        // Needs mRouteShape to have been set by one of the two shape setters first.
        mFrechetDistance = mRouteSimilarity.frechetDistance(
                navPoint, currentRoute, mRouteShape);

        // Normalize based on route length when the shape was built from stops
        if (!isTransitRouteAvailable())
        {
            // Dividing by the shape length makes distances from routes of different lengths
            // comparable. For example, a raw distance of 3.0 over a length of 6.0 gives 0.5.
            mFrechetDistance /= mRouteShape.getLength();
        }
    }

    void estimateTimingForPoint(final Location navPoint)
    {
        if (mPrevPassedStop == null)
        {
            setPrevPassedStopIndex(navPoint);
        }
        else
        {
            final int prevPassedStopIndex =
                    mRouteStopInfo.indexOf(mPrevPassedStop);

            // Stop i needs a stop at i+2 to compare against. With 5 stops and i=2, moveToNextStop
            // runs because 4<5. At i=3 only the final stop remains, so moveToEndOfRoute runs. At
            // i=4 nothing changes.
            if (prevPassedStopIndex + 2 < mRouteStopInfo.size())
            {
                moveToNextStop(navPoint, prevPassedStopIndex);
            }
            else if (prevPassedStopIndex + 1 < mRouteStopInfo.size())
            {
                moveToEndOfRoute(navPoint, prevPassedStopIndex);
            }
        }
    }

    private void moveToEndOfRoute(final Location navPoint,
                                  final int localPrevPassedStopIndex)
    {
        final double distA_Pt = LocationTrail.distanceKmFromCoords(
                navPoint.getLatitude(),
                navPoint.getLongitude(),
                mPrevPassedStop.getLatitude(),
                mPrevPassedStop.getLongitude());
        final StopDetails ptB =
                mRouteStopInfo.get(localPrevPassedStopIndex + 1);
        final double distB_Pt = LocationTrail.distanceKmFromCoords(
                navPoint.getLatitude(),
                navPoint.getLongitude(),
                ptB.getLatitude(),
                ptB.getLongitude());
        final double distA_B = LocationTrail.distanceKmFromCoords(
                ptB.getLatitude(),
                ptB.getLongitude(),
                mPrevPassedStop.getLatitude(),
                mPrevPassedStop.getLongitude());

        // Advances to the final stop once the point lies outside the span between the two stops,
        // that is, once the point's distance to either stop exceeds the distance between the
        // stops.
        if (!((distA_B >= distA_Pt) && ((distA_B >= distB_Pt))))
        {
            mPrevPassedStop =
                    mRouteStopInfo.get(
                            localPrevPassedStopIndex + 1);
        }
    }

    private void moveToNextStop(final Location navPoint,
                                final int prevPassedStopIndex)
    {
        final double distA_Pt = LocationTrail.distanceKmFromCoords(
                navPoint.getLatitude(),
                navPoint.getLongitude(),
                mPrevPassedStop.getLatitude(),
                mPrevPassedStop.getLongitude());
        final StopDetails ptB = mRouteStopInfo.get(prevPassedStopIndex + 2);
        final double distB_Pt = LocationTrail.distanceKmFromCoords(
                navPoint.getLatitude(),
                navPoint.getLongitude(),
                ptB.getLatitude(),
                ptB.getLongitude());

        // When the point is closer to stop i+2 than to the last passed stop, the stop between them
        // counts as passed. For example, 0.4 km to stop i+2 and 0.6 km to stop i moves
        // mPrevPassedStop to stop i+1.
        if (distB_Pt < distA_Pt)
        {
            mPrevPassedStop =
                    mRouteStopInfo.get(
                            prevPassedStopIndex + 1);
        }
    }

    // Estimate the previously passed stop.
    private void setPrevPassedStopIndex(final Location navPoint)
    {
        // Picks the first pair of consecutive stops whose separation is at least the point's
        // distance to each of them. If no pair qualifies, or there are fewer than two stops,
        // mPrevPassedStop stays null and the search repeats on the next point.
        for (int i = 0; i < mRouteStopInfo.size() - 1; i++)
        {
            final StopDetails currentStop = mRouteStopInfo.get(i);
            final StopDetails nextStop = mRouteStopInfo.get(i + 1);

            final double distA_Pt = LocationTrail.distanceKmFromCoords(
                    navPoint.getLatitude(),
                    navPoint.getLongitude(),
                    currentStop.getLatitude(),
                    currentStop.getLongitude());
            final double distB_Pt = LocationTrail.distanceKmFromCoords(
                    navPoint.getLatitude(),
                    navPoint.getLongitude(),
                    nextStop.getLatitude(),
                    nextStop.getLongitude());
            final double distA_B = LocationTrail.distanceKmFromCoords(
                    nextStop.getLatitude(),
                    nextStop.getLongitude(),
                    currentStop.getLatitude(),
                    currentStop.getLongitude());

            // Most likely the bus has passed this stop.
            if ((distA_B >= distA_Pt) && ((distA_B >= distB_Pt)))
            {
                mPrevPassedStop = currentStop;
                break;
            }
        }
    }

    static TransitRouteDetails determineClosestRoute(
            final TransitRouteDetails candidateRoute,
            final TransitRouteDetails currentClosestRoute)
    {
        // The current route is kept when distances are equal, so among ties the route chosen
        // earlier wins. A null candidate never replaces it.
        TransitRouteDetails closestRoute = currentClosestRoute;

        if (candidateRoute != null)
        {
            if ((currentClosestRoute == null) ||
                    (candidateRoute.mFrechetDistance <
                            currentClosestRoute.mFrechetDistance))
            {
                closestRoute = candidateRoute;
            }
        }

        return closestRoute;
    }
}
