package com.intel.context.sensing;

import com.intel.context.error.ContextError;
import com.intel.context.item.Item;

/**
 * Receives the result of a request for a context item.
 *
 */
public interface GetItemCallback {
  /**
   * Delivers the application the requested data.
   * 
   * @param item the data requested.
   */
  public void onResult(Item item);
  
  /**
   * Callback called when an error occurs.
   * 
   * @param error the error occurred.
   */
  public void onError(ContextError error);
}
