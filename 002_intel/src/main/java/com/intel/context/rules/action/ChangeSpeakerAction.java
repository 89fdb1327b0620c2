/*
 * Switches the speakerphone to the requested state, but only while a call is active and audio is
 * not routed to a wired headset or a Bluetooth SCO link. Every refused case just logs and returns.
 */
package com.intel.context.rules.action;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * 
 * IRuleAction implementation. Let the user turn on/off the speaker
 * 
 */

public final class ChangeSpeakerAction implements IRuleAction {

  private boolean mMode;

  private static final String LOG_TAG = ChangeSpeakerAction.class.getName();

  /**
   * 
   * @param mode
   *          true means speaker turned on false otherwise
   */
  public ChangeSpeakerAction(boolean mode) {
    mMode = mode;
  }

  @Override
  public final void execute(Context context) {
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {
      boolean isSpeakerPhoneOn = audioManager.isSpeakerphoneOn();

      // Headset and SCO are checked before the current state, so with either connected the speaker
      // routing is left alone even when it differs from the request.
      if (audioManager.isWiredHeadsetOn()) {
        Log.e(LOG_TAG, "Cant change speaker, headsets are plugged in");
        return;
      }
      else if (audioManager.isBluetoothScoOn()) {
        Log.e(LOG_TAG, "Cant change speaker, bluetooth is turned on");
        return;
      }

      // Already in the requested state, so setSpeakerphoneOn is skipped.
      if (isSpeakerPhoneOn == mMode) {
        return;
      }

      audioManager.setSpeakerphoneOn(mMode);

    }
    else {
      Log.e(LOG_TAG, "Cant change speaker, there is no call in progress");
    }
  }

}
