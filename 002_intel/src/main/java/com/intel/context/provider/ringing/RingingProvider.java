/*
 * Listens for phone call-state changes and passes them, with ring settings, to a
 * RingingStateListener that reports through the given publisher. start stores the publisher,
 * checks three permissions, reads the ring delay and rings per notification from the optional
 * settings, then registers the listener with the TelephonyManager. stop unregisters it. stop uses
 * the telephonyManager and listener that start set, so start must have completed first.
 */
package com.intel.context.provider.ringing;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.provider.ContentQueryHelper;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.internal.phone.ringing.listener.RingingStateListener;
import com.intel.context.util.ValueUtils;
import com.intel.util.Utils;

/**
 * Ringing Provider.
 */
public class RingingProvider implements IStateProvider {

    /**
     * The tag used for logging.
     */
    private static final String TAG = RingingProvider.class.getSimpleName();

    /**
     * Telephony manager class.
     */
    private TelephonyManager telephonyManager;

    /**
     * Phone state listener class.
     */
    private RingingStateListener phoneStateListener;

    /**
     * Audio manager class.
     */
    private AudioManager audioManager;

    /**
     * The Provider publisher.
     */
    private IProviderPublisher publisher = null;

    /**
     * Starts the provider.
     * @param context Application context.
     * @param publisher The provider publisher.
     * @param settings Settings with values for ring delay and rings per notification.
     */
    @Override
    public final void start(final Context context, final IProviderPublisher publisher,
            final Bundle settings) throws ContextProviderException {
        this.publisher = publisher;

        // Both values stay 0 when settings is null.
        int ringDelay = 0;
        int ringsPerNotification = 0;

        // These checks run outside the try block below, so whatever they throw is not rewrapped
        // into the permissions message.
        Utils.checkPermission(context, "android.permission.READ_CONTACTS");
        Utils.checkPermission(context, "android.permission.READ_PHONE_STATE");
        Utils.checkPermission(context, "android.permission.READ_CALL_LOG");

        if (settings != null) {
           // If either key fails the integer check, the whole bundle is rejected before any value
           // is read.
           if (!ValueUtils.isTypeCompatible(settings, Integer.class,
                   "RING_DELAY")
                   || !ValueUtils.isTypeCompatible(settings, Integer.class,
                   "RINGS_PER_NOTIFICATION")) {
               Log.e(TAG, "Settings has an invalid type");
               throw new ContextProviderException("Settings has an invalid type");
           }

           // Bundle.getInt yields 0 for a key with no mapping.
           ringDelay = settings.getInt("RING_DELAY");
           ringsPerNotification = settings.getInt("RINGS_PER_NOTIFICATION");
        }

        try {
            this.telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            this.audioManager =
                    (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            ContentQueryHelper queryHelper = new ContentQueryHelper(context);

            this.phoneStateListener = new RingingStateListener(ringDelay, ringsPerNotification,
                    this.publisher, this.audioManager, context, queryHelper);
            // Registering with LISTEN_CALL_STATE makes the listener receive call-state changes
            // until stop replaces the mask with LISTEN_NONE.
            this.telephonyManager.listen(this.phoneStateListener,
                    android.telephony.PhoneStateListener.LISTEN_CALL_STATE);

        } catch (Exception e) {
            // Any setup failure, including a system service that comes back null, is reported with
            // this fixed text, and the original exception is discarded.
            throw new ContextProviderException(
                    "Error enabling provider, check required permissions.");
        }
    }

    @Override
    public void stop() {
        // LISTEN_NONE must be applied to the same listener instance, so the reference is cleared
        // only afterwards.
        this.telephonyManager.listen(this.phoneStateListener,
                android.telephony.PhoneStateListener.LISTEN_NONE);
        this.phoneStateListener = null;

    }
}
