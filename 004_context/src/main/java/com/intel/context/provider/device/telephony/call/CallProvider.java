/*
 * Starts and stops call-state monitoring: start reads the ring settings, builds a
 * CallStateListener with the telephony and audio services and the publisher, and subscribes it to
 * call-state changes; stop unsubscribes it and only works after start has set the telephony
 * manager.
 */
package com.intel.context.provider.device.telephony.call;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.intel.context.error.ContextProviderException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.device.telephony.call.stateHarvester.CallStateListener;

/**
 * @brief This class registers the CallStateListener in the context.
 *
 */
public class CallProvider implements IStateProvider {

	private TelephonyManager mTelephonyManager;
	private AudioManager mAudioManager;
	private IProviderPublisher mPublisher = null;
	private CallStateListener mCallListener;

	@Override
	public void start(Context context, IProviderPublisher publisher, Bundle settingsBundle) throws ContextProviderException {

		this.mPublisher = publisher;
		int ringsPerNotification = 0;
		int ringDelay = 0;
		
		if(settingsBundle != null)
		{
			// Bundle.getInt returns 0 when a key is missing; CallStateListener keeps its own
			// defaults (3000 ms, 3 rings) for delays under 500 and ring counts under 1, so an
			// absent setting falls back to them.
			ringDelay = settingsBundle.getInt("RING_DELAY");
			ringsPerNotification = settingsBundle.getInt("RINGS_PER_NOTIFICATION");
		}
		
		try {

			this.mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			this.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);			
			this.mCallListener = new CallStateListener(ringDelay, ringsPerNotification, mPublisher, mAudioManager, context);
			this.mTelephonyManager.listen(mCallListener, PhoneStateListener.LISTEN_CALL_STATE);

		} catch (Exception e) {
			// Any failure getting services or subscribing surfaces as this exception; the original
			// cause is not kept.
			throw new ContextProviderException("Error enabling provider, " +
					"check required permissions.");
		}

	}

	@Override
	public void stop() {
		mTelephonyManager.listen(this.mCallListener, PhoneStateListener.LISTEN_NONE);
		this.mCallListener = null;

	}

}
