package com.intel.identity;

import com.intel.common.Error;

/**
 * Result of logout; unlike Callback, success carries no data.
 */
public interface LogoutCallback {
	 /**
     * Method to catch the successful response from the request.
     *
     */
    void onSuccess();

    /**
     * Method to catch the error generated on the request.
     *
     * @param error Error object with all information of the error generated.
     */
    void onFail(Error error);
}
