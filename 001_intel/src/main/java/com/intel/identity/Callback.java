package com.intel.identity;

import com.intel.common.Error;

/**
 * Call back template to be used in asynchronous methods
 *
 */
public interface Callback {
    /**
     * Method to catch the successful response from the request.
     *
     * @param data Data returned by the request (may be null).
     */
    void onSuccess(Object data);

    /**
     * Method to catch the error generated on the request.
     *
     * @param error Error object with all information of the error generated.
     */
    void onFail(Error error);
    
}
