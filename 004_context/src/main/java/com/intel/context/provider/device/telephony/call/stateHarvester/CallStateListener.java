package com.intel.context.provider.device.telephony.call.stateHarvester;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.intel.context.Type;
import com.intel.context.item.CallItem;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.common.ContactUtils;

import java.sql.Date;
import java.util.Calendar;
import java.util.Timer;

/**
 * @brief CallStateListener is a class responsible for extending a PhoneStateListener class. It will give to the context platform information about
 * if the user has received a call and some others supplementary information.
 *
 */
public class CallStateListener extends PhoneStateListener {

	/**
	 * Defaults: one tick every 3000 ms and a notification every 3rd tick.
	 */
	private int RING_DELAY = 3000;
	private int RINGS_PER_NOTIFICATION = 3;

	private Timer ringTimer;
	private RingAnalyzerTask mRingAnalyzerTask;
	private IProviderPublisher mPublisher;
	private AudioManager mAudioManager;
	private Context mCtx;
	private int mTodayDate;

	private String incomingCallNumber;
	private String contactName;
	private int missedQuantity = 0;
	
	private Context mContext;

	public CallStateListener(int ringDelay, int ringsPerNotification, IProviderPublisher publisher, AudioManager audioManager, Context ctx) {
		super();
		this.mTodayDate = Calendar.getInstance().get(Calendar.DATE);
		this.mContext = ctx;
		// Values below 500 ms keep the default, including an absent setting read as 0.
		if(ringDelay >= 500) {
			this.RING_DELAY = ringDelay;
		}

		// At least 1, which also keeps the modulo in RingAnalyzerTask from dividing by zero.
		if(ringsPerNotification >= 1) {
			this.RINGS_PER_NOTIFICATION = ringsPerNotification;
		}


		this.mPublisher = publisher;
		this.mAudioManager = audioManager;
		this.mCtx = ctx;
		
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE: 
			// Set CallItem to idle after receive a call.
			if (ringTimer != null) {
				stopRingAnalyzerTask();
			}
			break;

		case TelephonyManager.CALL_STATE_RINGING:

			// The number is updated on every RINGING callback. The contact lookup, timer and
			// missed-call count run once per call, only while ringTimer is null.
			incomingCallNumber = incomingNumber;
			if (ringTimer == null) {
				contactName = ContactUtils.getContactNameByNumber(mContext, incomingCallNumber);
				runRingAnalyzerTask();
				getMissedCalls();
			}
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
	
			if (ringTimer != null) {
				stopRingAnalyzerTask();
			}
			break;
		}
	}	

	private void runRingAnalyzerTask() {
		mRingAnalyzerTask = new RingAnalyzerTask(RINGS_PER_NOTIFICATION, this);
		ringTimer = new Timer();
		// The first tick runs at once. With 3000 ms and 3 rings per notification, ticks come at 0,
		// 3 and 6 s, so the first notification goes out at 6 s.
		ringTimer.schedule(mRingAnalyzerTask, 0, RING_DELAY);
	}

	private void stopRingAnalyzerTask() {
		// A cancelled Timer cannot be reused. Clearing it lets the next RINGING start a new one.
		ringTimer.cancel();
		ringTimer = null;
	}

	/**
	 * Runs on the Timer's background thread, not on the thread that delivers call-state callbacks.
	 */
	public void notifyNewCallState(int rings) {
		CallItem item = new CallItem();
		item.setActivity("urn:activity:ringing");
		item.setCaller(this.incomingCallNumber);
		item.setMissedQuantity(this.missedQuantity);
		item.setNotificationType(getCallRingerMode());
		item.setContactName(contactName);
		item.setRingQuantity(rings);
		mPublisher.updateState(Type.CALL, item);
	}

	private String getCallRingerMode() {
		switch (mAudioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			return "SILENT";

		case AudioManager.RINGER_MODE_VIBRATE:
			return "VIBRATE";

		case AudioManager.RINGER_MODE_NORMAL:
			return "NORMAL";

		default:
			return "UNKNOWN";
		}

	}

	/**
	 * missedQuantity carries over between calls and is cleared when the day of the month changes.
	 */
	private int getMissedCalls() {

		// At the start of every new date it sets the misssed calls to zero.
		if(this.mTodayDate != Calendar.getInstance().get(Calendar.DATE)){
			this.mTodayDate = Calendar.getInstance().get(Calendar.DATE);
			this.missedQuantity = 0;
		}

		// The newest entries come first.
		Cursor managedCursor = this.mCtx.getContentResolver().query(
				CallLog.Calls.CONTENT_URI, null, null, null, android.provider.CallLog.Calls.DATE + " DESC");
		int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
		int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
		int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);


		boolean foundTheNumber = false;
		while (managedCursor.moveToNext() & !foundTheNumber) {

			String phNumber = managedCursor.getString(number);
			String callType = managedCursor.getString(type);
			String dateName = managedCursor.getString(date);
			Date callDayTime = new Date(Long.valueOf(dateName));

			// The TYPE column is read as text and parsed to compare with the CallLog.Calls
			// constants.
			int dircode = Integer.parseInt(callType);

			switch (dircode) {

			case CallLog.Calls.MISSED_TYPE:

				// If there was a call from the number from the last call and occurred today
				if(phNumber.equals(this.incomingCallNumber) && android.text.format.DateUtils.isToday(callDayTime.getTime())){

					this.missedQuantity++;
					// We stop the search because it found the number with the last call.
					foundTheNumber = true;

				}
				else{

					this.missedQuantity = 0;
				}

				break;

			case CallLog.Calls.OUTGOING_TYPE:
				break;

			case CallLog.Calls.INCOMING_TYPE:

				// If we found a incoming call from the same number and today
				if(phNumber.equals(this.incomingCallNumber) && android.text.format.DateUtils.isToday(callDayTime.getTime())){

					 // We reset the missed calls, once we found an incoming call
					this.missedQuantity = 0;

				}
				break;
			}
			
			if (!foundTheNumber) {
				// No matching missed call found yet, reset missedQuantity
				this.missedQuantity = 0;
			}

		}
		managedCursor.close();

		return this.missedQuantity;
	}

}
