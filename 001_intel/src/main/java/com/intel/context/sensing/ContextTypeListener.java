package com.intel.context.sensing;

import com.intel.context.error.ContextError;
import com.intel.context.item.Item;

/**
 * Implemented by components that want to receive asynchronous events from requests of subscription.
 *
 */
public interface ContextTypeListener {
  /**
   * Callback called when a new context item has been retrieved.
   * 
   * @param item the new context item retrieved.
   */
  public void onReceive(Item item);
  
  /**
   * Callback called when an error occurs.
   * 
   * @param error the error occurred.
   */
  public void onError(ContextError error);
  
}
