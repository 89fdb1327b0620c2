package com.intel.context.core;

import android.os.Bundle;

import com.intel.context.Type;
import com.intel.context.error.ContextProviderException;

/**
 * ILocalService.
 * <p>This interface lists the different functionalities of the Local Service.</p>
 */
public interface ILocalService {
	
	/**
	 * enableProvider.
	 * <p>Enables the provider associated with the given type passed as parameters.</p> 
	 * @param state The state type
	 * @param settings The provider initialization parameters
	 * @throws StartedStateProviderException
	 * @throws ContextProviderException 
	 */
	public void enableProvider(Type state, Bundle settings) throws StartedStateProviderException, ContextProviderException;
	
	/**
	 * disableProvider.
	 * <p>Disables the provider associated with the given type passed as parameters.</p> 
	 * @param state The state type
	 * @throws ContextProviderException 
	 */
	public void disableProvider(Type state) throws ContextProviderException;
	
	/**
	 * getStateManager.
	 * <p>Gets an instance of the State Manager</p>
	 * @return IStateManager The State Manager object
	 */
	public IStateManager getStateManager();
}
