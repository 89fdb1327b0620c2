/*
 * Holds one stop of a transit route. Gson fills the departure time, the delta, the stop id and the
 * coordinates from their serialized names. The segment speed has no mapping and is set afterwards
 * through setSegmentSpeed.
 */
package com.intel.context.provider.custom;

import com.google.gson.annotations.SerializedName;

/**
 * Stop details container.
 *
 */
public class StopDetails
{
    private static final String LOG_TAG =
            StopDetails.class.getName();

    @SerializedName("departureTime")
    private String mDepartureTime;
    @SerializedName("departureTimeDelta")
    private String mDepartureTimeDelta;
    @SerializedName("transitStopId")
    private String mTransitStopId;
    @SerializedName("latitude")
    private double mLatitude;
    @SerializedName("longitude")
    private double mLongitude;
    /**
     * Not mapped by an annotation, so it stays 0.0 until setSegmentSpeed is called. The estimator
     * treats 0.0 as having no segment speed and falls back to the route's scheduled average speed.
     */
    private double mSegmentSpeed;


    public String getDepartureTime()
    {
        return mDepartureTime;
    }

    final String getDepartureTimeDelta()
    {
        return mDepartureTimeDelta;
    }

    public String getTransitStopId()
    {
        return mTransitStopId;
    }

    public double getLatitude()
    {
        return mLatitude;
    }

    public double getLongitude()
    {
        return mLongitude;
    }

    final double getSegmentSpeed()
    {
        return mSegmentSpeed;
    }

    final void setSegmentSpeed(final double speed)
    {
        mSegmentSpeed = speed;
    }
}
