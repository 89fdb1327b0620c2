/*
 * Turns a ringer argument and a media argument into AudioManager calls, checked at construction
 * and applied in execute. The ringer argument is a percentage or one of the mode constants, and
 * the media argument is a percentage. Each percentage is scaled against its stream's maximum, and
 * -1 leaves the matching part unchanged.
 */
package com.intel.context.rules.action;

import android.content.Context;
import android.media.AudioManager;

/**
 * 
 * IRuleAction implementation. Let the user change the ringer settings
 * 
 */

public final class ChangeRinger implements IRuleAction {

  public final static int RINGER_MODE_VIBRATE = 0;

  public final static int RINGER_MODE_SILENT = -2;

  public final static int RINGER_MODE_VIBRATE_AND_SILENT = -3;

  /**
   * You DON'T need to modify ringer or silent mode
   */
  public final static int MODE_NO_CHANGE = -1;

  private final static int HUNDRED_FACTOR = 100;

  private int mRingerVolume;

  private int mMediaVolume;

  private final static String TAG = ChangeRinger.class.getSimpleName();

  /**
   * 
   * @param ringer
   *          ring tone and notification volume
   * @param media
   *          media volume
   */
  public ChangeRinger(int ringer, int media) {

    // Accepts ringer values from -3 up and media values from -1 up; anything lower is rejected
    // before any audio call is made. A ringer of -1 matches no branch in execute, so the ringer is
    // left alone.
    if (ringer < RINGER_MODE_VIBRATE_AND_SILENT || media < MODE_NO_CHANGE) {
      throw new IllegalArgumentException("Invalid values");
    }

    this.mRingerVolume = ringer;
    this.mMediaVolume = media;
  }

  @Override
  public final void execute(Context context) {
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    // Ring and notification streams share one percentage, scaled to each stream's own maximum with
    // integer division: a maximum of 7 at 50 gives 7*50/100 = 3.
    if (mRingerVolume > 0) {
      audioManager.setStreamVolume(
          AudioManager.STREAM_RING,
          (audioManager.getStreamMaxVolume(AudioManager.STREAM_RING) * mRingerVolume)
              / HUNDRED_FACTOR, 0);

      audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
          (audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) * mRingerVolume)
              / HUNDRED_FACTOR, 0);
    }
    else if (mRingerVolume == RINGER_MODE_VIBRATE) {
      audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
          AudioManager.VIBRATE_SETTING_ON);
    }
    else if (mRingerVolume == RINGER_MODE_SILENT) {
      audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
          AudioManager.VIBRATE_SETTING_ONLY_SILENT);
    }
    else if (mRingerVolume == RINGER_MODE_VIBRATE_AND_SILENT) {
      // Silent is set and then vibrate, so vibrate is the ringer mode left in effect.
      audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
      audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
    }

    // Zero is a valid media value and sets the music stream to 0; -1 skips it.
    if (mMediaVolume >= 0) {
      audioManager.setStreamVolume(
          AudioManager.STREAM_MUSIC,
          (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * mMediaVolume)
              / HUNDRED_FACTOR, 0);
    }

  }
}
