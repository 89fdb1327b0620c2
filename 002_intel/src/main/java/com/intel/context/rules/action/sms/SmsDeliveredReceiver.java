/*
 * Logs the delivery outcome of a text sent by SendMessage, then unregisters itself, so each
 * instance handles one broadcast.
 */
package com.intel.context.rules.action.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SmsDeliveredReceiver extends BroadcastReceiver {

  private Context context;

  /**
   * -99 marks resultCode as not yet read; the first broadcast's result code is kept and reused.
   */
  private int unsetResultCode = -99;

  private int resultCode = unsetResultCode;

  private final String tag = SmsDeliveredReceiver.class.getSimpleName();

  public SmsDeliveredReceiver(Context context) {
    this.context = context;
  }

  @Override
  public void onReceive(Context receiverContext, Intent intent) {
    if (resultCode == unsetResultCode) {
      resultCode = getResultCode();
    }
    switch (resultCode) {
      case Activity.RESULT_OK:
        break;
      case Activity.RESULT_CANCELED:
        Log.e(tag, "SMS not delivered");
        break;
      default:
        Log.e(tag, "Generic failure");
        break;
    }

    // Unregistering uses the constructor's context, which must be the one that registered this
    // receiver.
    context.unregisterReceiver(this);
  }
}
