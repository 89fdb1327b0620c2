package com.intel.context.provider.device.telephony.call.stateHarvester;

import java.util.TimerTask;

/**
 * @brief This class extends the TimerTask class and it will be instantiated when an incoming call is detected. It counts the rings
 * and notifies, through the CallStateListener, that an incoming call has been detected.
 */
public class RingAnalyzerTask extends TimerTask {
	
	/**
	 * Must be at least 1, which CallStateListener enforces before constructing the task.
	 */
	private int mRingsPerNotification = 3;
	private CallStateListener mCallStateListenerInstance;
	
	private int rings = 0; 
	
	public RingAnalyzerTask(int ringsPerNotification, CallStateListener clInstance) {
		mRingsPerNotification = ringsPerNotification;
		mCallStateListenerInstance = clInstance;
	}

	@Override
	public void run() {
		// rings counts timer ticks. It notifies on every Nth tick, e.g. ticks 3, 6 and 9 for N =
		// 3.
		rings += 1;		
		if (rings % mRingsPerNotification == 0) {
			mCallStateListenerInstance.notifyNewCallState(rings);
		}
	}

}
