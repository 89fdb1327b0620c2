package com.intel.context.provider.internal.phone.ringing.listener;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.context.item.Call;
import com.intel.context.item.call.NotificationType;
import com.intel.context.provider.ContentQueryHelper;
import com.intel.context.provider.IProviderPublisher;

import java.sql.Date;
import java.util.Calendar;
import java.util.Timer;

/**
 * Publishes a ringing Call every ringsPerNotification timer ticks while a call rings, one tick per
 * delayMs. It also counts today's missed calls from the ringing number.
 */
public final class RingingStateListener extends PhoneStateListener {

    private int delayMs = 3000;
    private int ringsPerNotification = 3;
    private IProviderPublisher publisher;
    private Timer timer;
    private RingTimerTask ringTimerTask;
    private AudioManager audioManager;
    private String incomingNumber;
    private int missedQuantity = 0;
    /**
     * The day is captured at construction, and countMissedCalls resets the count when the day of
     * month changes.
     */
    private int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    private ContentQueryHelper callLogProvider;
    private String contactName;
    private Context context;

    public RingingStateListener(final int delayMs, final int ringsPerNotification,
            final IProviderPublisher publisher, AudioManager audioManager,
            Context context, ContentQueryHelper callLogProvider) {
        this.context = context;
        // Delays under 500 ms keep 3000 ms, and non-positive ring counts keep 3, so RingTimerTask
        // never takes a modulo by zero.
        if (delayMs >= 500) {
            this.delayMs = delayMs;
        }
        if (ringsPerNotification > 0) {
            this.ringsPerNotification = ringsPerNotification;
        }
        this.publisher = publisher;
        this.audioManager = audioManager;
        this.callLogProvider = callLogProvider;
    }

    @Override
    public final void onCallStateChanged(final int state, final String incomingNumber) {
        switch (state) {
        // Idle and answered both end the ringing, so the timer stops and no more notifications go
        // out.
        case TelephonyManager.CALL_STATE_IDLE:
            if (timer != null) {
                cancelTimer();
            }
            break;

        case TelephonyManager.CALL_STATE_OFFHOOK:
            if (timer != null) {
                cancelTimer();
            }
            break;

        case TelephonyManager.CALL_STATE_RINGING:
            this.incomingNumber = incomingNumber;
            // Repeated RINGING callbacks only refresh the number. The lookup, the timer and the
            // missed count run once per ringing period.
            if (timer == null) {
                contactName = AwareClientUtils.getContactDisplayName(context,
                        this.incomingNumber);

                ringTimerTask = new RingTimerTask(ringsPerNotification, this);
                timer = new Timer();
                // The first tick is immediate, so with the defaults the first publish comes on the
                // third tick, about 6 s in.
                timer.schedule(ringTimerTask, 0, delayMs);
                countMissedCalls();
            }
            break;

        default:
            break;
        }
    }

    /**
     * Clearing timer lets the next ringing start a fresh task whose ringCount begins at 0.
     */
    private void cancelTimer() {
        timer.cancel();
        timer = null;
    }

    /**
     * Runs on the Timer thread. The ringer mode is read on every call, so a change while ringing
     * shows up.
     */
    public final void notifyRinging(final int ringQuantity) {
        NotificationType notificationType;
        switch (audioManager.getRingerMode()) {
        case AudioManager.RINGER_MODE_SILENT:
            notificationType = NotificationType.SILENT;
            break;
        case AudioManager.RINGER_MODE_VIBRATE:
            notificationType = NotificationType.VIBRATE;
            break;
        case AudioManager.RINGER_MODE_NORMAL:
            notificationType = NotificationType.NORMAL;
            break;
        default:
            notificationType = NotificationType.UNKNOWN;
            break;
        }
        Call call = new Call(ringQuantity, notificationType);
        call.setCaller(incomingNumber);
        call.setMissedQuantity(missedQuantity);

        call.setContactName(contactName);
        this.publisher.updateState(call);
    }

    private boolean isToday(final long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Scans the log newest first and stops at the first missed call today from this number. Every
     * row before it resets the count, so the result is the previous count plus 1 only when that
     * call is the newest entry. It is 1 when other rows come first, and 0 when no such call is
     * found.
     */
    private int countMissedCalls() {
        // If it is a new day, reset the missed calls count
        if (dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
            dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            missedQuantity = 0;
        }

        Cursor c = callLogProvider.query(CallLog.Calls.CONTENT_URI, null, null, null, "date DESC");

        int number = c.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
        int type = c.getColumnIndex(android.provider.CallLog.Calls.TYPE);
        int date = c.getColumnIndex(android.provider.CallLog.Calls.DATE);

        String phNumber;
        String callType;
        String callDate;
        boolean stopScan = false;
        while (c.moveToNext()) {
            phNumber = c.getString(number);
            callType = c.getString(type);
            callDate = c.getString(date);

            // DATE holds epoch milliseconds as text.
            Date callDayTime = new Date(Long.valueOf(callDate));

            int callTypeInt = Integer.parseInt(callType);
            switch (callTypeInt) {
            case android.provider.CallLog.Calls.INCOMING_TYPE:
                // Call from the incoming number was answered today
                if (phNumber.equals(incomingNumber) && isToday(callDayTime.getTime())) {
                    missedQuantity = 0;
                }
                break;

            case android.provider.CallLog.Calls.MISSED_TYPE:
                if (phNumber.equals(incomingNumber) && isToday(callDayTime.getTime())) {
                    missedQuantity++;
                    stopScan = true;
                } else {
                    missedQuantity = 0;
                }
                break;

            default:
                break;
            }

            if (stopScan) {
                break;
            }

            missedQuantity = 0;
        }

        c.close();

        return missedQuantity;
    }
}
