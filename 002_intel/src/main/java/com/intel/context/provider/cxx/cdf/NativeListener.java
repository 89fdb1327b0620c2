/*
 * Bridges context-framework callbacks for one native observer back to the native layer.
 * Subscription outcomes arrive through onError as ContextError messages. They are turned into a
 * CFSubscriptionState and sent, with the observer handle and data set, to
 * NativeLayerAccess.subscriptionStatus. Each received item is reduced to its state string and
 * forwarded through NativeLayerAccess.itemReceived. The handle and data set are fixed at
 * construction and shared by both paths.
 */
package com.intel.context.provider.cxx.cdf;

import android.util.Log;

import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.item.Item;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.service.CFSubscriptionState;
import com.intel.context.service.CFSubscriptionState.CFActionCode;
import com.intel.context.service.CFSubscriptionState.CFActionStatus;
import com.intel.context.service.DataSetIdent;
import com.intel.context.statemanager.itemhelpers.ItemHelper;

public class NativeListener implements ContextTypeListener {
    private static final String TAG = NativeListener.class.getName();

    /**
     * Handle given at construction and passed unchanged to both NativeLayerAccess calls.
     */
    private int mNativeObserver;
    private DataSetIdent mdataSet;

    public NativeListener(final int nativeObserver, final DataSetIdent dataSet) {
        mNativeObserver = nativeObserver;
        mdataSet = dataSet;
    }

    @Override
    public void onError(final ContextError error) {
        CFSubscriptionState state = new CFSubscriptionState();
        // Outcomes are told apart only by exact message text. NativeSubscriber sends its success
        // messages with GENERIC_ERROR, which is why that code counts as success in both branches
        // here.
        if (error.getMessage().equals("Subscription Successful")) {
            state.action_code = CFActionCode.ACODE_ADD_ITEM_OBSERVER;
            if (error.getErrorCode() == ErrorCode.GENERIC_ERROR) {
                state.status_code = CFActionStatus.ASTATUS_SUBSCRIPTION_OK;
            } else {
                Log.e(TAG, "Error adding listener");
                state.status_code = CFActionStatus.ASTATUS_SUBSCRIPTION_ERROR;
            }
        } else if (error.getMessage().equals("UnSubscription Successful")) {
            state.action_code = CFActionCode.ACODE_REMOVE_ITEM_OBSERVER;
            if (error.getErrorCode() == ErrorCode.GENERIC_ERROR) {
                state.status_code = CFActionStatus.ASTATUS_SUBSCRIPTION_REMOVED_OK;
            } else {
                Log.e(TAG, "Error removing listener");
                state.status_code = CFActionStatus.ASTATUS_SUBSCRIPTION_REMOVED_ERROR;
            }
        } else {
            // Any other message, such as NativeSubscriber's "Error enabling Provider: ..." or
            // "Error invalid Provider: ..." text, gets undefined action and status codes.
            Log.e(TAG, "General error in NativeListener");
            state.status_code = CFActionStatus.ASTATUS_UNDEFINED_ACTION_STATUS;
            state.action_code = CFActionCode.ACODE_UNDEFINED_ACTION_CODE;
        }
        // The error text is copied in every branch, so the native side sees it even for undefined
        // outcomes.
        state.message = error.getMessage();
        NativeLayerAccess.subscriptionStatus(mNativeObserver, mdataSet, state);

    }

    @Override
    public void onReceive(final Item item) {
        // Only the item's state value reaches native code; the rest of the Item is not forwarded.
        String itemValue = ItemHelper.getStateValue(item);

        com.intel.context.service.Item nativeItem = new com.intel.context.service.Item();
        nativeItem.setValue(itemValue);
        NativeLayerAccess.itemReceived(mNativeObserver, nativeItem);
    }
}
