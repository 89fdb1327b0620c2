/*
 * Passes Java listener callbacks back to a native observer. Each received item's sensing value is
 * copied into a service-side Item and handed to NativeLayerAccess.itemReceived. Each error report
 * becomes a CFSubscriptionState sent through NativeLayerAccess.subscriptionStatus. The observer
 * handle and data-set identifier are fixed at construction and passed unchanged on every call.
 */
package com.intel.context.provider.cxx.cdf;

import android.util.Log;

import com.intel.context.ListenerCallback;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.item.Item;
import com.intel.context.service.CFSubscriptionState;
import com.intel.context.service.DataSetIdent;

public class NativeListener implements ListenerCallback {

	private static final String TAG = NativeListener.class.getName();

	private int mNativeObserver;

	private DataSetIdent mdataSet;

	public NativeListener(int observer, DataSetIdent dataSet) {
		mNativeObserver = observer;
		mdataSet = dataSet;
	}

	@Override
	public void onReceive(Item item) {
		Log.d(TAG, "NativeListener item: " + item.getSensingValue());
		com.intel.context.service.Item item2 = new com.intel.context.service.Item();
		item2.setValue(item.getSensingValue());
		NativeLayerAccess.itemReceived(mNativeObserver, item2);
	}

	@Override
	public void onError(ContextError error) {
		CFSubscriptionState status = new CFSubscriptionState();

		// The branch is chosen by the exact message texts NativeSubscriber sends after addListener
		// and removeListener. Any other text, such as the exception message from a failed
		// subscription, falls to the undefined branch.
		if (error.getMessage().equals("Subscription Successfull")) {
			status.action_code = CFSubscriptionState.CFActionCode.ACODE_ADD_ITEM_OBSERVER;
			if (error.getCode() == ErrorCode.NO_ERROR) {
				status.status_code = CFSubscriptionState.CFActionStatus.ASTATUS_SUBSCRIPTION_OK;
			} else {
				// log error
				Log.e(TAG, "Error adding listener: " + error.getMessage());
				status.status_code = CFSubscriptionState.CFActionStatus.ASTATUS_SUBSCRIPTION_ERROR;
			}
		} else if (error.getMessage().equals("UnSubscription Successfull")) {
			status.action_code = CFSubscriptionState.CFActionCode.ACODE_REMOVE_ITEM_OBSERVER;
			if (error.getCode() == ErrorCode.NO_ERROR) {
				status.status_code = CFSubscriptionState.CFActionStatus.ASTATUS_SUBSCRIPTION_REMOVED_OK;
			} else {
				// log error
				Log.e(TAG, "Error removing listener: " + error.getMessage());
				status.status_code = CFSubscriptionState.CFActionStatus.ASTATUS_SUBSCRIPTION_REMOVED_ERROR;
			}
		} else {
			// something else happened
			Log.e(TAG, "General error in NativeListener: " + error.getMessage());
			status.status_code = CFSubscriptionState.CFActionStatus.ASTATUS_UNDEFINED_ACTION_STATUS;
			status.action_code = CFSubscriptionState.CFActionCode.ACODE_UNDEFINED_ACTION_CODE;
		}
		// The incoming message is forwarded whichever branch set the codes.
		status.message = error.getMessage();
		NativeLayerAccess.subscriptionStatus(mNativeObserver, mdataSet, status);
	}

}
