/*
 * Turns filtered location fixes into area-based activity events. Fixes arrive from a
 * StrategyManager through onLocationUpdate. Each fix is matched first against the area currently
 * occupied and then against areas in AreaStorage. Changes in the current area's state (tentative
 * route, route, place) are published to the ClassifierListener as in, out, moving or staying
 * events. startListening must run before fixes arrive, because notifyNewEvent uses the listener it
 * sets; stopListening clears that listener and closes storage.
 */
package com.intel.context.provider.location2;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.intel.context.item.LocationCurrent;
import com.intel.context.provider.location.classifier.ClassifierListener;
import com.intel.context.provider.location.exception.ProviderException;
import com.intel.context.provider.location.classifier.storage.AreaStorage;
import com.intel.context.provider.location.filter.FilterChain;
import com.intel.context.provider.location.filter.LocationFilter;
import com.intel.context.provider.location.request.LocationOptions;
import com.intel.context.provider.location.strategy.StrategyManager;
import com.intel.context.provider.location.strategy.StrategyObserver;

public final class LocationClassifier implements StrategyObserver {

    public LocationClassifier( Context context ) {
        // AreaStorage opens its database in its constructor. The filter chain built here holds one
        // LocationFilter, and onLocationUpdate screens each fix with it first.
        this.locationProvider = new StrategyManager( context );
        this.storage = new AreaStorage( context );
        this.filterChain = new FilterChain();
        this.filterChain.addFilter( new LocationFilter() );
    }

    @Override
    public final void onLocationUpdate( Location location ) {
        Log.v( "LocationProvider", "LocationClassifier::onLocationUpdate: new location" );

        if( filterChain.isRejected( location ) ) {
            Log.v( "LocationProvider", "LocationClassifier::onLocationUpdate: filtered by FilterChain" );
            return;
        }

        // doing all this classifier thing ...
        boolean doUpdate = false;

        // A fix from the provider named "disabled" is never matched against areas. It only lets a
        // tentative route older than 15 minutes (900,000 ms since created) become a saved place
        // with an in event, and it refreshes the current area's last-used time.
        if( location.getProvider().equals( "disabled" ) ) {
            if( ( currentArea != null ) && ( currentArea.getType().equals( "tentative route" ) ) ) {
                long elapsedTime = location.getTime() - currentArea.getCreated();

                if( elapsedTime > 15 * 60 * 1000 ) {
                    currentArea.setType( "place" );
                    currentArea.setAreaId( this.storage.saveArea( currentArea ) );
                    this.notifyNewEvent( currentArea.toCurrent( "urn:activity:in" ) );
                }
                currentArea.setLastUsed( location.getTime() );
            }
            doUpdate = true;
        }

        // doUpdate is set only for "disabled" fixes, so those end here whether or not an area
        // changed.
        if( doUpdate ) {
            Log.v( "LocationProvider", "LocationClassifier::onLocationUpdate: provider is disabled" );
            return;
        }

        // in general
        if( currentArea != null ) {
            Log.v( "LocationProvider", "LocationClassifier::onLocationUpdate: checking current area" );
            // isSameArea may reshape and promote the current area as a side effect; a match ends
            // processing without consulting storage.
            if( isSameArea( location ) ) {
                Log.v( "LocationProvider", "LocationClassifier::onLocationUpdate: is the same area" );
                return;
            } else {
                Log.v( "LocationProvider", "LocationClassifier::onLocationUpdate: new area detected area" );
                // When leaving a tentative route that lasted more than 15 minutes, the route is
                // treated as a place that was entered and left, giving an in event and then an out
                // event. Otherwise it becomes a route and a moving event is published.
                if( currentArea.getType().equals( "tentative route" ) ) {
                    // tentative routes that lasted long enough become places
                    long elapsedTime = location.getTime() - currentArea.getCreated();
                    if( elapsedTime > 15 * 60 * 1000 ) {
                        currentArea.setType( "place" );
                        this.notifyNewEvent( currentArea.toCurrent( "urn:activity:in" ) );
                        currentArea.setLastUsed( location.getTime() );
                        this.notifyNewEvent( currentArea.toCurrent( "urn:activity:out" ) );
                    } else {
                        // tentative to route state
                        currentArea.setType( "route" );
                        this.notifyNewEvent( currentArea.toCurrent( "urn:activity:moving" ) );
                    }
                } else if( currentArea.getType().equals( "place" ) ) {
                    currentArea.setLastUsed( location.getTime() );
                    this.notifyNewEvent( currentArea.toCurrent( "urn:activity:out" ) );
                }

                // update current area while it is first or not
                this.storage.saveArea( currentArea );
            }
        }

        // check stored areas
        Log.v( "LocationProvider", "LocationClassifier::onLocationUpdate: search in stored areas" );
        // Reached when there is no current area or after one was left. The nearest stored area
        // within the combined uncertainty, if there is one, becomes the new current area.
        final LocationArea storedArea = this.storage.findArea( location );

        // find matched, create or update new currentArea
        if( storedArea == null ) {
            // this area is first time visit
            Log.v( "LocationProvider", "LocationClassifier::onLocationUpdate: first time visited" );
            final LocationArea newArea = new LocationArea( location );
            // staying is published only when no area was current yet; moving into a new area after
            // leaving another publishes nothing here.
            if( currentArea == null ) {
                this.notifyNewEvent( newArea.toCurrent( "urn:activity:staying" ) );
            }
            currentArea = newArea;
        } else {
            Log.v( "LocationProvider", "LocationClassifier::onLocationUpdate: this area was visited before" );
            // visit before
            currentArea = storedArea;
            currentArea.reshape( location );
            currentArea.setLastUsed( location.getTime() );
            if( ( currentArea.getType() ).equals( "place" ) ) {
                this.notifyNewEvent( currentArea.toCurrent( "urn:activity:in" ) );
            } else {
                this.notifyNewEvent( currentArea.toCurrent( "urn:activity:moving" ) );
            }
        }
    }

