package com.intel.context.behavior;

/**
 * A possible next destination: a place type with its weight, distance factor and centroid.
 */
public class NextDestination {
    private String poiType;
    private double weight;
    private double distanceFactor;
    private double lat;
    private double lon;

    public String getPoiType() {
        return poiType;
    }

    public void setPoiType(String poiType) {
        this.poiType = poiType;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getDistanceFactor() {
        return distanceFactor;
    }

    public void setDistanceFactor(double distanceFactor) {
        this.distanceFactor = distanceFactor;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
