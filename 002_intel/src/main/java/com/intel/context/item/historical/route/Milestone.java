package com.intel.context.item.historical.route;

import com.intel.context.item.historical.common.Point;

/**
 * A point of a route with the time it is reached.
 */
public final class Milestone {

    private String mDatetime;
    private Point mLocation;

    /**
     * @param datetime the time the point is reached
     * @param location the point
     */
    public Milestone(String datetime, Point location) {
        mDatetime = datetime;
        mLocation = location;
    }

    public final String getDatetime() {
        return mDatetime;
    }

    public final Point getLocation() {
        return mLocation;
    }
}
