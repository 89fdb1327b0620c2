/*
 * Reads the result code of an outgoing text's sent broadcast, logs a message for each known
 * SmsManager failure, and unregisters itself once the matching action arrives.
 */
package com.intel.context.rules.action.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;

public class SmsSentReceiver extends BroadcastReceiver {

  private Context context;

  private int unsetResultCode = -99;

  /**
   * Starts at the -99 sentinel and keeps the first code read, even for a broadcast whose action
   * does not match.
   */
  private int resultCode = unsetResultCode;

  private final String tag = SmsSentReceiver.class.getSimpleName();

  public SmsSentReceiver(Context context) {
    this.context = context;
  }

  @Override
  public void onReceive(Context receiverContext, Intent intent) {
    if (resultCode == unsetResultCode) {
      resultCode = getResultCode();
    }

    // Matches SendMessage.SENT; a broadcast with another action is ignored and the receiver stays
    // registered.
    if (intent.getAction().equals("SMS_SENT")) {
      switch (resultCode) {
        case Activity.RESULT_OK:
          break;
        case SmsManager.RESULT_ERROR_NULL_PDU:
          Log.e(tag, "Null PDU");
          break;
        case SmsManager.RESULT_ERROR_RADIO_OFF:
          Log.e(tag, "Radio off");
          break;
        case SmsManager.RESULT_ERROR_NO_SERVICE:
          Log.e(tag, "No service");
          break;
        default:
          Log.e(tag, "Generic failure");
          break;
      }

      context.unregisterReceiver(this);
    }
  }
}
