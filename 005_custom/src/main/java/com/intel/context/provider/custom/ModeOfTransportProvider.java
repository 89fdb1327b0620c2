/*
 * Feeds location and activity-recognition updates into a ModeOfTransportEstimator, which tracks
 * trip state and publishes ModeOfTransportItems. start creates the estimator and one
 * ContextUpdateListener, then registers that listener with the StateManager singleton for both the
 * LOCATION and ACTIVITY_RECOGNITION context types. Each received item refreshes only its own
 * cached value, and the estimator is then called with the latest pair, so start must run before
 * any update can reach it.
 */
package com.intel.context.provider.custom;

import android.content.Context;
import android.os.Bundle;

import com.intel.context.error.ContextError;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ActivityRecognition;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.item.LocationCurrent;
import com.intel.context.item.activityrecognition.PhysicalActivity;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.statemanager.StateManager;

public class ModeOfTransportProvider implements IStateProvider {
	
	private static final String LOG_TAG = 
			ModeOfTransportProvider.class.getName();
	
	/**
     * ContextUpdateListener Class.
     */
    final class ContextUpdateListener implements ContextTypeListener
    {
        /**
         * Hold the latest value of each input type. Either may still be null until its first item
         * arrives, and the estimator returns early while either one is null.
         */
        private PhysicalActivity lastActivity = null;
        private LocationCurrent lastLocation = null;

        @Override
        public void onReceive(final Item item)
        {
            if (item instanceof LocationCurrent) 
            {
                lastLocation = (LocationCurrent) item;
            }
            else if (item instanceof ActivityRecognition) 
            {
                lastActivity = 
                        ((ActivityRecognition) item).getMostProbableActivity();
            }
            
            // Runs after every item of either kind, so a new location is paired with the last
            // known activity, and a new activity with the last known location.
            tracker.onActivityUpdate(lastLocation, lastActivity);
        }

        @Override
        public void onError(final ContextError error)
        {
            // Forwards the error to the publisher saved in start.
            publisher.onError(error);
        }
    }
	
	/**
	 * Publishes ModeOfTransportItems that this provider generates.
	 */
	private IProviderPublisher publisher = null;
	
	private ModeOfTransportEstimator tracker;
	
	private ContextUpdateListener listener;
	
	@Override
    public void start(final Context context, final IProviderPublisher publisher,
            final Bundle extraBundle) throws ContextProviderException
    {
		// save a reference to the publisher object for result publishing
		this.publisher = publisher;
        
        // Instantiate the ModeOfTransportEstimator
        tracker = new ModeOfTransportEstimator(context, publisher);
        
        // One listener instance serves both registrations, so its cached location and activity are
        // shared across the two update streams.
        listener = new ContextUpdateListener();
        
        // Register as a listener for location updates
        StateManager.getInstance().addListener(
        		ContextType.LOCATION, listener);
        
        // Register as a listener for activity recognition updates
        StateManager.getInstance().addListener(
        		ContextType.ACTIVITY_RECOGNITION, listener);
    
    }
	
	/**
	 * Unregisters the shared listener with a single removeListener call. The estimator and the
	 * listener's cached values are left as they are.
	 */
	@Override
    public void stop()
    {
        // remove the location listener
        StateManager.getInstance().removeListener(listener);
    }

}
