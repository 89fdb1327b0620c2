package com.intel.context.sync.action;

import android.content.Context;
import android.util.Log;

import com.intel.context.core.ContextStates;
import com.intel.context.item.Item;
import com.intel.context.sync.task.ResultCallback;
import com.intel.context.exception.ContextException;

import java.io.SyncFailedException;
import java.util.List;

import org.apache.http.auth.InvalidCredentialsException;

/**
 * Pushes current context items to the Cloud on a background thread
  */
public class PushStatesTask implements Runnable {
	
    private static final String TAG = PushStatesTask.class.getName();

    private Context context;
    private ContextStates contextCore;

    private List<Item> items;
    private ResultCallback callback;

    /**
     * Creates a new task
     * 
     * @param context Application context
     * @param contextCore Sensing session
     * @param items items to be pushed
     * @param callback object status callback
     */
    public PushStatesTask(Context context, ContextStates contextCore, List<Item> items, ResultCallback callback) {
        this.context = context;
        this.contextCore = contextCore;

        this.items = items;
        this.callback = callback;
    }

    public final void run() {
        try {
            List<Item> toSend = items;

            // An empty list skips the network call but is still delivered as a success. A null
            // list is delivered as a failure through the generic handler.
            if (!toSend.isEmpty()) {
                try {
                    this.contextCore.setContextStates(context, toSend);
                } catch (ExceptionInInitializerError e) {
                    Log.e(TAG, "Error trying to obtain valid access token to push to sensing");
                    Log.e(TAG, "Sensing setStates Failed: " + e.getMessage());
                    throw new InvalidCredentialsException("Invalid token, invalid method sequences or unauthorized");
                } catch (ContextException e) {
                    Log.e(TAG, "Sensing setStates Failed: " + e.getMessage());
                    throw new SyncFailedException("External service unavailable");
                }
            }

            // Delivers the same list reference that was sent, not a service response.
            deliver(items);
        } catch (SyncFailedException t) {
            deliver(t);
        } catch (Exception t) {
            deliver(new SyncFailedException(t.getMessage()));
        }
    }

    /**
     * Helper method, decides how to deliver the response to the client
     * 
     * @param result task result or failure
     */
    private void deliver(Object result) {
        // A new thread per delivery keeps the listener off the task's thread; concurrent tasks can
        // deliver concurrently.
        Thread listenerThread = new Thread(new ResultDispatcher(result, callback));
        listenerThread.start();
    }
}
