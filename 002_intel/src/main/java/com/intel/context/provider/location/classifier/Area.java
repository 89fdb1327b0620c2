/*
 * Models a circular area built from location fixes: the constructor seeds it from one fix, reshape
 * folds later fixes in, and toCurrent turns it into a LocationCurrent event. It keeps two points.
 * center stays at the first fix and is used for distance tests, while location is a weighted
 * average that moves toward newer fixes and is the point that gets reported and stored. Type,
 * timestamps, hit count and row id are set and read by the classifier and the area database.
 */
package com.intel.context.provider.location.classifier;

import android.location.Location;

import com.intel.context.item.LocationCurrent;

/**
 * A class depicting one of area objects.
 * 
 */
public final class Area {
    private Location center;
    private Location location;
    private String type;
    private double radius;

    private long created;
    private long lastUsed;
    private long hits;
    /**
     * -1 marks an area not yet inserted; saveArea inserts on -1 and updates the row otherwise.
     */
    private long rowId = -1;

    public final long getRowId() {
        return rowId;
    }

    public final void setRowId(final long newRowId) {
        rowId = newRowId;
    }

    public final String getType() {
        return type;
    }

    public final void setType(final String newType) {
        type = newType;
    }

    public final Location getLocation() {
        return new Location(this.location);
    }

    public final Location getCenter() {
        return new Location(this.center);
    }

    public final double getRadius() {
        return radius;
    }

    public final void setRadius(final double newRadius) {
        radius = newRadius;
    }

    public final long getCreated() {
        return created;
    }

    public final void  setCreated(final long newCreated) {
        this.created = newCreated;
    }

    public final long  getLastUsed() {
        return lastUsed;
    }

    public final void  setLastUsed(final long newLastUsed) {
        this.lastUsed = newLastUsed;
    }

    public final long  getHits() {
        return hits;
    }

    public final void  setHits(final long newHits) {
        this.hits = newHits;
    }

    public Area(final Location newCenter) {
        this.center = new Location(newCenter);
        this.location = new Location(newCenter);
        this.type = "tentative route";
        // Radius is the larger of 100 and the fix's accuracy: accuracy 30 gives 100, accuracy 250
        // gives 250.
        if (newCenter.getAccuracy() < 100) {
            this.radius = 100.0;
        } else {
        	this.radius = newCenter.getAccuracy();
        }
        this.created = newCenter.getTime();
        this.lastUsed = newCenter.getTime();
        this.hits = 1;
    }

    public final void reshape(final Location newObservation) {
        hits++;
        // Hits count every observation, even ones dropped here for lying outside the radius or
        // being no more accurate than it.
        if (newObservation.distanceTo(this.center) > radius || newObservation.getAccuracy() >= radius) {
            return;
        }

        double newRadius = 1.25 * newObservation.distanceTo(this.center);
        // The new fix's weight falls as its accuracy value grows: accuracy 25 gives 1/(2*5) = 0.1,
        // so location moves a tenth of the way toward the fix; accuracy 0 is treated as 1, giving
        // 0.5.
        double ratio = 1 / (2 * Math.sqrt((newObservation.getAccuracy() == 0)
                ? (1)
                : (newObservation.getAccuracy())));
        double newX = ratio * newObservation.getLatitude() + (1 - ratio) * this.location.getLatitude();
        double newY = ratio * newObservation.getLongitude() + (1 - ratio) * this.location.getLongitude();
        // The radius only shrinks here, never below the fix's accuracy or 50: with radius 100, a
        // fix 30 m out at accuracy 20 gives 37.5, which is raised to 50.
        if (newRadius < this.radius) {
	        if (newRadius < newObservation.getAccuracy()) {
	        	newRadius = newObservation.getAccuracy();
	        }
	        if (newRadius < 50) {
	        	newRadius = 50;
	        }
	        radius = newRadius;
        }
        this.location.setLatitude(newX);
        this.location.setLongitude(newY);
        this.location.setSpeed(newObservation.getSpeed());
        this.location.setTime(newObservation.getTime());

        return;
    }

    public final LocationCurrent toCurrent(final String activity) {
        LocationCurrent result = new LocationCurrent();
        result.setActivity(activity);
        result.setLocation(new Location(location));
        result.setAccuracy(radius);
        result.setTimestamp(lastUsed);
        return result;
    }
}
