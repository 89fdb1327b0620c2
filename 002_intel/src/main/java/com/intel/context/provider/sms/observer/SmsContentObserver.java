/*
 * Turns changes in the SMS content provider into Message state updates for the conversation of the
 * newest SMS. On each change, hasNewMessages picks that conversation's address and a matching
 * number. It compares total and unread counts with those from the previous check. It also keeps a
 * repeating AlarmTimer running while unread messages exist, and the timer's handler calls onChange
 * again. When a change is detected, onChange reads up to five outgoing, five read and five unread
 * messages of that conversation and publishes them. release clears the publisher and timer, after
 * which onChange does nothing.
 */
package com.intel.context.provider.sms.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.context.item.Message;
import com.intel.context.item.message.ContactInfo;
import com.intel.context.item.message.LastMessages;
import com.intel.context.item.message.MessageInfo;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.sms.SmsStateProvider;
import com.intel.context.timer.AlarmTimer;
import com.intel.context.timer.ExpiryListener;
import com.intel.context.timer.TimerException;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Observe changes on the sms content provider.
 * Usually called when a sms message comes.
 */
public final class SmsContentObserver extends ContentObserver {

    private IProviderPublisher publisher;
    private Context context;
    private static final String TAG = SmsContentObserver.class.getSimpleName();
    /**
     * Static, so the previous counts are shared by every observer instance in the process.
     */
    private static long previousUnreadCount = 0;
    private static long previousTotalCount = 0;
    /**
     * Set by hasNewMessages from the newest message; onChange may replace it with a looked-up
     * contact number.
     */
    private String address;
    private String contactNumber;
    private AlarmTimer timer;

    public SmsContentObserver(final Context context, final IProviderPublisher publisher) {
        super(null);
        this.context = context;
        this.publisher = publisher;
    }

    /**
     * Synchronized so timer expiries, content callbacks and release do not interleave.
     */
    @Override
    public synchronized void onChange(final boolean selfChange) {
        super.onChange(selfChange);

        if (publisher != null) {
            if (hasNewMessages()) {
                LastMessages unread = new LastMessages(0);
                unread.setLastMessages(new ArrayList<MessageInfo>());
                LastMessages outgoing = new LastMessages(0);
                outgoing.setLastMessages(new ArrayList<MessageInfo>());
                LastMessages read = new LastMessages(0);
                read.setLastMessages(new ArrayList<MessageInfo>());
                // Matches the conversation by substring on either the address or the derived
                // number, newest first, so the five-per-list cap keeps the most recent messages.
                Cursor cursor = context.getContentResolver().query(SmsStateProvider.SMS_URI, null,
                        "address LIKE ? OR address LIKE ?",
                        new String[] {"%" + address + "%", "%" + contactNumber + "%"},
                        "date DESC");

                try {
                    // Each row goes to exactly one of the three lists; addMessage ignores it once
                    // that list holds five.
                    while (cursor.moveToNext()) {
                        if (cursor.getString(cursor.getColumnIndex("protocol")) == null) {
                            // when protocol == null means an outgoing message
                            addMessage(outgoing, cursor);
                        } else {
                            if (cursor.getInt(cursor.getColumnIndex("read")) == 0) {
                                // when read == 0 means unread
                                addMessage(unread, cursor);
                            } else {
                                // message already read
                                addMessage(read, cursor);
                            }
                        }
                    }
                    ContactInfo contactInfo = null;
                    try {
                        // This local shadows the field; only address is updated when a number is
                        // found.
                        String contactNumber = AwareClientUtils.getContactNumber(context, address);
                        if (contactNumber != null && contactNumber.length() > 0) {
                            address = contactNumber;
                        }
                        contactInfo = new ContactInfo(address);
                    } catch (final IllegalArgumentException e) {
                        // When the lookup rejects the address, the unchanged address is used.
                        contactInfo = new ContactInfo(address);
                    }
                    Message messages = new Message(contactInfo, outgoing, read, unread);
                    try {
                        String contactDisplayName = AwareClientUtils.getContactDisplayName(context, address);
                        if (contactDisplayName != null && contactDisplayName.length() > 0) {
                            messages.setContactName(contactDisplayName);
                        }
                    } catch (final IllegalArgumentException e) {
                        Log.e(SmsContentObserver.TAG , "collectMessages failed");
                    }
                    // Published once per detected change, even when all three lists are empty.
                    publisher.updateState(messages);
                } catch (final Exception e) {
                    // Any failure while reading or publishing is logged and the update is skipped;
                    // the cursor is still closed below.
                    Log.e(SmsContentObserver.TAG , "collectMessages failed");
                }
                cursor.close();
            }
        }
    }

