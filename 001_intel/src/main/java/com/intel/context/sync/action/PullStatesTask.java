package com.intel.context.sync.action;

import android.content.Context;
import android.util.Log;

import com.intel.context.core.ContextStates;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.sync.task.ResultCallback;
import com.intel.context.exception.ContextException;

import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.auth.InvalidCredentialsException;

/**
 * Pulls Sensing states on a background thread
 */
public class PullStatesTask implements Runnable {

    private static final String TAG = PullStatesTask.class.getName();

    private Context context;
    private ContextStates contextCore;

    private List<ContextType> contextTypes;
    private List<String> properties;
    private ResultCallback callback;

    /**
     * Creates a new task
     * 
     * @param context application context
     * @param contextCore Sensing session
     * @param contextTypes Context types to pull
     * @param properties item propeties
     * @param callback object status callback
     */
    public PullStatesTask(Context context, ContextStates contextCore, List<ContextType> contextTypes,
    							List<String> properties, ResultCallback callback) {
        this.context = context;
        this.contextCore = contextCore;
        this.contextTypes = contextTypes;
        this.properties = properties;
        this.callback = callback;
    }

    /**
     * The listener is called directly on the thread running this task, not on a new thread as the
     * push tasks do.
     */
    public final void run() {
        Log.d(TAG, "Start synchronizing from Context Sensing");

        try {
            callback.onResult(getStates(contextTypes));
        } catch (SyncFailedException t) {
            callback.onFailure(t);
        } catch (Exception t) {
            // Any other failure, InvalidCredentialsException from getStates included, is wrapped
            // so the listener only ever sees SyncFailedException. Only the message survives. An
            // exception thrown by onResult itself also lands here and turns into an onFailure
            // call.
            callback.onFailure(new SyncFailedException(t.getMessage()));
        }
    }

    /**
     * Pulls the specified context types from Sensing
     * 
     * @param contextTypes items to be pulled
     * @return list of item pulled
     *
     * @throws SyncFailedException there was a problem with the network connection
     * @throws InvalidCredentialsException user is not authorized to access the service
     */
    private List<Item> getStates(List<ContextType> contextTypes)
            throws InvalidCredentialsException, SyncFailedException {
        // Returned exactly as queryHistorical produced it; this method adds no null or empty
        // check.
        List<Item> result = null;
        List<String> types = new ArrayList<String>();

        try {
            for (ContextType type : contextTypes) {
                // Types reach the query in their toString() form.
                types.add(type.toString());
            }

            result = this.contextCore.queryHistorical(this.context, types, this.properties, null);
        } catch (ExceptionInInitializerError e) {
            Log.e(TAG, "Error trying to obtain valid access token to push to sensing");
            Log.e(TAG, "Sensing getStates Failed: " + e.getMessage());
            throw new InvalidCredentialsException("Invalid token, invalid method sequences or unauthorized");
        } catch (ContextException e) {
            Log.e(TAG, "Sensing getStates Failed: " + e.getMessage());
            // The ContextException is not attached; only its logged message records the cause.
            throw new SyncFailedException("External service unavailable");
        }

        return result;
    }
}
