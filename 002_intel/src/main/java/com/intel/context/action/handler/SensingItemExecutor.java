package com.intel.context.action.handler;

import android.content.Context;
import android.util.Log;

import com.intel.context.action.ActionException;
import com.intel.context.action.ActionExecutor;
import com.intel.context.action.ActionListener;
import com.intel.context.sync.task.ResultCallback;
import com.intel.context.sync.task.StatesSetTask;
import com.intel.context.auth.IAuthInternal;
import com.intel.context.core.ContextServiceFacade;
import com.intel.context.item.Item;

import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.List;

/**
 * Processes data and forwards it to Sensing SDK.
 */
public class SensingItemExecutor implements ActionExecutor {

    /**
     * A Tag for debugging.
     */
    private static final String TAG = SensingItemExecutor.class.getName();

    /**
     * The thread is in charge of pushing the items.
     */
    private Thread thread;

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
     * Constructor for the Item executor.
     *
     * @param contextCore The Context Framework Core.
     * @param context The application context.
     * @param authInternal Interface to access all the authentication details.
     */
    public SensingItemExecutor(final ContextServiceFacade contextCore,
            final Context context,
            final IAuthInternal authInternal) {
        this.contextCore = contextCore;
        this.context = context;
        this.authInternal = authInternal;
    }

    @Override
    public final void execute(final Object data,
            final ActionListener listener) {

        List<Item> items = new ArrayList<Item>();

        if (listener == null) {
            Log.e(TAG, "Error using action: Invalid Listener");
            throw new IllegalArgumentException("listener cannot be null");
        }

        // The data must be a List whose every element is an Item; one wrong element rejects the
        // whole call. An empty list passes.
        if (data instanceof List<?>) {
            List<?> aList = (List<?>) data;
            for (Object o : aList) {
                if (o instanceof Item) {
                    items.add((Item) o);
                } else {
                    Log.e(TAG, "Error using action: Invalid types in List");
                    throw new IllegalArgumentException("Invalid types in List");
                }
            }
        } else {
            Log.e(TAG, "Error using action: Invalid data object");
            throw new IllegalArgumentException("Invalid data object");
        }

        // Only one push may run at a time. The busy state is an IllegalStateException, which
        // DefaultActionRouter reports as ActionException rather than ActionRejectedException.
        if (thread != null && thread.isAlive()) {
            Log.w(TAG, "Sensing connector is busy");
            throw new IllegalStateException("Sensing connector is busy");
        }

        // Each call gets a new thread. The previous thread is known to have finished because of
        // the check above.
        thread = new Thread(new StatesSetTask(context,
                contextCore, items,
                new ResultForwarder(listener), authInternal));
        thread.start();
    }

    /**
     * Helper class to forward request results.
     */
    final class ResultForwarder implements ResultCallback {

        /**
         * Action listener to notify about the request result.
         */
        private ActionListener listener;

        /**
         * Default constructor.
         *
         * @param lis Action listener to notify about the request result.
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
