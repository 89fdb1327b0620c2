/*
 * Publishes device information once on start and again whenever the media scanner finishes a file
 * location, through a DeviceInfoReceiver. start checks the phone-state permission, publishes at
 * once, then registers the receiver. stop unregisters it, so it must follow a start that reached
 * registration, because unregistering a receiver that was never registered throws.
 */
package com.intel.context.provider.deviceinfo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.deviceinfo.receiver.DeviceInfoReceiver;
import com.intel.util.Utils;

/**
 * Gets device's information.
 */

public final class DeviceInfoProvider implements IStateProvider {
    private IProviderPublisher publisher = null;
    private DeviceInfoReceiver receiver = null;
    private Context context;

    @Override
    public void start(final Context androidContext,
            final IProviderPublisher providerPublisher, final Bundle bundle) throws ContextProviderException {
        context = androidContext;
        publisher = providerPublisher;

        // Check the READ_PHONE_STATE permission
        if (androidContext != null) {
            Utils.checkPermission(androidContext, "android.permission.READ_PHONE_STATE");
        }

        try {
            // Failures while building the receiver or during the first publish become a
            // ContextProviderException carrying the cause's message.
            receiver = new DeviceInfoReceiver(context, publisher);
            receiver.publishDeviceInfo();
        } catch (Exception e) {
            throw new ContextProviderException("Error enabling provider, check required permissions."
                    + e.getMessage());
        }

        final IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // The scan-finished broadcast carries a file URI, and a filter with no data scheme matches
        // only intents that have no data.
        filter.addDataScheme("file");
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void stop() {
        publisher = null;
        context.unregisterReceiver(receiver);
    }
}
