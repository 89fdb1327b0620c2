/*
 * Starts and stops call-state monitoring for the context framework. start checks three
 * permissions, reads the optional ring settings, gets the telephony and audio services, and
 * registers a RingingStateListener that publishes through the given publisher. stop unregisters
 * that same listener, so it relies on start having filled the telephonyManager and listener fields
 * first.
 */
package com.intel.context.provider.calls;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.intel.util.Utils;
import com.intel.context.util.ValueUtils;
import com.intel.context.provider.ContentQueryHelper;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.internal.phone.ringing.listener.RingingStateListener;
import com.intel.context.exception.ContextProviderException;

/**
 * This class is used to provide the ability for an application to obtain information
 * about incoming ringing calls on the device.
 *
 */
public class CallStateProvider implements IStateProvider {

    private static final String TAG = CallStateProvider.class.getSimpleName();
    /**
     * Set by start and handed to the listener, which does the publishing; this class never
     * publishes itself.
     */
    private IProviderPublisher publisher = null;
    /**
     * Kept so stop can unregister the exact instance that start registered.
     */
    private RingingStateListener listener;
    private TelephonyManager telephonyManager;
    private AudioManager audioManager;

    /**
     * Starts listening to the call state of the device.
     * @throws ContextProviderException if the settings are invalid or the
     * provider cannot be enabled
     *
     */
    @Override
    public final void start(final Context context, final IProviderPublisher publisher,
            final Bundle settings) throws ContextProviderException {
        this.publisher = publisher;
        int ringDelay = 0;
        int ringsPerNotification = 0;
        
        // All three permissions are checked before settings are read or any service is touched.
        Utils.checkPermission(context, "android.permission.READ_CONTACTS");
        Utils.checkPermission(context, "android.permission.READ_PHONE_STATE");
        Utils.checkPermission(context, "android.permission.READ_CALL_LOG");

        // Without settings both values stay 0, and RingingStateListener then keeps its defaults of
        // 3000 ms and 3 rings.
        if (settings != null) {
            // If either key fails the Integer type check, start throws before any service is
            // touched.
            if (!ValueUtils.isTypeCompatible(settings, Integer.class, "RING_DELAY")
                    || !ValueUtils.isTypeCompatible(settings,
                            Integer.class, "RINGS_PER_NOTIFICATION")) {
                Log.e(TAG, "Settings has an invalid type");
                throw new ContextProviderException("Settings has an invalid type");
            }
            // Bundle.getInt returns 0 for a missing key, so an absent key behaves like having no
            // settings.
            ringDelay = settings.getInt("RING_DELAY");
            ringsPerNotification = settings.getInt("RINGS_PER_NOTIFICATION");
        }

        // Any failure while getting services or registering is rethrown as
        // ContextProviderException with a fixed message, and the original exception is not
        // attached.
        try {

            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            ContentQueryHelper callLogProvider = new ContentQueryHelper(context);

            listener = new RingingStateListener(ringDelay, ringsPerNotification, this.publisher,
                    audioManager, context, callLogProvider);

            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);


        } catch (Exception e) {
            throw new ContextProviderException("Error enabling provider, check required permissions.");
        }
    }
    
    @Override
    public void stop() {
        // LISTEN_NONE with the registered instance ends its call-state subscription; clearing the
        // field means a later start builds a fresh listener.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        listener = null;
    }



}
