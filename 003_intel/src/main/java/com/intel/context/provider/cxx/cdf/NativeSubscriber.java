/*
 * Connects a subscription request to the context framework. It validates the tuplet identifier,
 * maps it to a ContextType, enables sensing for that type and registers the listener with the
 * StateManager singleton. Results, both success and failure, reach the caller only through the
 * listener's onError, with NO_ERROR marking success. One Sensing instance is shared by all calls.
 */
package com.intel.context.provider.cxx.cdf;

import android.os.Bundle;
import android.util.Log;

import com.intel.context.Sensing;
import com.intel.context.core.LocalService;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.item.ContextType;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.service.SubscriptionTuplet;
import com.intel.context.statemanager.StateManager;
import com.intel.context.exception.ContextProviderException;

/**
 * class to interact with Context Framework Main API
 */
public class NativeSubscriber {
    /**
     * Created lazily on the first subscribe that passes validation, then reused by every later
     * subscription.
     */
    private static Sensing mSensing = null;
    private static final String TAG = NativeSubscriber.class.getName();

    private NativeSubscriber() {
    }

    /**
     * Subscribe to data with the provided Sensing interface
     */
    public static void subscribe(SubscriptionTuplet tuplet, ContextTypeListener listener) {
        if (tuplet.getIdentifier() == null || tuplet.getIdentifier().length() == 0) {
            Log.e(TAG, "Error invalid Provider: " + tuplet.getIdentifier());
            listener.onError(new ContextError("Error invalid Provider: " + tuplet.getIdentifier(),
                    ErrorCode.GENERIC_ERROR));
            return;
        }

        ContextType type = ContextType.getValueOf(tuplet.getIdentifier());

        if (mSensing == null) {
            mSensing = new Sensing(LocalService.getAppContext(), null);
        }

        try {
            Bundle params = null;

            // An empty options string leaves params null, so enableSensing gets no Bundle. For
            // example, options "" sends null, while "x" sends a Bundle whose "options" key holds
            // "x".
            if (tuplet.getOptions().length() != 0) {
                params = new Bundle();
                params.putString("options", tuplet.getOptions());
            }

            mSensing.enableSensing(type, params);
        } catch (ContextProviderException pce) {
            Log.d(TAG, "Provider already enabled: " + tuplet.getIdentifier());
        } catch (IllegalArgumentException ilae) {
            Log.e(TAG, "Error enabling provider: " + ilae.getMessage());
            listener.onError(new ContextError("Error enabling Provider: " + ilae.getMessage(),
                    ErrorCode.GENERIC_ERROR));
            return;
        }

        // Reached after a fresh enable or the already-enabled case; only an invalid identifier or
        // an IllegalArgumentException returns earlier.
        StateManager.getInstance().addListener(type, listener);
        listener.onError(new ContextError("Subscription Successful", ErrorCode.NO_ERROR));
    }

    /**
     * UnSubscribe to already subscribed data type
     */
    public static void unSubscribe(ContextTypeListener listener) {
        Log.d(TAG, "Removing listener");
        StateManager.getInstance().removeListener(listener);
        listener.onError(new ContextError("UnSubscription Successful", ErrorCode.NO_ERROR));
    }
}
