/*
 * Pairs one IStateProvider with a started flag, so the registry can refuse a second start and skip
 * providers that never ran.
 */
package com.intel.context.provider;

import android.content.Context;
import android.os.Bundle;

import com.intel.context.core.StartedStateProviderException;
import com.intel.context.error.ContextProviderException;

public class ProviderInfo {

	 private IStateProvider provider;
	 private boolean started;
	 
	 public ProviderInfo(IStateProvider provider)
	 {
		 this.provider = provider;
		 this.started = false;
	 }
	 
	 public IStateProvider getProvider()
	 {
		 return provider;
	 }
	 
	 /**
	  * The flag is set only after provider.start returns. A provider whose start throws stays
	  * marked stopped and can be started again.
	  */
	 public void start(Context context , ProviderRegistry publisher, Bundle options) throws ContextProviderException, StartedStateProviderException
	 {
		if(!started)
		{
			provider.start(context, publisher, options);
			this.started = true;
		}
		else
			throw new StartedStateProviderException("State Provider already enabled");
	 }
	 
	 public void stop() throws ContextProviderException
	 {
		 
		 // Any exception from provider.stop, checked or not, becomes a ContextProviderException,
		 // and started then keeps its old value.
		 try
		 {
			 provider.stop();
			 this.started = false;
		 }
		 catch(Exception e)
		 {
			 	throw new ContextProviderException("Error stopping provider");
		 }
	 }

	public boolean isStarted() {
		return started;
	}

	public void setStarted(boolean started) {
		this.started = started;
	} 	 
}