    /**
     * Tests whether the fix lies within radius plus fix accuracy of the current area's first fix,
     * not its moving centre. On a match it reshapes the area and promotes it to a saved place once
     * it has lasted over 15 minutes. currentArea must be non-null when this is called.
     */
    private boolean isSameArea( Location location ) {
        float[] results = new float[ 1 ];
        Log.d( "LocationProvider", new StringBuilder()
                .append( "LocationClassifier::isSameArea: current (" )
                .append( currentArea.getFirstLocation().getLatitude() )
                .append( "," )
                .append( currentArea.getFirstLocation().getLongitude() )
                .append( ") new (" )
                .append( location.getLatitude() )
                .append( "," )
                .append( location.getLongitude() )
                .append( ")" ).toString() );
        
        Location.distanceBetween(
                currentArea.getFirstLocation().getLatitude(),
                currentArea.getFirstLocation().getLongitude(),
                location.getLatitude(),
                location.getLongitude(),
                results );
        Log.v( "LocationProvider", new StringBuilder()
                .append( "LocationClassifier::isSameArea: distance - " )
                .append( results[ 0 ] )
                .append( " [" )
                .append( location.getAccuracy() )
                .append( "," )
                .append( currentArea.getRadius() )
                .append( "]" ).toString() );
        if( results[ 0 ] < ( currentArea.getRadius() + location.getAccuracy() ) ) {
            currentArea.reshape( location );
            if( currentArea.getType().equals( "tentative route" ) ) {
                long elapsedTime = location.getTime() - currentArea.getCreated();

                if( elapsedTime > 15 * 60 * 1000 ) {
                    currentArea.setType( "place" );
                    this.notifyNewEvent( currentArea.toCurrent( "urn:activity:in" ) );
                    currentArea.setLastUsed( location.getTime() );
                    currentArea.setAreaId( this.storage.saveArea( currentArea ) );
                }
            } else if( currentArea.getType().equals( "route" ) ) {
                // For a route, the 15 minutes are measured from lastUsed rather than from created,
                // so a fix 960,000 ms after lastUsed promotes it.
                long elapsedTime = location.getTime() - currentArea.getLastUsed();

                if( elapsedTime > 15 * 60 * 1000 ) {
                    currentArea.setType( "place" );
                    this.notifyNewEvent( currentArea.toCurrent( "urn:activity:in" ) );
                    currentArea.setLastUsed( location.getTime() );
                    currentArea.setAreaId( this.storage.saveArea( currentArea ) );
                }
            }
            return true;
        }
        return false;
    }

    private void notifyNewEvent( LocationCurrent currentEvent ) {
        Log.v( "LocationProvider", new StringBuilder()
                .append( "LocationClassifier::notifyNewEvent: publishing a type " )
                .append( currentEvent.getActivity() )
                .append( " event" ).toString() );
        // listener must be set, so events can only be published between startListening and
        // stopListening.
        this.listener.onActivity( currentEvent );
    }

    public final void startListening( final ClassifierListener listener,
                                      final LocationOptions options,
                                      final FilterChain filterChain )
            throws ProviderException {
        if( listener == null ) {
            throw new IllegalArgumentException( "ILocationClassifierListener object must not be null" );
        }
        // the strategy manager always gets a fresh, empty filter chain
        final FilterChain internalFilterChain = new FilterChain();
        // Storage is reopened in case an earlier stopListening closed it. If the strategy manager
        // fails to start, the finally block closes storage again and the exception propagates.
        this.storage.open();
        boolean started = false;
        try {
            this.locationProvider.start(
                    StrategyManager.Strategy.STRATEGY_NETWORK_OVER_GPS,
                    null, this, internalFilterChain );
            started = true;
        } finally {
            if( !started ) {
                this.storage.close();
            }
        }
        // The listener is assigned only after a successful start.
        this.listener = listener;
    }

    /**
     * currentArea is kept across a stop, so a later start continues from the last area.
     */
    public final void stopListening() {
        this.locationProvider.stop();
        this.listener = null;
        this.storage.close();
    }

    private ClassifierListener listener        = null;
    private StrategyManager   locationProvider = null;
    private LocationArea      currentArea     = null;
    private FilterChain       filterChain     = null;
    private AreaStorage       storage         = null;
}
