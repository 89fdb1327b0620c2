package com.intel.context.item.historical;

import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.item.historical.common.Point;
import com.intel.context.item.historical.route.Milestone;

import java.util.ArrayList;
import java.util.List;

/**
 * Historical route item.
 *
 */
public final class Route extends Item {

    /**
     * Route algorithm enumeration
     */
    public enum RouteAlgorithm {
        /**
         * Each stored string equals the constant's name, so toString() and name() return the same
         * text for these enums.
         */
        FASTEST("FASTEST"),
        SHORTEST("SHORTEST"),
        PEDESTRIAN("PEDESTRIAN");


        private String mValue = null;


        private RouteAlgorithm(String value) {
            mValue = value;
        }

        @Override
        public final String toString() {
            return mValue;
        }
    }

    /**
     * Road type enumeration
     */
    public enum RoadType {
        FERRY("FERRY"),
        HIGHWAY("HIGHWAY"),
        TOLLWAY("TOLLWAY"),
        UNPAVED("UNPAVED");


        private String mValue = null;


        private RoadType(String value) {
            mValue = value;
        }

        @Override
        public final String toString() {
            return mValue;
        }
    }

    /**
     * Measure system enumeration
     */
    public enum MeasureSystem {
        METRIC("METRIC"),
        IMPERIAL("IMPERIAL"),
        IMPERIAL_FEET("IMPERIAL_FEET");


        private String mValue = null;


        private MeasureSystem(String value) {
            mValue = value;
        }

        @Override
        public final String toString() {
            return mValue;
        }
    }


    /**
     * No field is required or validated, and the object fields start as null until set.
     */
    private Milestone mOrigin = null;
    private Milestone mDestination = null;
    private RouteAlgorithm mRouteAlgorithm = null;
    /**
     * The lists start empty rather than null, but the setters may replace them with null.
     */
    private List<RoadType> mAvoid = new ArrayList<RoadType>();
    private List<RoadType> mPreferred = new ArrayList<RoadType>();
    /**
     * The zoom defaults to 0 when never set.
     */
    private int mZoom;
    private MeasureSystem mMeasurement = null;
    private String mAlt = null;
    /**
     * The Boolean has three states. Null means the traffic preference was never given, which
     * differs from false.
     */
    private Boolean mTrafficAware = null;
    private List<Point> mViaPoints = new ArrayList<Point>();


    @Override
    public final String getContextType() {
        return ContextType.ROUTE.getIdentifier();
    }


    /**
     * Get the origin's milestone
     *
     * @return the origin's milestone
     */
    public final Milestone getOrigin() {
        return mOrigin;
    }

    /**
     * Set the origin's milestone
     *
     * @param origin origin's milestone
     */
    public final void setOrigin(Milestone origin) {
        mOrigin = origin;
    }


    /**
     * Get the destination's milestone
     *
     * @return destination's milestone
     */
    public final Milestone getDestination() {
        return mDestination;
    }

    /**
     * Set the destination's milestone
     *
     * @param destination destination's milestone
     */
    public final void setDestination(Milestone destination) {
        mDestination = destination;
    }


    /**
     * The algorithm to follow to calculate a route
     *
     * @return route calculation algorithm
     */
    public final RouteAlgorithm getRouteAlgorithm() {
        return mRouteAlgorithm;
    }

    /**
     * The algorithm to follow to calculate a route
     *
     * @param routeAlgorithm the algorithm to follow to calculate a route
     */
    public final void setRouteAlgorithm(RouteAlgorithm routeAlgorithm) {
        mRouteAlgorithm = routeAlgorithm;
    }


    /**
     * Which roads to avoid
     *
     * @return list of roads to avoid
     */
    public final List<RoadType> getAvoid() {
        // The getters return the stored list itself, so changes made through it change this route.
        return mAvoid;
    }

    /**
     * Which roads to avoid
     *
     * @param avoid list of roads to avoid
     */
    public final void setAvoid(List<RoadType> avoid) {
        // The setters keep the caller's list reference without copying it, and null is accepted.
        mAvoid = avoid;
    }


    /**
     * Which roads to prefer
     *
     * @return list of roads to prefer
     */
    public final List<RoadType> getPreferred() {
        return mPreferred;
    }

    /**
     * Which roads to prefer
     *
     * @param preferred list of roads to preferred
     */
    public final void setPreferred(List<RoadType> preferred) {
        mPreferred = preferred;
    }


    /**
     * Zoom of the map
     *
     * @return map zoom value
     */
    public final int getZoom() {
        return mZoom;
    }

    /**
     * Zoom of the map
     *
     * @param zoom map zoom value
     */
    public final void setZoom(int zoom) {
        mZoom = zoom;
    }


    /**
     * Measure system to be used
     *
     * @return the measure system to be used
     */
    public final MeasureSystem getMeasurement() {
        return mMeasurement;
    }

    /**
     * Measure system to be used
     *
     * @param measurement the measure system to be used
     */
    public final void setMeasurement(MeasureSystem measurement) {
        mMeasurement = measurement;
    }


    /**
     * Enables return of alternative routes
     *
     * @return enables return of alternative routes
     */
    public final String getAlt() {
        return mAlt;
    }

    /**
     * Enables return of alternative routes
     *
     * @param alt enables return of alternative routes
     */
    public final void setAlt(String alt) {
        mAlt = alt;
    }


    /**
     * Whether traffic will be used
     *
     * @return traffic will be used
     */
    public final Boolean isTrafficAware() {
        return mTrafficAware;
    }

    /**
     * Whether traffic will be used
     *
     * @param trafficAware traffic will be used
     */
    public final void isTrafficAware(Boolean trafficAware) {
        mTrafficAware = trafficAware;
    }


    /**
     * Milestones that form the route of the "via" type
     *
     * @return the points that form the route
     */
    public final List<Point> getViaPoints() {
        return mViaPoints;
    }

    /**
     * Milestones that form the route of the "via" type
     *
     * @param viaPoints the points that form the route
     */
    public final void setViaPoints(List<Point> viaPoints) {
        mViaPoints = viaPoints;
    }
}
