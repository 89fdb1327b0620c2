/*
 * Logs the send outcome of an SMS by mapping the broadcast result code to a message, and
 * unregisters itself after the first broadcast whose action is "SMS_SENT"; broadcasts with other
 * actions leave it registered.
 */
package com.intel.context.rules.action.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

public class SmsSentReceiver extends BroadcastReceiver {
  private Context context;
  private int defaultResultCode = -99;
  private int resultCode = defaultResultCode;
  private final String logTag = SmsSentReceiver.class.getSimpleName();

  public SmsSentReceiver(Context myContext) {
    context = myContext;
  }
  
  @Override
  public void onReceive(Context receiverContext, Intent intent) {
    // The code is cached on the first broadcast of any action, so a later "SMS_SENT" broadcast is
    // reported with that stored code.
    if (resultCode == defaultResultCode) {
      resultCode = getResultCode();
    }
    // A null action makes this String switch throw NullPointerException.
    switch (intent.getAction()) {
    case "SMS_SENT":
      switch (resultCode) {
        case Activity.RESULT_OK:
          android.util.Log.d(logTag, "SMS sent");
          break;
        case SmsManager.RESULT_ERROR_NO_SERVICE:
          android.util.Log.e(logTag, "No service");
          break;
        case SmsManager.RESULT_ERROR_NULL_PDU:
          android.util.Log.e(logTag, "Null PDU");
          break;
        case SmsManager.RESULT_ERROR_RADIO_OFF:
          android.util.Log.e(logTag, "Radio off");
          break;
        default:
          android.util.Log.e(logTag, "Generic failure");
          break;
      }
      context.unregisterReceiver(this);
      break;
    default:
      // Not a sent-SMS broadcast
      break;
    }
  }
  
}
