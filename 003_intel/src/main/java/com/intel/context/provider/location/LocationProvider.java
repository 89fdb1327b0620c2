/*
 * Adapts the location classifier to the provider interface. start checks two location-related
 * permissions, builds a LocationClassifier and registers itself as its listener. Each
 * LocationCurrent the classifier reports through onActivity is then passed unchanged to the
 * publisher given to start, and stop releases the classifier.
 */
package com.intel.context.provider.location;

import android.content.Context;
import android.os.Bundle;

import com.intel.util.PermissionChecker;
import com.intel.context.item.LocationCurrent;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.location.exception.ProviderException;
import com.intel.context.provider.location2.LocationClassifier;
import com.intel.context.provider.location.classifier.ClassifierListener;
import com.intel.context.exception.ContextProviderException;

public final class LocationProvider implements IStateProvider, ClassifierListener {

    @Override
    public final void start( final Context context,
                             final IProviderPublisher publisher,
                             final Bundle bundle )
            throws ContextProviderException {
        // Stored before the classifier starts, so onActivity already has a publisher to pass
        // events to.
        this.publisher = publisher;
        PermissionChecker.checkPermission( context, "android.permission.ACCESS_FINE_LOCATION" );
        PermissionChecker.checkPermission( context, "android.permission.ACCESS_NETWORK_STATE" );
        classifier = new LocationClassifier( context );
        try {
            classifier.startListening( this, null, null );
        } catch( final ProviderException e ) {
            // The classifier's ProviderException is rethrown as the interface's
            // ContextProviderException with a fixed message.
            throw new ContextProviderException( "Error enabling provider" );
        }
    }

    @Override
    public final void stop() {
        // This guard makes stop harmless before start or when called twice, because classifier is
        // cleared after stopping.
        if( classifier == null ) {
            return;
        }
        classifier.stopListening();
        classifier = null;
    }

    @Override
    public final void onActivity( final LocationCurrent activity ) {
        publisher.updateState( activity );
    }

    private LocationClassifier classifier = null;
    private IProviderPublisher publisher  = null;
}
