/*
 * Connects the location classifier to the provider interface. start checks two permissions, builds
 * a LocationClassifier and starts it with this object as its listener. Every location the
 * classifier reports back through onActivity is then passed to the publisher as a state update,
 * and stop shuts the classifier down and clears it.
 */
package com.intel.context.provider.location;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.LocationCurrent;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.location.classifier.ClassifierListener;
import com.intel.context.provider.location.classifier.LocationClassifier;
import com.intel.context.provider.location.exception.LocationException;
import com.intel.util.Utils;

/**
 * The location context provider implementation. 
 *
 */
public final class LocationProvider implements IStateProvider, ClassifierListener {

	private IProviderPublisher publisher = null;
	private LocationClassifier classifier = null;

	@Override
	public final void start(final Context context, final IProviderPublisher newPublisher,
			final Bundle parameters) throws ContextProviderException {
		publisher = newPublisher;
		Utils.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
		Utils.checkPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
		classifier = new LocationClassifier(context);
		try {
			// Options and filter chain are passed as null; the classifier's start ignores both and
			// builds its own.
			classifier.start(this, null, null);
		} catch (final LocationException e) {
			throw new ContextProviderException("Error enabling provider");
		}
	}

	@Override
	public final void stop() {
		// Does nothing on a stop before start or on a second stop.
		if (classifier == null) {
			return;
		}
		classifier.stop();
		classifier = null;
	}

	@Override
	public final void onActivity(final LocationCurrent location) {
		publisher.updateState(location);
	}
}
