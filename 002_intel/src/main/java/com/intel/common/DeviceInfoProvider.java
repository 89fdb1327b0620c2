package com.intel.common;

import android.content.Context;

import com.intel.aware.awareservice.client.AwareServiceLocator;

/**
 * Gives the locator that reads this device's id.
 */
public class DeviceInfoProvider {

    public AwareServiceLocator getLocator(Context context) {
        return new AwareServiceLocator(context);
    }
}
