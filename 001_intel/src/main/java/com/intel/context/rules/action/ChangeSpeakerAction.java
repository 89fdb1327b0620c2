package com.intel.context.rules.action;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * Change speaker action
 *
 */

public final class ChangeSpeakerAction implements IRuleAction {
    private static final String LOG_TAG = ChangeSpeakerAction.class.getName();
    private boolean mMode;

    /**
     * Constructor with a parameter
     *
     * @param mMode the speakerphone state to set
     */
    public ChangeSpeakerAction(boolean mMode) {
        this.mMode = mMode;
    }

    @Override
    public void execute(Context context) {
        AudioManager audioManager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Acts only during a call. Wired headset and Bluetooth SCO are checked before the speaker
        // state, so audio routed to them is never moved to the speaker.
        if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {
            boolean flag = audioManager.isSpeakerphoneOn();

            // Unable to change speaker configuration while headset is active
            if (audioManager.isWiredHeadsetOn()) {
                Log.e(LOG_TAG, "Cant change speaker, headsets are plugged in");
                return;
            }

            // Unable to change speaker configuration while bluetooth is turned on
            if (audioManager.isBluetoothScoOn()) {
                Log.e(LOG_TAG, "Cant change speaker, bluetooth is turned on");
                return;
            }

            // Speaker is already in the requested mode
            if (flag == mMode) {
                // No call is made when the speaker is already in the requested state.
                return;
            }

            audioManager.setSpeakerphoneOn(mMode);
            Log.e(LOG_TAG, "Changing speaker mode to " + mMode);
        } else {
            Log.e(LOG_TAG, "Cant change speaker, there is no call in progress");
        }
    }
}
