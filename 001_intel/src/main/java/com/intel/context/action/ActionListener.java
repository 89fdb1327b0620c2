package com.intel.context.action;

/**
 * The callback interface notifying about the result of an asynchronous operation/action
 *
 */
public interface ActionListener {

	 /**
	  * Called when the operation completes successfully
	  * @param data The data resulting from the computed operation
	  */
   void onSuccess(Object data);
    
   /**
    * Called when the operation throws an exception.
    * @param exception the exception from the failed operation. 
    */
   void onError(ActionException exception);
}
