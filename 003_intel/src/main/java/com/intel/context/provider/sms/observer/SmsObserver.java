/*
 * Turns changes in the SMS store into Message states about the correspondent of the newest
 * message. onChange first calls hasChanged, which reads the newest message's address and compares
 * the total and unread counts with the previous call. hasChanged also starts or cancels a
 * repeating timer whose callback re-enters onChange. When a change is found, onChange queries the
 * messages matching that address, sorts them into sent, unread and read lists of up to five each
 * with full counts, resolves the contact and publishes. The count baselines are static and so
 * shared by every instance, and onChange and release are synchronized against each other.
 */
package com.intel.context.provider.sms.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.intel.common.ActivityRegression;
import com.intel.context.timer.AlarmTimer;
import com.intel.context.timer.ExpiryListener;
import com.intel.context.timer.TimerException;
import com.intel.context.item.Message;
import com.intel.context.item.message.ContactInfo;
import com.intel.context.item.message.LastMessages;
import com.intel.context.item.message.MessageInfo;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.sms.SmsStateProvider;

import java.util.ArrayList;

import org.json.JSONException;

public final class SmsObserver extends ContentObserver
{
    private static final String TAG;
    /**
     * Totals from the previous hasChanged call; static, so every observer instance in the process
     * reads and overwrites the same baselines.
     */
    private static long lastTotalCount;
    private static long lastUnreadCount;
    private Context context;
    /**
     * Raw address of the newest message, refreshed on each hasChanged call and possibly replaced
     * by its normalized form in onChange.
     */
    private String address;
    private String normalizedAddress;
    /**
     * Repeating timer that exists only while unread messages remain; it is created in hasChanged
     * and cancelled there or in release.
     */
    private AlarmTimer timer;
    private IProviderPublisher publisher;
    
    static {
        TAG = SmsObserver.class.getSimpleName();
        SmsObserver.lastUnreadCount = 0L;
        SmsObserver.lastTotalCount = 0L;
    }
    
    public SmsObserver(final Context context, final IProviderPublisher publisher) {
        // No Handler is passed, so notifications are not posted to a particular looper thread.
        super(null);
        this.context = context;
        this.publisher = publisher;
    }
    
    @Override
    public final synchronized void onChange(final boolean selfChange) {
        super.onChange(selfChange);
        // hasChanged runs only while a publisher is set, so a released observer makes no queries;
        // it also refreshes address and normalizedAddress for the query below.
        if (this.publisher != null && this.hasChanged()) {
            final ArrayList<MessageInfo> unreadMessages = new ArrayList<MessageInfo>();
            final ArrayList<MessageInfo> readMessages = new ArrayList<MessageInfo>();
            final ArrayList<MessageInfo> sentMessages = new ArrayList<MessageInfo>();
            int totalUnread = 0;
            int totalRead = 0;
            int totalSent = 0;
            // The setters below fill in the contact and the lists.
            final Message event = new Message(new ContactInfo(""), new LastMessages(0), new LastMessages(0), new LastMessages(0));
            // Matches either the raw or the normalized address as a substring, newest first, so
            // the lists built below hold the most recent messages.
            final Cursor query = this.context.getContentResolver().query(SmsStateProvider.SMS_URI, null, "address LIKE ? OR address LIKE ?", new String[] { "%" + this.address + "%", "%" + this.normalizedAddress + "%" }, "date DESC");
            try {
                while (query.moveToNext()) {
                    // Messages without a protocol are the ones sent from this device
                    if (query.getString(query.getColumnIndex("protocol")) == null) {
                        addMessage(sentMessages, query);
                        ++totalSent;
                    }
                    else if (query.getInt(query.getColumnIndex("read")) == 0) {
                        ++totalUnread;
                        addMessage(unreadMessages, query);
                    }
                    else {
                        addMessage(readMessages, query);
                        ++totalRead;
                    }
                }
                try {
                    // A non-empty normalized contact number replaces the stored address, so both
                    // the published number and the name lookup use it; on IllegalArgumentException
                    // the raw address is published as it is.
                    String newAddress = ActivityRegression.getNormalizedContactNumber(this.context, this.address);
                    if (newAddress != null && newAddress.length() > 0) {
                        this.address = newAddress;
                    }
                    event.setPhoneNumber(this.address);
                }
                catch (IllegalArgumentException ex) {
                    event.setPhoneNumber(this.address);
                }
                try {
                    String contactName = ActivityRegression.getContactNameByNumber(this.context, this.address);
                    if (contactName != null && contactName.length() > 0) {
                        event.setContactName(contactName);
                    }
                }
                catch (IllegalArgumentException ex2) {
                    Log.e(SmsObserver.TAG, ex2.getMessage());
                }
                event.getReadMessages().setLastMessages(readMessages);
                event.setTotalMessagesRead(totalRead);
                event.getSentMessages().setLastMessages(sentMessages);
                event.setTotalMessagesSent(totalSent);
                event.getUnreadMessages().setLastMessages(unreadMessages);
                event.setTotalMessagesUnread(totalUnread);
                // Any exception while reading rows or building the event is logged, and nothing is
                // published for this change.
                this.publisher.updateState(event);
            }
            catch (Exception ex3) {
                Log.e(SmsObserver.TAG, ex3.getMessage());
            }
            // The cursor is closed after the try, so it is released whether or not publishing
            // succeeded.
            query.close();
        }
    }
    
