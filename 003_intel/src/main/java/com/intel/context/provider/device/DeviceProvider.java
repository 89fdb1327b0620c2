/*
 * Publishes device information once when started and again each time the media scanner finishes on
 * a file path. start creates a DeviceInformationReceiver, calls its publish method directly for
 * the first snapshot, and then registers the same receiver for the scanner broadcast. stop
 * unregisters it, so it must follow a successful start.
 */
package com.intel.context.provider.device;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.intel.util.Utils;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.deviceinfo.DeviceInformationReceiver;
import com.intel.context.exception.ContextProviderException;

/**
 * Implementation of IStateProvider for retrieving the devices basic data
 * information.
 * 
 */
public final class DeviceProvider implements IStateProvider {
    private IProviderPublisher publisher = null;
    private Context context;
    private DeviceInformationReceiver receiver = null;

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.intel.context.provider.IStateProvider#start(android.content.Context,
     * com.intel.context.provider
     * .IProviderPublisher, android.os.Bundle)
     */
    @Override
    public void start(Context context, IProviderPublisher publisher, Bundle settings)
            throws ContextProviderException {

        this.context = context;
        this.publisher = publisher;

        // The phone state permission is needed because the receiver reads the line number.
        if (this.context != null) {
            // Check if the corresponding permission is granted
            Utils.checkPermission(this.context, Manifest.permission.READ_PHONE_STATE);
        }

        // Any failure while building or first publishing is wrapped in a ContextProviderException
        // with the original message appended, and no receiver is registered.
        try {
            receiver = new DeviceInformationReceiver(this.context,
                    this.publisher);
            receiver.publishDeviceInfo();
        } catch (Exception ex) {
            throw new ContextProviderException("Error enabling provider, check required permissions." + ex.getMessage());
        }

        // The scanner-finished broadcast carries a file URI, so the filter needs the "file" scheme
        // to match it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addDataScheme("file");
        this.context.registerReceiver(receiver, filter);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.intel.context.provider.IStateProvider#stop()
     */
    @Override
    public void stop() {
        publisher = null;
        this.context.unregisterReceiver(receiver);
    }
}
