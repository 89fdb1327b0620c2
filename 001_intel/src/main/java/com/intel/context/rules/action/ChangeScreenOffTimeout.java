/*
 * Rule action that writes the held ScreenTimeout's getTimeout() value into the system screen-off
 * timeout setting each time it is executed.
 */
package com.intel.context.rules.action;

import android.content.Context;
import android.provider.Settings;

import com.intel.context.rules.action.timeout.ScreenTimeout;

public final class ChangeScreenOffTimeout implements IRuleAction {
    private ScreenTimeout mTimeout;

    public ChangeScreenOffTimeout(ScreenTimeout mTimeout) {
        this.mTimeout = mTimeout;
    }

    @Override
    public void execute(Context context) {
        // The timeout is read at execute time, not in the constructor.
        Settings.System.putInt(
                context.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT,
                mTimeout.getTimeout());
    }
}
