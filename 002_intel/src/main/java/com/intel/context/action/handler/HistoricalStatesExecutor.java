package com.intel.context.action.handler;

import android.content.Context;
import android.util.Log;

import com.intel.context.action.ActionException;
import com.intel.context.action.ActionExecutor;
import com.intel.context.action.ActionListener;
import com.intel.context.auth.IAuthInternal;
import com.intel.context.core.ContextServiceFacade;
import com.intel.context.exception.ContextException;
import com.intel.context.exception.RestException;
import com.intel.internal.communication.IRestService;

/**
 * Fetches historical states and forwards the result to the listener.
 */
public final class HistoricalStatesExecutor implements ActionExecutor {

    /**
     * TAG for debugging.
     */
    private static final String TAG = HistoricalStatesExecutor.class.getName();

    /**
     * The application context used to get the required
     * resources and to bind to the services.
     */
    private Context context;

    /**
     * The nucleus of Context SDK.
     */
    private ContextServiceFacade contextCore;

    /**
     * Interface to access all the authentication details.
     */
    private IAuthInternal authInternal;

    /**
     * Default constructor for HistoricalStatesExecutor.
     * @param contextCore The Context Framework core.
     * @param context The application context.
     * @param authInternal Interface to access all the authentication details.
     */
    public HistoricalStatesExecutor(final ContextServiceFacade contextCore,
            final Context context, final IAuthInternal authInternal) {
        this.context = context;
        this.contextCore = contextCore;
        this.authInternal = authInternal;
    }

    /**
     * Runs synchronously on the caller's thread. Only a null listener or wrong data type throws;
     * every other outcome reaches the listener through onSuccess, or onError with an ActionException.
     */
    @Override
    public final void execute(final Object data,
            final ActionListener listener) {

        if (listener == null) {
            Log.e(TAG, "Error using action: Invalid Listener");
            throw new IllegalArgumentException("listener cannot be null");
        }

        if (data instanceof HistoricalRequest) {
            HistoricalRequest hist = (HistoricalRequest) data;
            try {
                // Success hands the page from getHistoricalPage straight to the listener.
                listener.onSuccess(contextCore.getHistoricalPage(context, hist));
            } catch (ContextException e) {
                String error = "Historical service getStates Failed: " + e.getMessage();
                Log.e(TAG, "Historical service getStates Failed: ");
                listener.onError(new ActionException(error));
            } catch (RestException e) {
                // An unauthorized response means the access token has to be refreshed
                if (e.getErrorCode() == IRestService.HTTP_UNAUTHORIZED) {
                    // A 401 leads to one token refresh and exactly one retry. A second failure,
                    // including another 401, is reported without retrying again.
                    if (authInternal.refreshToken()) {
                        try {
                            listener.onSuccess(contextCore.getHistoricalPage(context, hist));
                        } catch (ContextException e1) {
                            String error = "Historical service getStates Failed: " + e1.getMessage();
                            Log.e(TAG, "Historical service getStates Failed: ");
                            listener.onError(new ActionException(error));
                        } catch (RestException e2) {
                            String error = "Historical service getStates Failed: " + e2.getMessage();
                            Log.e(TAG, "Historical service getStates Failed: ");
                            listener.onError(new ActionException(error));
                        }
                    } else {
                        // When the refresh fails, no retry is made.
                        String error = "Historical service getStates Failed: Unable to refresh access token";
                        Log.e(TAG, "Historical service getStates Failed: ");
                        listener.onError(new ActionException(error));
                    }
                } else {
                    // Errors other than 401 are reported without a refresh or retry.
                    String error = "Historical service getStates Failed: " + e.getMessage();
                    Log.e(TAG, "Historical service getStates Failed: ");
                    listener.onError(new ActionException(error));
                }
            }
        } else {
            Log.e(TAG, "Error using action: Invalid data object");
            throw new IllegalArgumentException("Invalid data object");
        }
    }
}
