package com.intel.context.action.handler;

import android.util.Log;

import com.intel.context.action.ActionExecutor;
import com.intel.context.action.ActionListener;
import com.intel.context.error.ContextError;
import com.intel.context.statemanager.StateListener;

/**
 * Basic action execution of an ContextErrorExecutor. For not is just a pass through.
 */
public class ContextErrorExecutor implements ActionExecutor {
    private static final String TAG = ContextErrorExecutor.class.getName();

    /**
     * StateListener to notify that error has happened.
     */
    private StateListener stateManager = null;

    /**
     * Constructor.
     *
     * @param manager Object to send the error to.
     */
    public ContextErrorExecutor(final StateListener manager) {
        stateManager = manager;
    }

    @Override
    public final void execute(final Object data,
            final ActionListener listener) {
        // Any data other than a ContextError is rejected with IllegalArgumentException.
        if (! (data instanceof ContextError)) {
            Log.e(TAG, "Data type " + data.getClass().getName()
                    + " is not supported.");
            throw new IllegalArgumentException(
                    "Only ProviderPublisherException is supported to execute this action!");
        }

        // The error goes to the state listener on the caller's thread; the action listener is not
        // used.
        stateManager.onError((ContextError) data);
    }
}
