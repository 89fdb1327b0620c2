/*
 * Publishes device information through the given publisher. start builds a harvester that sends
 * one full snapshot right away, then registers that same harvester to receive
 * media-scanner-finished broadcasts, so each finished scan publishes the snapshot again. stop
 * drops the publisher and unregisters the receiver, so it needs the context and harvester that a
 * successful start sets.
 */
package com.intel.context.provider.device.information;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.intel.context.error.ContextProviderException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.device.information.stateHarvester.DeviceInformationHarvester;

/**
 * This class is in charge of calling the different harvesters
 * implemented in harvester class.
 *
 */

public class DeviceInformationProvider implements IStateProvider{

    private Context mContext = null;
    private IProviderPublisher mPublisher = null;
    private DeviceInformationHarvester deviceHarvester = null;

    @Override
    public void start(Context context, IProviderPublisher publisher, Bundle parameters)
            throws ContextProviderException {
        mContext = context;
        mPublisher = publisher;
        try {
            //Obtain full device information and publish it
            deviceHarvester = new DeviceInformationHarvester(mContext, mPublisher);
            deviceHarvester.getFullDeviceInformation();
        } catch (Exception e) {
            // If building or publishing the first snapshot fails, start ends here, before any
            // receiver is registered.
            throw new ContextProviderException("Error enabling provider, check required permissions."+e.getMessage());
        }
        // Register receivers for external memory status change
        IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media-scanner broadcasts carry a file URI, so the filter must name this scheme to match
        // them.
        mediaFilter.addDataScheme("file");
        mContext.registerReceiver(deviceHarvester, mediaFilter);

    }

    @Override
    public void stop() {
        mPublisher = null;
        mContext.unregisterReceiver(deviceHarvester);
    }


}
