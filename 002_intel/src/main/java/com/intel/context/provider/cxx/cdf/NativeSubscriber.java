/*
 * Connects a ContextTypeListener to a context type named by a SubscriptionTuplet. It enables
 * sensing for that type with the tuplet's options, registers the listener with the StateManager,
 * and reports the outcome to the same listener through onError. The fixed messages it uses are the
 * ones NativeListener matches. All subscriptions share one lazily created Sensing instance.
 */
package com.intel.context.provider.cxx.cdf;

import android.os.Bundle;
import android.util.Log;

import com.intel.context.Sensing;
import com.intel.context.core.LocalService;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.service.SubscriptionTuplet;
import com.intel.context.statemanager.StateManager;

public class NativeSubscriber {
    private static final String TAG = NativeSubscriber.class.getName();
    /**
     * Created on the first subscribe with a non-empty identifier and reused by every later call.
     */
    private static Sensing mSensing = null;

    private NativeSubscriber() {
    }

    public static void subscribe(final SubscriptionTuplet tuplet, final ContextTypeListener callback) {

        // A null or empty identifier skips sensing and listener registration and only reports an
        // error to the callback.
        if (tuplet.getIdentifier() != null && tuplet.getIdentifier().length() != 0) {
            ContextType type = ContextType.getValueOf(tuplet.getIdentifier());

            if (mSensing == null) {
                mSensing = new Sensing(LocalService.getAppContext(), null);
            }

            try {
                Bundle optionBundle = null;
                // An empty options string leaves the bundle null; otherwise the string is passed
                // under the "option" key.
                if (tuplet.getOptions().length() != 0) {
                    optionBundle = new Bundle();
                    optionBundle.putString("option", tuplet.getOptions());
                }
                mSensing.enableSensing(type, optionBundle);
            } catch (ContextProviderException e) {
                // provider already enabled
            } catch (IllegalArgumentException e) {
                // On this failure the listener is not registered, and the method returns right
                // after reporting.
                Log.e(TAG, "Error enabling provider");
                callback.onError(new ContextError("Error enabling Provider: " + e.getMessage(), ErrorCode.GENERIC_ERROR));
                return;
            }

            // Reached both when enabling succeeded and when it threw ContextProviderException, so
            // an already enabled provider still gets the new listener.
            StateManager.getInstance().addListener(type, callback);
            callback.onError(new ContextError("Subscription Successful", ErrorCode.GENERIC_ERROR));
        } else {
            Log.e(TAG, "Error invalid Provider");
            callback.onError(new ContextError("Error invalid Provider: " + tuplet.getIdentifier(), ErrorCode.GENERIC_ERROR));
        }
    }

    public static void unSubscribe(final ContextTypeListener callback) {
        // Removes the listener without disabling sensing, then reports success unconditionally.
        StateManager.getInstance().removeListener(callback);
        callback.onError(new ContextError("UnSubscription Successful", ErrorCode.GENERIC_ERROR));
    }
}
