/*
 * Attaches or detaches a ListenerCallback on the context SDK and reports the outcome through that
 * same callback's onError, which NativeListener turns into subscription status codes.
 */
package com.intel.context.provider.cxx.cdf;

import android.util.Log;

import com.intel.context.Context;
import com.intel.context.ListenerCallback;
import com.intel.context.Type;
import com.intel.context.error.ContextError;
import com.intel.context.error.ContextProviderException;
import com.intel.context.error.ErrorCode;
import com.intel.context.provider.ProviderRegistry;
import com.intel.context.service.SubscriptionTuplet;

public class NativeSubscriber {
	private static final String TAG = NativeSubscriber.class.getName();

	public static void subscribe(SubscriptionTuplet tuplet, ListenerCallback callback) {
		try {
			// The lookup only matches types registered in ProviderRegistry's native map. An
			// unknown identifier gives null and is reported as a generic error.
			Type contextSDKType = ProviderRegistry.getTypeFromIdentifier(tuplet.identifier);
			if (contextSDKType == null) {
				throw new ContextProviderException("Unable to find context type for identifier: " + tuplet.identifier);
			}

			Context.addListener(contextSDKType, callback);
			// Success is signalled through onError with NO_ERROR. This message text must match the
			// string NativeListener compares against.
			callback.onError(new ContextError("Subscription Successfull", ErrorCode.NO_ERROR));
		} catch (ContextProviderException e) {
			callback.onError(new ContextError(e.getMessage(), ErrorCode.GENERIC_ERROR));
		}
	}

	public static void unSubscribe(ListenerCallback callback) {
		try {
			Log.d(TAG, "Removing listener");
			Context.removeListener(callback);
			callback.onError(new ContextError("UnSubscription Successfull", ErrorCode.NO_ERROR));
		} catch (ContextProviderException e) {
			callback.onError(new ContextError(e.getMessage(), ErrorCode.GENERIC_ERROR));
		}
	}
}
