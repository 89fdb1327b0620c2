package com.intel.context.item.historical;

import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.item.historical.common.Point;
import com.intel.context.item.historical.route.Milestone;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides constants and method to retrieving the route traveled
 */
public final class Route extends Item {

    /**
     * Route's origin
     */
    private Milestone origin = null;

    /**
     * Route's destination
     */
    private Milestone destination = null;

    /**
     * Route's algorithm
     */
    private RouteAlgorithm routeAlgorithm = null;

    /**
     * Route's roads to avoid
     */
    private List<RoadType> avoid = new ArrayList<RoadType>();

    /**
     * Route's preferred roads
     */
    private List<RoadType> preferred = new ArrayList<RoadType>();

    /**
     * Zoom of map
     */
    private int zoom;

    /**
     * Measurement system to work with route
     */
    private MeasureSystem measurement = null;

    /**
     * Citation-free text string to dislay the route
     */
    private String alt = null;

    /**
     * Return traffic-aware route
     */
    private Boolean trafficAware = null;

    /**
     * Route's via points
     */
    private List<Point> viaPoints = new ArrayList<Point>();

    /**
     * Enumeration of road type
     */
    public enum RoadType {
        /**
         * Ferry road type
         */
        FERRY("FERRY"),
        /**
         * Highway road type
         */
        HIGHWAY("HIGHWAY"),
        /**
         * Tollway road type
         */
        TOLLWAY("TOLLWAY"),
        /**
         * Unpaved road type
         */
        UNPAVED("UNPAVED");

        private String label;

        /**
         * The label equals the constant's name, so toString gives the same text as name().
         * Changing a label changes toString, while valueOf still expects the constant name.
         */
        private RoadType(String value) {
            this.label = value;
        }

        /**
         * Gets the label of the road type
         */
        @Override
        public final String toString() {
            return this.label;
        }
    }

    /**
     * Enumeration of route algorithm
     */
    public enum RouteAlgorithm {
        /**
         * Fastest value
         */
        FASTEST("FASTEST"),
        /**
         * Shortest value
         */
        SHORTEST("SHORTEST"),
        /**
         * Pedestrian value
         */
        PEDESTRIAN("PEDESTRIAN");

        private String label;

        /**
         * The label matches the constant name, as in RoadType.
         */
        private RouteAlgorithm(String value) {
            this.label = value;
        }

        /**
         * Gets the label of the algorithm
         */
        @Override
        public final String toString() {
            return this.label;
        }

    }

    /**
     * Enumeration of measurement system for route algorithm
     */
    public enum MeasureSystem {
        /**
         * Metric value
         */
        METRIC("METRIC"),
        /**
         * Imperial value
         */
        IMPERIAL("IMPERIAL"),
        /**
         * Imperial feet value
         */
        IMPERIAL_FEET("IMPERIAL_FEET");

        private String label;

        /**
         * The label matches the constant name, as in RoadType.
         */
        private MeasureSystem(String value) {
            this.label = value;
        }

        /**
         * Gets the label of the measurement system
         */
        @Override
        public final String toString() {
            return this.label;
        }
    }

    /**
     * Routes identifier
     */
    @Override
    public final String getContextType() {
        // The type comes from ContextType.ROUTE, not from instance state, so every Route reports
        // the same identifier.
        return ContextType.ROUTE.getIdentifier();
    }

    /**
     * Gets the origin of route
     * 
     * @return Origin
     */
    public final Milestone getOrigin() {
        return origin;
    }

    /**
     * Sets the origin point
     * 
     * @param origin to set
     */
    public final void setOrigin(Milestone origin) {
        this.origin = origin;
    }

    /**
     * Gets the destination of route
     * 
     * @return Destination point
     */
    public final Milestone getDestination() {
        return destination;
    }

    /**
     * Sets the destination point
     * 
     * @param destination to set
     */
    public final void setDestination(Milestone destination) {
        this.destination = destination;
    }

    /**
     * Gets route's algorithm
     * 
     * @return Algorithm
     */
    public final RouteAlgorithm getRouteAlgorithm() {
        return routeAlgorithm;
    }

    /**
     * Sets algorithm to route
     * 
     * @param algorithm to set
     */
    public final void setRouteAlgorithm(RouteAlgorithm algorithm) {
        this.routeAlgorithm = algorithm;
    }

    /**
     * Gets avoid instance
     * 
     * @return avoid list
     */
    public final List<RoadType> getAvoid() {
        // Starts as an empty list rather than null. The stored list itself is returned, so callers
        // can add to it in place. Only setAvoid(null) makes it null.
        return avoid;
    }

    /**
     * Sets roads to avoid
     * 
     * @param avoid
     *            list to set
     */
    public final void setAvoid(List<RoadType> avoid) {
        this.avoid = avoid;
    }

    /**
     * Gets a list of roads preferred
     * 
     * @return list of roads
     */
    public final List<RoadType> getPreferred() {
        // Empty by default, never null unless setPreferred(null) is called. The stored list is
        // returned, not a copy.
        return preferred;
    }

    /**
     * Sets a list of preferred roads
     * 
     * @param preferred
     *            Roads
     */
    public final void setPreferred(List<RoadType> preferred) {
        this.preferred = preferred;
    }

    /**
     * Gets current zoom
     * 
     * @return zoom of map
     */
    public final int getZoom() {
        // Zero when never set; no range is enforced.
        return zoom;
    }

    /**
     * Sets current zoom
     * 
     * @param zoom
     *            for current route
     */
    public final void setZoom(int zoom) {
        this.zoom = zoom;
    }

    /**
     * Recovers instance to get measurement representation
     * 
     * @return measurement
     */
    public final MeasureSystem getMeasurement() {
        // Null until a measurement system is set.
        return measurement;
    }

    /**
     * Sets measurement system
     * 
     * @param measurement
     *            to set
     */
    public final void setMeasurement(MeasureSystem measurement) {
        this.measurement = measurement;
    }

    /**
     * Gets route's alt text
     * 
     * @return information
     */
    public final String getAlt() {
        return alt;
    }

    /**
     * Sets alt text of route
     * 
     * @param alt
     *            text
     */
    public final void setAlt(String alt) {
        this.alt = alt;
    }

    /**
     * Recovers state of trafficAware
     * 
     * @return state
     */
    public final Boolean isTrafficAware() {
        // Boxed Boolean, so null means the flag was never set, which is distinct from false.
        // Unboxing a null result into a boolean throws NullPointerException.
        return trafficAware;
    }

    /**
     * Sets state
     * 
     * @param trafficAware
     *            state to set
     */
    public final void isTrafficAware(Boolean trafficAware) {
        // This setter shares the getter's name and differs only by its parameter.
        this.trafficAware = trafficAware;
    }

    /**
     * @return the viaPoints
     */
    public final List<Point> getViaPoints() {
        // Empty by default; the same list object is returned, so the caller sees and can change
        // the stored via points.
        return this.viaPoints;
    }

    /**
     * @param viapoints
     *            to set
     */
    public final void setViaPoints(List<Point> viapoints) {
        this.viaPoints = viapoints;
    }

}
