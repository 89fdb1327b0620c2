package com.intel.context.sensing;

import com.intel.context.error.ContextError;

/**
 * Informs the caller that the item has been successfully set.
 *
 */
public interface SetItemCallback {
  /**
   * Callback called when the item has been successfully set.
   */
  public void onSuccess();
  
  /**
   * Callback called when an error occurs.
   * 
   * @param error the error occurred.
   */
  public void onError(ContextError error);
}
