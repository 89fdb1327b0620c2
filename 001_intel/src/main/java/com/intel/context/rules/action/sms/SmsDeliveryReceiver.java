/*
 * Logs the delivery outcome of a sent SMS from the broadcast's result code, then unregisters
 * itself through the context given at construction, so each instance handles a single delivery
 * report.
 */
package com.intel.context.rules.action.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SmsDeliveryReceiver extends BroadcastReceiver
{
  
  private Context context;
  private int defaultResultCode = -99;
  private int resultCode = defaultResultCode;
  private final String logTag = SmsDeliveryReceiver.class.getSimpleName();

  public SmsDeliveryReceiver(Context myContext) {
    context = myContext;
  }

  
  @Override
  public void onReceive(Context receiverContext, Intent intent) {
    // -99 marks a code not yet read; the first broadcast copies its result code into the field and
    // later calls reuse the stored value.
    if (resultCode == defaultResultCode) {
      resultCode = getResultCode();
    }
    switch (resultCode)
    {
      case Activity.RESULT_OK:
        android.util.Log.d(logTag, "SMS delivered");
        break;
      case Activity.RESULT_CANCELED:
        android.util.Log.e(logTag, "SMS not delivered");
        break;
      default:
        android.util.Log.e(logTag, "Generic failure");
        break;
    }
    context.unregisterReceiver(this);
  }

  
  
  
}
