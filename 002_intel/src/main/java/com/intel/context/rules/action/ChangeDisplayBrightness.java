/*
 * Applies one DisplayBrightness choice to the system settings when the rule fires. The automatic
 * choice only switches the brightness mode; every other choice first forces manual mode so that a
 * written level takes effect.
 */
package com.intel.context.rules.action;

import android.content.Context;
import android.provider.Settings;

import com.intel.context.rules.action.display.DisplayBrightness;

/**
 * 
 * IRuleAction implementation. Let the user change the display brightness
 * 
 */

public final class ChangeDisplayBrightness implements IRuleAction {

  private DisplayBrightness mBrightnessValue;

  /**
   * 
   * @param brightnessValue
   *          the brightness value which the device will be changed
   */
  public ChangeDisplayBrightness(DisplayBrightness brightnessValue) {
    mBrightnessValue = brightnessValue;
  }

  @Override
  public final void execute(Context context) {
    // AUTOMATIC_ON only switches the mode and leaves the stored level as it is.
    if (mBrightnessValue == DisplayBrightness.AUTOMATIC_ON) {
      Settings.System.putInt(context.getContentResolver(),
          Settings.System.SCREEN_BRIGHTNESS_MODE,
          Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }
    else {
      Settings.System.putInt(context.getContentResolver(),
          Settings.System.SCREEN_BRIGHTNESS_MODE,
          Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

      // AUTOMATIC_OFF just leaves automatic mode and keeps the current level; any other constant
      // writes its own getValue() as the level.
      if (mBrightnessValue != DisplayBrightness.AUTOMATIC_OFF) {
        Settings.System.putInt(context.getContentResolver(),
            Settings.System.SCREEN_BRIGHTNESS, mBrightnessValue.getValue());
      }
    }
  }
}
