/*
 * Rule action that sends an SMS that may span several parts. execute creates broadcast
 * PendingIntents for the SENT and DELIVERED actions and registers an SmsSentReceiver and an
 * SmsDeliveryReceiver on the same actions. It then splits the text and sends it as a multipart
 * message with one sent intent and one delivered intent.
 */
package com.intel.context.rules.action;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.intel.context.rules.action.sms.SmsDeliveryReceiver;
import com.intel.context.rules.action.sms.SmsSentReceiver;

import java.util.ArrayList;

public final class SendMessage implements IRuleAction {
    private String mPhone;
    private String mMessage;
    /**
     * These action strings must match both the PendingIntents and the receiver filters, or the
     * receivers never get the send and delivery results.
     */
    public final static String SENT = "SMS_SENT";
    public final static String DELIVERED = "SMS_DELIVERED";

    public SendMessage(String phone, String message) {
        this.mPhone = phone;
        this.mMessage = message;
    }

    @Override
    public void execute(Context context) {
        // for SmsSentReceiver
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                new Intent(SENT), 0);

        // for SmsDeliveryReceiver
        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
                new Intent(DELIVERED), 0);

        // When the SMS has been sent
        BroadcastReceiver mSms = new SmsSentReceiver(context);
        IntentFilter iSms = new IntentFilter(SENT);
        // A new receiver is registered on the given context on every execute.
        context.registerReceiver(mSms, iSms);

        // When the SMS has been successfully delivered
        BroadcastReceiver deliveredSms = new SmsDeliveryReceiver(context);
        IntentFilter iDsms = new IntentFilter(DELIVERED);
        context.registerReceiver(deliveredSms, iDsms);

        // Send SMS with divided messages
        SmsManager sm = SmsManager.getDefault();
        // Splits the text into parts that each fit a single SMS; a short message yields one part.
        ArrayList<String> divideMessage = sm.divideMessage(mMessage);
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();

        // sendMultipartTextMessage takes the sent intents as a list
        sentIntents.add(sentPI);
        ArrayList<PendingIntent> deliveredIntents =
                new ArrayList<PendingIntent>();

        //Same as above
        deliveredIntents.add(deliveredPI);

        // A null service-centre address makes SmsManager use the default SMSC.
        sm.sendMultipartTextMessage(mPhone, null, divideMessage,
                sentIntents, deliveredIntents);
    }
}
