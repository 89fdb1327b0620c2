package com.intel.context.rules.action;

import android.content.Context;

import com.intel.context.rules.action.wifi.WifiEnabler;
import com.intel.context.rules.action.wifi.WifiController;

/**
 * 
 * IRuleAction implementation. Let the user enable or disable the wi-fi
 * 
 */

public final class ChangeWifi implements IRuleAction {

  private boolean mEnabled;

  private String mSsid;

  /**
   * 
   * @param enabled
   *          true means you wanna enable the wifi, false means you
   *          wanna disable it
   */
  public ChangeWifi(boolean enabled) {
    this.mEnabled = enabled;
  }

  /**
   * 
   * @param ssid
   *          the ssid of the wifi network
   */
  public ChangeWifi(String ssid) {
    // Giving an SSID always means enabling wifi; the boolean constructor leaves mSsid null.
    this(true);

    if (ssid == null || ssid.length() == 0) {
      throw new IllegalArgumentException("The ssid must be not null and length greater than 0");
    }
    else {
      this.mSsid = ssid;
    }
  }

  @Override
  public final void execute(Context context) {
    // A fresh enabler is built on each run from the stored flag and SSID, which may be null.
    WifiEnabler enabler = new WifiEnabler(new WifiController(context), mEnabled, mSsid);
    enabler.apply();
  }
}
