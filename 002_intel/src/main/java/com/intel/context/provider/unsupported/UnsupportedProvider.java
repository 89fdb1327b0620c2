/*
 * Implements the provider and listener interfaces without doing any work. start always throws
 * ContextProviderException, and stop and onActivity do nothing, so nothing is ever published.
 */
package com.intel.context.provider.unsupported;

import android.content.Context;
import android.os.Bundle;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.LocationCurrent;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.location.classifier.ClassifierListener;

/**
 * A special provider that doesn't run on any platform
 */
public final class UnsupportedProvider implements IStateProvider,
		ClassifierListener {
	@Override
	public final void start(final Context context, final IProviderPublisher newPublisher,
			final Bundle parameters) throws ContextProviderException {
        // The context, publisher and parameters are ignored and no state is kept.
        throw new ContextProviderException(
            "Error enabling provider, Provider not supported");
	}

	@Override
	public final void stop() {
		// Nothing to do here
	}

	@Override
	public final void onActivity(final LocationCurrent location) {
		// Nothing to do here
	}
}
