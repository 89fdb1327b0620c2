package com.intel.context.action.handler;

import android.content.Context;
import android.util.Log;

import com.intel.aware.awareservice.client.AwareServiceLocator;
import com.intel.context.action.ActionException;
import com.intel.context.action.ActionExecutor;
import com.intel.context.action.ActionListener;
import com.intel.context.sync.task.ResultCallback;
import com.intel.context.sync.task.StatesFetchTask;
import com.intel.context.auth.IAuthInternal;
import com.intel.context.core.ContextServiceFacade;
import com.intel.context.item.ContextType;

import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Fetches the states of the requested context types from Sensing.
 */
public final class SensingTypeExecutor implements ActionExecutor {

    /**
     * TAG for debugging.
     */
    private static final String TAG = SensingTypeExecutor.class.getName();

    /**
     * The thread is in charge of fetching items.
     */
    private Thread thread;

    /**
     * The nucleus of Context SDK.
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
     * Default constructor for SensingTypeExecutor.
     * @param contextCore Sensing SDK Core
     * @param context The application context
     * @param authInternal Interface to access all the authentication details.
     */
    public SensingTypeExecutor(final ContextServiceFacade contextCore,
            final Context context,
            final IAuthInternal authInternal) {
        this.contextCore = contextCore;
        this.context = context;
        this.authInternal = authInternal;
    }

    /**
     * The listener and data are validated before the busy check, so invalid input throws even
     * while a fetch is running.
     */
    @Override
    public final void execute(final Object data,
            final ActionListener listener) {
        // The states list receives the device id as its first entry before the fetch task gets it.
        List<ContextType> contexts = new ArrayList<ContextType>();
        List<String> states = new ArrayList<String>();

        if (listener == null) {
            Log.e(TAG, "Error using action: Invalid Listener");
            throw new IllegalArgumentException("listener cannot be null");
        }

        // The data must be a List whose every element is a ContextType; one wrong element rejects
        // the whole call. An empty list passes.
        if (data instanceof List<?>) {
            List<?> aList = (List<?>) data;
            for (Object o : aList) {
                if (o instanceof ContextType) {
                    contexts.add((ContextType) o);
                } else {
                    Log.e(TAG, "Error using action: Invalid types in List");
                    throw new IllegalArgumentException("Invalid types in List");
                }
            }
        } else {
            Log.e(TAG, "Error using action: Invalid data object");
            throw new IllegalArgumentException("Invalid data object");
        }

        // Only one fetch may run at a time. DefaultActionRouter turns this
        // RejectedExecutionException into ActionRejectedException.
        if (thread != null && thread.isAlive()) {
            Log.w(TAG, "Sensing connector is busy");
            throw new RejectedExecutionException(
                    "Sensing connector is busy");
        }

        // Get DeviceId
        AwareServiceLocator locator = new AwareServiceLocator(context);
        // The device id is read on the caller's thread. If it fails, the listener gets an
        // ActionException right away and no thread is started.
        try {
            states.add(locator.readDeviceId());
        } catch (Exception aw) {
            Log.e(TAG, "Error getting device id");
            listener.onError(new ActionException(
                    "Error getting device id: " + aw.getMessage())
            );
            return;
        }

        ResultForwarder resultForwarder = new ResultForwarder(listener);
        Runnable getStatesRunnable = new StatesFetchTask(context, contextCore,
                    contexts, states, resultForwarder,
                    authInternal);
        // The field is replaced only once the previous thread has finished, which the check above
        // guarantees.
        thread = new Thread(getStatesRunnable);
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
