package com.intel.context.core;

import android.os.Bundle;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.provider.ProviderManager;
import com.intel.context.statemanager.StateManagerApi;

/**
 * Operations a client uses on the local context service: enabling and disabling providers,
 * checking which are running, and reaching the shared state manager and provider registry.
 * LocalService implements it and synchronizes every provider call.
 */
public interface ILocalService {

  /**
   * Enables a provider. Settings bundle is provider and usage specific, can be null
   *
   * @param type  wanted provider to enable
   */
  void enableProvider(ContextType type, Bundle settings) throws ProviderEnableException, ContextProviderException;

  /**
   * Disables the given provider
   *
   * @param type  provider type to disable
   */
  void disableProvider(ContextType type) throws ContextProviderException;

  /**
   * Disables all providers
   */
  void disableProviders() throws ContextProviderException;

  /**
   * Tells if the given provider is running
   *
   * @param type  wanted provider type to check
   * @return true if it's running, false otherwise
   */
  boolean isProviderRunning(ContextType type);

  /**
   * Tells if there's any provider running
   *
   * @return true if it's running, false otherwise
   */
  boolean isProvidersRunning();

  /**
   * Returns the state manager instance
   * 
   * @return a state manager instance
   */
  StateManagerApi getStateManager();
  
  /**
   * Returns a provider registry instance
   * 
   * @return the provider registry instance
   */
  ProviderManager getProviderRegistry();
}
