/*
 * Bridges context-framework callbacks to a native observer identified by an integer handle. Each
 * received item is reduced to its state value string and sent with itemReceived. Each error
 * callback becomes a CFSubscriptionState whose action and status codes are chosen from the error's
 * message text and code. That state is then sent with subscriptionStatus, together with the data
 * set given at construction.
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
    /**
     * Handle passed back on every native call, and not otherwise interpreted here.
     */
    private int mNativeObserver;
    private DataSetIdent mdataSet;

    private static final String TAG = NativeListener.class.getName();

    public NativeListener(int pObserver, DataSetIdent pDataSet) {
        mNativeObserver = pObserver;
        mdataSet = pDataSet;
    }

    @Override
    public void onReceive(Item pItem) {
        String value = ItemHelper.getStateValue(pItem);

        Log.d(TAG, "NativeListener item: " + value);

        // Only the value string is copied into the native-facing item, and no other field of the
        // framework item is carried over.
        com.intel.context.service.Item ncItem = new com.intel.context.service.Item();

        ncItem.setValue(value);

        NativeLayerAccess.itemReceived(mNativeObserver, ncItem);
    }

    @Override
    public void onError(ContextError pError) {
        CFSubscriptionState state = new CFSubscriptionState();

        // The action is picked by exact, case-sensitive equality with these two message strings.
        // Any other text falls to the final branch with undefined codes, even when the error code
        // is NO_ERROR.
        if (pError.getMessage().equals("Subscription Successfull")) {
            state.action_code = CFActionCode.ACODE_ADD_ITEM_OBSERVER;

            if (pError.getCode() == ErrorCode.NO_ERROR) {
                state.status_code = CFActionStatus.ASTATUS_SUBSCRIPTION_OK;
            } else {
                Log.e(TAG, "Error adding listener: " + pError.getMessage());
                state.status_code = CFActionStatus.ASTATUS_SUBSCRIPTION_ERROR;
            }
        } else if (pError.getMessage().equals("UnSubscription Successfull")) {
            state.action_code = CFActionCode.ACODE_REMOVE_ITEM_OBSERVER;

            if (pError.getCode() == ErrorCode.NO_ERROR) {
                state.status_code = CFActionStatus.ASTATUS_SUBSCRIPTION_REMOVED_OK;
            } else {
                Log.e(TAG, "Error removing listener: " + pError.getMessage());
                state.status_code = CFActionStatus.ASTATUS_SUBSCRIPTION_REMOVED_ERROR;
            }
        } else {
            Log.e(TAG, "General error in NativeListener: " + pError.getMessage());
            state.status_code = CFActionStatus.ASTATUS_UNDEFINED_ACTION_STATUS;
            state.action_code = CFActionCode.ACODE_UNDEFINED_ACTION_CODE;
        }

        // The raw message is forwarded in every branch, so the native side always receives the
        // text, including for undefined actions.
        state.message = pError.getMessage();

        NativeLayerAccess.subscriptionStatus(mNativeObserver, mdataSet, state);
    }
}
