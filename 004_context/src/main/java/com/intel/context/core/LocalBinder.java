package com.intel.context.core;

import android.os.Binder;

/**
 * LocalBinder.
 * <p>Local binder which returns access to Local Service interface methods (enableProvider, disableProvider and getStateManager)</p>
 * @see ILocalService
 */
public class LocalBinder extends Binder {
	
	/**
	 * getService.
	 * <p>This method get an instance to the local service.</p>
	 * @return ILocalService The local service (implemented as a singleton)
	 */
    public ILocalService getService() {
        // Return this instance of LocalService so clients can call public methods
        return LocalService.getInstance();
    }
}
