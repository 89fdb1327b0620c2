package com.intel.context.core;

import android.os.Bundle;

import com.intel.context.item.ContextType;
import com.intel.context.statemanager.StateManagerApi;
import com.intel.context.exception.ContextProviderException;

/**
 * 
 * The root interface for the LocalService class. The ConnectionCallback
 * passed to LocalService.startService is provided with this ILocalService.
 *
 */
public interface ILocalService
{
	/**
   * Enables a context provider of the given type
   * 
   * @param type the context type
   * @param options the options bundle to configure the provider
   * 
   * @throws ContextProviderException if the requested provider cannot be
   * started
   */
  void enableProvider(ContextType type, Bundle options) throws ContextServiceError, ContextProviderException;
  
  /**
   * Disables a context provider of the given type
   * 
   * @param type the context type to be disabled
   */
  void disableProvider(ContextType type) throws ContextProviderException;

  /**
   * Disables all context providers
   * 
   */
  void disableProviders() throws ContextProviderException;

  /**
   * Checks if a context provider is running for a given Context Type
   * 
   * @return	true if it is running; false otherwise
   */
  boolean isProviderRunning(ContextType type);
  
  /**
   * Checks if there is any context provider running
   * 
   * @return	true if there is any; false otherwise
   */
  boolean isProvidersRunning();

  /**
   * Returns the State Manager through which users can get and update context
   * items
   * 
   * @return the state manager
   */
  StateManagerApi getStateManager();
}
