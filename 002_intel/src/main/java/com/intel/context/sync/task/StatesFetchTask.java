/*
 * Fetches the current states for a set of context types and state names from the context service
 * and passes the resulting items to the callback. Unlike the set tasks, it calls onResult or
 * onFailure directly on the thread running it rather than on a new thread. An unauthorized REST
 * error leads to one token refresh and one retry. Every other handled failure becomes a
 * SyncFailedException.
 */
package com.intel.context.sync.task;

import android.content.Context;
import android.util.Log;

import com.intel.context.auth.IAuthInternal;
import com.intel.context.core.ContextServiceFacade;
import com.intel.context.exception.ContextException;
import com.intel.context.exception.RestException;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.internal.communication.IRestService;

import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.List;

public class StatesFetchTask implements Runnable {
	private static final String logTag = StatesFetchTask.class.getName();

	private Context context;
	private List<ContextType> contextTypes;
	private List<String> stateNames;
	private ResultCallback callback;
	private IAuthInternal auth;
	private ContextServiceFacade contextService;
	
	public StatesFetchTask(Context context, ContextServiceFacade contextService, List<ContextType> contextTypes, List<String> stateNames, ResultCallback callback, IAuthInternal auth) {
		this.context = context;
		this.contextService = contextService;
		this.contextTypes = contextTypes;
		this.stateNames = stateNames;
		this.callback = callback;
		this.auth = auth;
	}

    @Override
    public final void run() {
		try {
			// The contextTypes field is passed explicitly because fetchStates works on its
			// parameter, not on the field.
			this.callback.onResult(this.fetchStates(contextTypes));
		} catch (SyncFailedException e) {
			this.callback.onFailure(e);
		}
    }

	private List<Item> fetchStates(List<ContextType> contextTypes) throws SyncFailedException {
		List<Item> items;
		// Types are converted with toString before the call; for example, two types give a
		// two-element name list in the same order.
		List<String> typeNames = new ArrayList<String>();

		try {
			for (ContextType type : contextTypes) {
				typeNames.add(type.toString());
			}
			items = this.contextService.getContextStates(this.context, typeNames, this.stateNames, null);
		} catch (ContextException e) {
			String msg = "Sensing getStates Failed: " + e.getMessage();
			Log.e(logTag, "Sensing getStates Failed: ");
			throw new SyncFailedException(msg);
		} catch (RestException e) {
			// Only HTTP unauthorized triggers a refresh; if the refresh returns false, the failure
			// says the token could not be refreshed.
			if (e.getErrorCode() == IRestService.HTTP_UNAUTHORIZED) {
				// authorization error, try to refresh token
				if (this.auth.refreshToken()) {
					try {
						// Reuses the typeNames built for the first attempt, so the retry sends the
						// same request.
						items = this.contextService.getContextStates(this.context, typeNames, this.stateNames, null);
					} catch (ContextException e1) {
						String msg = "Sensing getStates Failed: " + e1.getMessage();
						Log.e(logTag, "Sensing getStates Failed: ");
						throw new SyncFailedException(msg);
					} catch (RestException e1) {
						String msg = "Sensing getStates Failed: " + e1.getMessage();
						Log.e(logTag, "Sensing getStates Failed: ");
						throw new SyncFailedException(msg);
					}
				} else {
					String msg = "Sensing getStates Failed: Unable to refresh access token";
					// Unlike the other branches, this log line includes the full message.
					Log.e(logTag, msg);
					throw new SyncFailedException(msg);
				}
			} else {
				String msg = "Sensing getStates Failed: " + e.getMessage();
				Log.e(logTag, "Sensing getStates Failed: ");
				throw new SyncFailedException(msg);
			}
		}

		// Reached only after a successful first attempt or retry, so items is always assigned
		// here.
		return items;
	}
}
