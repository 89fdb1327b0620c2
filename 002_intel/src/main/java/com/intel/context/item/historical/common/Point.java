package com.intel.context.item.historical.common;

/**
 * A geographic point in degrees.
 */
public final class Point {

    private double mLat;
    private double mLon;

    /**
     * @param lat latitude
     * @param lon longitude
     */
    public Point(double lat, double lon) {
        mLat = lat;
        mLon = lon;
    }

    public final double getLat() {
        return mLat;
    }

    public final double getLon() {
        return mLon;
    }
}
