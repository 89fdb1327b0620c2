package com.intel.context.rules.action;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * Changes Ringer configuration, depending on volume and media parameters.
 * This class allows to change the ringer and notification volume
 * ({@link android.media.AudioManager#STREAM_NOTIFICATION} and
 * {@link android.media.AudioManager#STREAM_RING}), the multimedia volume
 * ({@link android.media.AudioManager#STREAM_MUSIC}) will change only when
 * the volume is not set to {@link ChangeRinger#MODE_NO_CHANGE}. To change
 * the status of the ringer the parameters can be:
 * <ul>
 * <li><code>Volume level</code>: positive int, percentage of the maximum volume</li>
 *
 * <li>{@link ChangeRinger#RINGER_MODE_SILENT}: int equal to -2, the ringer
 * vibrates only in silent mode.</li>
 * <li>{@link ChangeRinger#RINGER_MODE_VIBRATE}: int equal to 0, turns the
 * ringer vibration on.</li>
 * <li>{@link ChangeRinger#RINGER_MODE_VIBRATE_AND_SILENT}: int equal to -3, sets
 * the ringer mode to silent and then to vibrate.</li>
 * <li>{@link ChangeRinger#MODE_NO_CHANGE}: int equal to -1, doesn't change the
 * ringer mode</li>
 * </ul>
 *
 */
public final class ChangeRinger implements IRuleAction {
    public static final int RINGER_MODE_VIBRATE_AND_SILENT = -3;
    public static final int RINGER_MODE_SILENT = -2;
    public static final int MODE_NO_CHANGE = -1;
    public static final int RINGER_MODE_VIBRATE = 0;
    private static final String TAG = ChangeRinger.class.getSimpleName();
    private static final int HUNDRED_FACTOR = 100;
    private int mMediaVolume;
    private int mRingerVolume;

    /**
     * Constructor
     *
     * @param ringerVolume (-3 to 100)
     * @param mediaVolume  (-1 to 100)
     */
    public ChangeRinger(int ringerVolume, int mediaVolume) {
        // Only the lower bounds are enforced. Ringer values from -3 to 0 select modes, and
        // positive values are percentages.
        if ((ringerVolume < RINGER_MODE_VIBRATE_AND_SILENT)
                || (mediaVolume < MODE_NO_CHANGE)) {
            throw new IllegalArgumentException("Invalid values");
        }
        mRingerVolume = ringerVolume;
        mMediaVolume = mediaVolume;
    }

    public void execute(Context context) {
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);

        // Each stream is scaled against its own maximum with truncating integer division. With a
        // maximum of 7 at 50%, 7 * 50 / 100 = 3. Flag 0 shows no UI and plays no sound.
        if (mRingerVolume > 0) {
            int ringerCurrentVolume = (audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_RING)) * mRingerVolume
                    / HUNDRED_FACTOR;
            int notificationCurrentVolume = (audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)) * mRingerVolume
                    / HUNDRED_FACTOR;
            audioManager.setStreamVolume(AudioManager.STREAM_RING,
                    ringerCurrentVolume, 0);
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
                    notificationCurrentVolume, 0);
            Log.d(TAG, "The ringer notification volume was changed");
        } else if (mRingerVolume == RINGER_MODE_VIBRATE) {
            audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                    AudioManager.VIBRATE_SETTING_ON);
            Log.d(TAG, "The Ringer configuration was changed to "
                    + "RINGER_MODE_VIBRATE");
        } else if (mRingerVolume == RINGER_MODE_SILENT) {
            audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                    AudioManager.VIBRATE_SETTING_ONLY_SILENT);
            Log.d(TAG, "The Ringer configuration was changed to "
                    + "RINGER_MODE_SILENT");
        } else if (mRingerVolume == RINGER_MODE_VIBRATE_AND_SILENT) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            Log.d(TAG, "The Ringer configuration was changed to "
                    + "RINGER_MODE_VIBRATE_AND_SILENT");
        }

        // -1 skips the media stream, while 0 sets it to zero. With a maximum of 15 at 40%, the
        // result is 6.
        if (mMediaVolume >= 0) {
            int mediaCurrentVolume = (audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC)) * mMediaVolume
                    / HUNDRED_FACTOR;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    mediaCurrentVolume, 0);
            Log.d(TAG, "The media volume was changed");
        }
    }
}