    // Keeps at most five messages per list
    private static void addMessage(final ArrayList<MessageInfo> messageList, final Cursor query) throws JSONException {
        // The cursor is sorted by date descending, so the five kept are the newest; callers still
        // count every row themselves.
        if (messageList.size() < 5) {
            final MessageInfo message = new MessageInfo(query.getString(query.getColumnIndex("body")),
                    ActivityRegression.getFormatDate(query.getLong(query.getColumnIndex("date"))));
            messageList.add(message);
        }
    }
    
    /**
     * Reports whether the store gained messages or lost unread ones since the last call, and
     * updates the static baselines as a side effect. Example: totals of 10 then 11 give true for a
     * new message; unread counts of 3 then 2 give true when one is read; unread counts of 2 then 3
     * with the total unchanged give false.
     */
    private boolean hasChanged() {
        final Cursor inbox = this.context.getContentResolver().query(SmsStateProvider.SMS_URI, null, null, null, "date DESC");
        final long totalCount = inbox.getCount();
        if (inbox.moveToNext()) {
            this.address = inbox.getString(inbox.getColumnIndex("address"));
            this.normalizedAddress = ActivityRegression.getNormalizedContactNumber(this.context, this.address);
            if (this.normalizedAddress.length() == 0) {
                // Fall back to the shortest trailing part of the address that still matches it
                String phone = "";
                // Tries suffixes of growing length, starting at four characters, and keeps the
                // first one that PhoneNumberUtils.compare treats as equal to the full address. For
                // an address of four characters or fewer the loop does not run and phone stays
                // empty. If no suffix matches, the last one tried, which is everything but the
                // first character, remains.
                for (int j = 4; j < this.address.length(); ++j) {
                    phone = this.address.substring(this.address.length() - j, this.address.length());
                    if (PhoneNumberUtils.compare(this.address, phone)) {
                        break;
                    }
                }
                this.normalizedAddress = phone;
            }
        }
        inbox.close();
        final Uri uri = Uri.parse("content://sms/inbox");
        // The unread count comes from the inbox alone, while the total above covers every SMS
        // folder.
        final Cursor inboxCursor = this.context.getContentResolver().query(uri, null, "read = 0", null, null);
        final long unread = inboxCursor.getCount();
        inboxCursor.close();
        final boolean isTotalGreater = totalCount > SmsObserver.lastTotalCount;
        final boolean isUnreadLess = unread < SmsObserver.lastUnreadCount;
        SmsObserver.lastTotalCount = totalCount;
        SmsObserver.lastUnreadCount = unread;
        // While any unread message exists, a repeating timer with a period of 60 re-runs onChange,
        // so the state is rechecked even without store notifications.
        if (unread > 0L) {
            if (this.timer == null) {
                try {
                    this.timer = new AlarmTimer(this.context);
                    this.timer.scheduleRepeating(60L, new SmsTimerCallback());
                }
                catch (TimerException te) {
                    Log.e(SmsObserver.TAG, "Unable to set timer");
                }
            }
        }
        else if (SmsObserver.lastUnreadCount == 0L && this.timer != null) {
            try {
                this.timer.cancel();
                this.timer = null;
            }
            catch (TimerException te2) {
                Log.e(SmsObserver.TAG, "Unable to cancel timer");
            }
        }
        return isTotalGreater || isUnreadLess;
    }
    
    /**
     * Cancels the repeating timer and drops the publisher, so that nothing is queried or published
     * once the provider stops.
     */
    public final synchronized void release() {
        // The publisher is cleared first, so a timer callback already waiting on the lock finds no
        // publisher in onChange and returns.
        this.publisher = null;
        if (this.timer != null) {
            try {
                this.timer.cancel();
                this.timer = null;
            }
            catch (TimerException te) {
                Log.e(SmsObserver.TAG, "Unable to cancel timer");
            }
        }
    }
    
    /**
     * Timer callback bound to the enclosing observer; each expiry runs a full onChange, which
     * publishes only if hasChanged reports a change.
     */
    public final class SmsTimerCallback implements ExpiryListener
    {
        private SmsObserver observer;
        
        public SmsTimerCallback() {
            this.observer = SmsObserver.this;
        }
        
        @Override
        public final void onExpired() {
            this.observer.onChange(false);
        }
    }
}
