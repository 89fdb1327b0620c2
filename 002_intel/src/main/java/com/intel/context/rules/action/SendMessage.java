package com.intel.context.rules.action;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.intel.context.rules.action.sms.SmsDeliveredReceiver;
import com.intel.context.rules.action.sms.SmsSentReceiver;

import java.util.ArrayList;

/**
 * 
 * IRuleAction implementation. Let the user to send a message to a telephone number.
 * 
 */
public final class SendMessage implements IRuleAction {

  private String mPhone;

  private String mMessage;

  /**
   * SENT and DELIVERED are the broadcast actions; SmsSentReceiver compares against the literal
   * "SMS_SENT", so both must stay equal.
   */
  public static final String SENT = "SMS_SENT";

  public static final String DELIVERED = "SMS_DELIVERED";

  /**
   * 
   * @param phone telephone number.
   * If the parameter has invalid format the SMS service will not send the message.
   * @param message content message.
   */
  public SendMessage(String phone, String message) {
    this.mPhone = phone;
    this.mMessage = message;
  }

  @Override
  public final void execute(Context context) {
    // Initialize Pending intents for the sent and delivered messages.
    PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(SENT), 0);
    // Both requests use code 0, but the different actions keep the two pending intents distinct.
    PendingIntent deliveryPI = PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED), 0);

    // Register a receiver for each of the sent and delivered ops
    context.registerReceiver(new SmsSentReceiver(context), new IntentFilter(SENT));
    // New receivers are registered on every run; each unregisters itself after handling its
    // report.
    context.registerReceiver(new SmsDeliveredReceiver(context), new IntentFilter(DELIVERED));

    // Send the SMS
    SmsManager sms = SmsManager.getDefault();

    // Text longer than one SMS is split into parts that are sent as a single multipart message.
    ArrayList<String> msgBodies = sms.divideMessage(mMessage);
    ArrayList<PendingIntent> piSent = new ArrayList<PendingIntent>();
    piSent.add(sentPI);
    ArrayList<PendingIntent> piDel = new ArrayList<PendingIntent>();
    piDel.add(deliveryPI);

    sms.sendMultipartTextMessage(mPhone, null, msgBodies, piSent, piDel);
  }
}
