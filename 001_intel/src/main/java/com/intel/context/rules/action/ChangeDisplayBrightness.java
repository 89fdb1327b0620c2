/*
 * Rule action that writes the screen brightness system settings. AUTOMATIC_ON selects automatic
 * mode; any other LevelSetting selects manual mode, and every setting except AUTOMATIC_OFF also
 * writes its getValue() as the brightness. Writing Settings.System requires the WRITE_SETTINGS
 * permission.
 */
package com.intel.context.rules.action;

import android.content.Context;
import android.provider.Settings;

import com.intel.context.rules.action.level.LevelSetting;

/**
 * Change display brightness
 *
 */

public final class ChangeDisplayBrightness implements IRuleAction {
    private LevelSetting mBrightnessValue;

    /**
     * Constructor with a parameter
     *
     * @param brightnessValue the brightness setting to apply
     */
    public ChangeDisplayBrightness(LevelSetting brightnessValue) {
        this.mBrightnessValue = brightnessValue;
    }

    @Override
    public void execute(Context context) {
        if (mBrightnessValue == LevelSetting.AUTOMATIC_ON) {
            // ON the automatic mode
            Settings.System.putInt(
                    context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } else {
            // OFF the automatic mode
            Settings.System.putInt(
                    context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

            // AUTOMATIC_OFF only switches to manual mode and keeps whatever brightness value is
            // already stored.
            if (mBrightnessValue != LevelSetting.AUTOMATIC_OFF) {
                Settings.System.putInt(
                        context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS,
                        mBrightnessValue.getValue());
            }
        }
    }
}
