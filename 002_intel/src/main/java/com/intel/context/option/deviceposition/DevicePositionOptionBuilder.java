/*
 * Builds a device-position bundle whose option JSON holds only the shared keys that processOption
 * adds to an empty object.
 */
package com.intel.context.option.deviceposition;

import android.os.Bundle;

import com.intel.context.option.OptionBuilder;

public class DevicePositionOptionBuilder extends OptionBuilder {

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();

        bundle.putString("option", processOption("{}"));
        return bundle;
    }
}
