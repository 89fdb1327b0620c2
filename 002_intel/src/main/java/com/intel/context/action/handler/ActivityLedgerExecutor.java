package com.intel.context.action.handler;

import android.content.Context;
import android.util.Log;

import com.intel.context.action.ActionException;
import com.intel.context.action.ActionExecutor;
import com.intel.context.action.ActionListener;
import com.intel.context.sync.task.HistoricalSetTask;
import com.intel.context.sync.task.ResultCallback;
import com.intel.context.auth.IAuthInternal;
import com.intel.context.core.ContextServiceFacade;
import com.intel.context.item.Item;

import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pushes Activity Ledger items in a background thread.
 */
public final class ActivityLedgerExecutor  implements ActionExecutor {

    /**
     * A context tag for debugging.
     */
    private static final String TAG = ActivityLedgerExecutor.class.getName();

    /**
     * The Context Framework Core.
     */
    private ContextServiceFacade contextCore;

    /**
     * The application context used to get the required
     * resources and to bind to the services.
     */
    private Context context;

    /**
     * Interface to access all the authentication details.
     */
    private IAuthInternal authInternal;

    /**
     * Default constructor for ActivityLedgerExecutor.
     *
     * @param contextCore The Context Framework Core.
     * @param context The application context.
     * @param authInternal Interface to access all the authentication details.
     */
    public ActivityLedgerExecutor(
            final ContextServiceFacade contextCore,
            final Context context,
            final IAuthInternal authInternal) {
        this.contextCore = contextCore;
        this.context = context;
        this.authInternal = authInternal;
    }

    /**
     * The thread is in charge of pushing the ActivityLedgers.
     */
    private Thread thread;

    /**
     * Pushes the items in a background thread. If one
     * request is still active, it throws an IllegalStateException.
     *
     * @param data Expects a list of Item objects
     * @param listener Listener to be notified
     *
     */
    @Override
    public final void execute(final Object data,
            final ActionListener listener) {

        List<Item> items = new ArrayList<Item>();

        // The listener is checked first, because results and failures can only be delivered
        // through it.
        if (listener == null) {
            Log.e(TAG, "Error using action: Invalid Listener");
            throw new IllegalArgumentException(
                    "Listener cannot be null");
        }

        if (data instanceof List<?>) {
            List<?> aList = (List<?>) data;
            // One element that is not an Item rejects the whole call before any push starts.
            for (Object o : aList) {
                if (o instanceof Item) {
                    items.add((Item) o);
                } else {
                    Log.e(TAG, "Error using action: Invalid types in List");
                    throw new IllegalArgumentException("Invalid types in List");
                }
            }
        } else {
            Log.e(TAG, "Error using action: Invalid data, expected a List");
            throw new IllegalArgumentException("Data must be a List of Items");
        }

        // Only one push may run at a time. The busy state is an IllegalStateException, not a
        // RejectedExecutionException, so DefaultActionRouter reports it as ActionException rather
        // than ActionRejectedException.
        if (thread != null && thread.isAlive()) {
            Log.w(TAG, "Activity Ledger connector is busy");
            throw new IllegalStateException(
                    "Activity Ledger connector is busy");
        }

        // Each call gets a new thread. The previous thread is known to have finished because of
        // the check above.
        thread = new Thread(new HistoricalSetTask(context, contextCore,
                items, new ResultForwarder(listener), authInternal));
        thread.start();
    }

    /**
     * Helper class to forward request results.
     */
    final class ResultForwarder implements ResultCallback {

        /**
         * The Object to be notified.
         */
        private ActionListener listener;

        /**
         * Constructor passing the object to be informed.
         *
         * @param lis The listener to be informed.
         */
        public ResultForwarder(final ActionListener lis) {
            listener = lis;
        }

        @Override
        public void onResult(final Object result) {
            listener.onSuccess(result);
        }

        @Override
        public void onFailure(final SyncFailedException e) {
            // Sync failures are wrapped so the listener sees every failure as an ActionException.
            listener.onError(new ActionException(e.getMessage()));
        }
    }
}