    /**
     * Returns true when the total SMS count grew or the unread inbox count fell since the last
     * call. For example, previous counts of 10 total and 2 unread against 11 and 2 give true,
     * while 10 and 2 again give false. As side effects it refreshes address and contactNumber and
     * starts or stops the timer.
     */
    private boolean hasNewMessages() {
        boolean result = false;

        Cursor cursor = context.getContentResolver().query(SmsStateProvider.SMS_URI, null, null, null,
                "date DESC");
        long totalMessages = cursor.getCount();
        // With no messages at all, address and contactNumber keep their values from the previous
        // call.
        if (cursor.moveToNext()) {
            int index = 0;
            address = cursor.getString(cursor.getColumnIndex("address"));
            contactNumber = AwareClientUtils.getContactNumber(context, address);
            // When no contact number is found, the number becomes the shortest trailing part, of
            // at least four characters, that PhoneNumberUtils.compare accepts as the same number.
            if (contactNumber.length() == 0) {
                int counter = 4;
                String lastContactNumber = "";
                // shortest trailing part of the address that still matches it as a phone number
                for (index = counter; index < address.length(); index++) {
                    lastContactNumber =  address.substring(address.length()
                            - index, address.length());
                    if (PhoneNumberUtils.compare(address,
                            lastContactNumber)) {
                        break;
                    }
                }
                // For a 10-character address the loop tries the last 4 through 9 characters. If
                // none matches, the last tried suffix is kept. An address of four characters or
                // fewer leaves an empty number.
                contactNumber = lastContactNumber;
            }
        }
        cursor.close();
        Uri inboxSms = Uri.parse("content://sms/inbox");
        Cursor unreadCursor = context.getContentResolver()
                .query(inboxSms, null, "read = 0", null, null);
        long totalUnreadMessages = unreadCursor.getCount();
        unreadCursor.close();
        boolean isThereNewMessage = totalMessages > previousTotalCount;
        boolean isThereNewMessageReadYet = totalUnreadMessages < previousUnreadCount;
        // Counts are saved before the timer logic, so the next call compares against this one.
        previousTotalCount = totalMessages;
        previousUnreadCount = totalUnreadMessages;

        if (totalUnreadMessages > 0) {
            // Only one timer is created; later calls with unread messages leave it running.
            if (timer == null) {
                try {
                    timer = new AlarmTimer(context);
                    // Each expiry reruns onChange through TimerExpiryHandler.
                    timer.scheduleRepeating(60L,
                            new TimerExpiryHandler());
                } catch (TimerException e) {
                    Log.e(TAG, "Unable to set timer");
                }        
            }
                   
        } else {
            // previousUnreadCount already holds this call's count, which is zero in this branch.
            if (previousUnreadCount == 0) {
                if (timer != null) {
                    try {
                        timer.cancel();
                        timer = null;
                    } catch (TimerException e) {
                        Log.e(TAG, "Unable to cancel timer");
                    }                    
                }
            }
        }
        
        if (isThereNewMessage || isThereNewMessageReadYet) {
            result = true;
        }
        return result;
    }

    private static void addMessage(final LastMessages lastMessages,
            final Cursor messageCursor) throws JSONException {
        // Caps each list at five entries. Quantity is raised only for entries actually added, so
        // it equals the list size.
        if (lastMessages.getLastMessages().size() < 5) {
            MessageInfo messageInfo = new MessageInfo(
                    messageCursor.getString(messageCursor.getColumnIndex("body")),
                    AwareClientUtils.formatTimestamp(
                            messageCursor.getLong(messageCursor.getColumnIndex("date"))));
            lastMessages.getLastMessages().add(messageInfo);
            lastMessages.setQuantity(lastMessages.getQuantity() + 1);
        }
    }

    /**
     * Cancels the repeating timer and drops the publisher, so that nothing is queried or published
     * once the provider stops.
     */
    public synchronized void release() {
        // With the publisher null, onChange skips all queries and publishing.
        publisher = null;
        if (timer != null) {
            try {
                timer.cancel();
                timer = null;
            } catch (TimerException e) {
                Log.e(TAG, "Unable to cancel timer");
            }
        }
    }

    /**
     * Inner class, so each expiry reaches the observer instance that scheduled the timer.
     */
    public final class TimerExpiryHandler implements ExpiryListener {
        private SmsContentObserver outer;
        
        public TimerExpiryHandler() {
            outer = SmsContentObserver.this;
        }
        
        @Override
        public void onExpired() {
            // Takes the same path as a content change, so it repeats the count checks and may
            // publish.
            outer.onChange(false);
            
        }
    }
}
