/*
 * Gives callers one entry point for the context-state REST operations: each method builds a fresh
 * ContextStateService around the AuthInternal instance for the given Android context and forwards
 * its arguments, so no state is kept between calls and exceptions pass through unchanged.
 */
package com.intel.context.core;

import android.content.Context;

import com.intel.context.action.handler.HistoricalRequest;
import com.intel.context.auth.AuthInternal;
import com.intel.context.exception.ContextException;
import com.intel.context.exception.RestException;
import com.intel.context.historical.Page;
import com.intel.context.item.Item;

import java.util.List;

public class ContextServiceFacade {

	public Page getHistoricalPage(Context context,final HistoricalRequest request) throws ContextException, RestException{
		ContextStateService service = new ContextStateService(AuthInternal.getInstance(context));
		return service.getHistoricalPage(context,request);
	}
	
	public void setHistoricalStates(Context context, final List<Item> items) throws ContextException, RestException{
		ContextStateService service = new ContextStateService(AuthInternal.getInstance(context));
		 service.setHistoricalStates(items);
	}
	
	public List<Item> getContextStates(Context context,final List<String> types, final List<String> devices, final List<String> activities) throws ContextException, RestException{
		ContextStateService service = new ContextStateService(AuthInternal.getInstance(context));
		return service.getContextStates(types, devices, activities);
	}
	
	public void setContextStates(Context context,final List<Item> states) throws ContextException, RestException{
		ContextStateService service = new ContextStateService(AuthInternal.getInstance(context));
		// Only this operation passes the Android context on, because the service needs it to read
		// the device ID that marks the owner of the uploaded states.
		service.setContextStates(states, context);
	}
}
