/*
 * Models one learned area as a centre, a radius and usage counters. The constructor seeds the area
 * from a single fix, reshape pulls the centre toward later fixes and may shrink the radius, and
 * toCurrent turns the area into a LocationCurrent event. firstLocation never changes after
 * construction and serves as the reference for the distance tests.
 */
package com.intel.context.provider.location2;

import android.location.Location;
import android.util.Log;

import com.intel.context.item.LocationCurrent;

public final class LocationArea {

    public final long getAreaId() {
        return areaId;
    }

    public final void setAreaId( final long id ) {
        areaId = id;
    }

    public final String getType() {
        return type;
    }

    public final void setType( final String type ) {
        this.type = type;
    }

    public final Location getCenter() {
        // Returns a copy, so callers cannot move the centre through the returned Location.
        return new Location( center );
    }

    public final Location getFirstLocation() {
        return new Location( firstLocation );
    }

    public final double getRadius() {
        return radius;
    }

    public final void setRadius( final double radius ) {
        this.radius = radius;
    }

    public final long getCreated() {
        return created;
    }

    public final void setCreated( final long created ) {
        this.created = created;
    }

    public final long getLastUsed() {
        return lastUsed;
    }

    public final void setLastUsed( final long lastUsed ) {
        this.lastUsed = lastUsed;
    }

    public final long getHits() {
        return hits;
    }

    public final void setHits( final long hits ) {
        this.hits = hits;
    }

    /**
     * The radius is at least 100 m: accuracy 250 gives a radius of 250, and accuracy 40 gives 100.
     * created and lastUsed both start at the fix time.
     */
    public LocationArea( final Location location ) {
        firstLocation = new Location( location );
        center = new Location( location );
        type = "tentative route";
        if( location.getAccuracy() < 100 ) {
            radius = 100;
        } else {
            radius = location.getAccuracy();
        }
        created = location.getTime();
        lastUsed = location.getTime();
        hits = 1;
    }

    public final void reshape( final Location location ) {
        hits++;
        // Only fixes within the radius of the first fix and more accurate than the radius change
        // the shape; hits is counted in every case.
        if( ( location.distanceTo( firstLocation ) <= radius )
                && ( location.getAccuracy() < radius ) ) {

            double different_circle_row_factor = 1.25;
            double distance = location.distanceTo( firstLocation ) * different_circle_row_factor;
            double acc = location.getAccuracy();
            if (acc == 0) {
                acc = 1;
            }
            // The new fix gets less weight the larger its accuracy value is: accuracy 25 gives
            // 1/(2*5)=0.1, and accuracy 1 (or 0, mapped to 1) gives 0.5.
            double current_weight = 1.0 / (2 * Math.sqrt(acc));

            // The blended centre is computed from the old centre before that centre is overwritten
            // below.
            double la = location.getLatitude()*current_weight + center.getLatitude() * (1.0 - current_weight);
            double lo = location.getLongitude()*current_weight + center.getLongitude() * (1.0 - current_weight);


            // distance is the gap to the first fix scaled by 1.25. The radius is replaced only
            // when that value is below it, and then by the largest of distance, fix accuracy and
            // 50. For example, with radius 100 and a fix 40 m away with accuracy 20, 40*1.25=50,
            // so the radius shrinks to 50.
            if( distance >= radius ) {
                // do nothing!
            } else {
                if( distance < location.getAccuracy() ) {
                    distance = location.getAccuracy();
                }
                if( distance < 50 ) {
                    distance = 50;
                }



                // resizing
                radius = distance;
            }
            // The centre moves whenever the outer test passed, even if the radius was left
            // unchanged.
            center.setLatitude( la );
            center.setLongitude( lo );
        }
        Log.v( "LocationProvider", new StringBuilder()
                .append( "Area::reShapeTo: after " )
                .append( hits )
                .append( " hit, distance " )
                .append( center.distanceTo( firstLocation ) )
                .append( " x " )
                .append( radius )
                .toString() );
    }

    public final LocationCurrent toCurrent( final String type ) {
        final LocationCurrent current = new LocationCurrent();
        current.setActivity( type );
        current.setLocation( new Location( center ) );
        // The area radius is reported as the event accuracy and lastUsed as its timestamp.
        current.setAccuracy( radius );
        current.setTimestamp( lastUsed );
        return current;
    }

    private long   areaId = -1;
    private String type;
    private Location center;
    private Location firstLocation;
    private double radius;
    private long   created;
    private long   lastUsed;
    private long   hits;
}
