package com.intel.context.sync;

import android.content.Context;
import android.util.Log;

import com.intel.context.action.ActionManager;
import com.intel.context.action.ActionListener;
import com.intel.context.action.ActionType;
import com.intel.context.action.ActionException;
import com.intel.context.action.ActionRejectedException;
import com.intel.context.item.ContextType;
import com.intel.context.timer.AlarmTimer;
import com.intel.context.timer.ExpiryListener;
import com.intel.context.timer.Timer;
import com.intel.context.timer.TimerException;

import java.util.ArrayList;

/**
 * Implements a {@link Strategy} as defined in the parameters
 * Synchronization must be triggered using the <code>execute</code> method
 */
public final class SyncStrategy implements Strategy {
	/**
	 * This is the trigger type that getContextType reports, not the type being synced; execute
	 * syncs whatever type it is given.
	 */
	private ContextType contextType;
	private long interval;
	private boolean repeating;
	private boolean sensingRequired;
	private boolean networkRequired;
	private ActionManager syncService;
	private Timer timer;
	private Context context;
	/**
	 * Counts retries after ActionRejectedException. It is shared by every execute call on this
	 * strategy, not kept per type.
	 */
	private int retryCount;

	/**
	 * Constructs a new synchronization strategy for a specific
	 * {@link ContextType}
	 * 
	 * @param trigger
	 *            the {@link ContextType} to be used as trigger to synchronize
	 *            this type
	 * 
	 * @param interval
	 *            the time expressed in seconds which the strategy will wait
	 *            after triggered to perform the synchronization for this type
	 * 
	 * @param repeating
	 *            if true the strategy will be run repeatedly. If false the
	 *            strategy will run just one time
	 * 
	 * @param sensingRequired
	 *            if context sensing is needed
	 * 
	 * @param networkRequired
	 *            if the Network is needed
	 * 
	 * @param syncService
	 *            The service where the synchronize must be delegated in order
	 *            to perform the query to sensing service
	 * @param context
	 *            a context used for Timer
	 */
	public SyncStrategy(ContextType trigger, long interval, boolean repeating,
			boolean sensingRequired, boolean networkRequired,
			ActionManager syncService, Context context) {

		contextType = trigger;
		this.interval = interval;
		this.repeating = repeating;
		this.sensingRequired = sensingRequired;
		this.networkRequired = networkRequired;
		this.syncService = syncService;
		this.context = context;
		retryCount = 0;
		// Each strategy owns a single timer. scheduleExecution cancels it before rescheduling, so
		// at most one pending run exists per strategy.
		timer = new AlarmTimer(this.context);
	}

	@Override
	public final ContextType getContextType() {
		return contextType;
	}

	@Override
	public final long getTriggerTime() {
		return interval;
	}

	@Override
	public final boolean isSensingRequired() {
		return sensingRequired;
	}

	@Override
	public final boolean isNetworkRequired() {
		return networkRequired;
	}

	@Override
	public final void execute(ContextType type, ActionListener cb) {
		// Checked before the first log call, which would otherwise fail on type.toString().
		if (type == null) {
			Log.e("Synchronization",
					"Strategy cannot be executed for a null context type");
			throw new IllegalArgumentException("Context type cannot be null");
		}

		Log.d("Synchronization", "Executing strategy for " + type.toString());

		// if 0 there is no need to schedule it, just synchronize right away
		if (interval == 0) {
			Log.d("Synchronization",
					"Executing strategy immediately because no trigger time");
			executeNow(type, cb);
		} else {
			scheduleExecution(type, cb);
		}
	}

	private void executeNow(ContextType type, ActionListener cb) {
		// trigger takes a list, so the single type is wrapped in one.
		ArrayList<ContextType> types = new ArrayList<ContextType>();
		types.add(type);
		try {
			Log.d("Synchronization", "Synchronizing " + type.toString()
					+ " from Context Sensing");

			// Add synchronization
			syncService.trigger(ActionType.GET_ITEM_FROM_SENSING_CSP, types, cb);
			retryCount = 0;
		} catch (ActionRejectedException e) {
			// A retryable failure is not reported to cb. The type is rescheduled through the timer
			// instead, up to three times.
			if (retryCount < 3) {
				Log.w("Synchronization", retryCount + " retry syncronizing for "
						+ type.toString());
				retryCount++;
				scheduleExecution(type, cb);
			} else {
				Log.e("Synchronization", "Error syncronizing " + type.toString()
						+ " because of " + e.getMessage());
				retryCount = 0;
			}
		} catch (ActionException e) {
			Log.e("Synchronization", "Error syncronizing " + type.toString()
					+ " because of " + e.getMessage());
			// Only non-retryable failures reach the listener.
			cb.onError(e);
		}
	}

	private void scheduleExecution(ContextType type, ActionListener cb) {
		// always cancel my current timer
		try {
			Log.d("Synchronization", "Cancel timer execution if it was initialized");
			// The previous schedule is dropped, so a new trigger replaces a pending run rather
			// than adding a second one.
			timer.cancel();
		} catch (TimerException e1) {
			Log.d("Synchronization", "Timer was not initialized, then there is no need to cancel it");
		}

		try {
		  if (repeating) {
				Log.d("Synchronization", "Initializing the timer to execute the strategy repeatedly every " + interval + " seconds");
				timer.scheduleRepeating(interval, new TimerCallback(type, cb));
			} else {
				Log.d("Synchronization", "Initializing the timer to execute the strategy after " + interval + " seconds");
				timer.schedule(interval, new TimerCallback(type, cb));
			}
		} catch (TimerException e) {
			Log.e("Synchronization", "Error initializing strategy " + e.getMessage());
			// Timer failures reach the caller of execute as an unchecked exception.
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * This is an inner class so that expiry can call the owning strategy's executeNow. With a
	 * repeating timer, every expiry dispatches again.
	 */
	class TimerCallback implements ExpiryListener {
		private final String tag = TimerCallback.class.getName();
		private ContextType type;
		private ActionListener cb;

		/**
		 * Constructs a new TimerCallback using type and action listener. Then
		 * when the timer scheduled with this expiration listener expires
		 * SyncStrategy.executeNow with parameters (type, cb) is called
		 * 
		 * @param type
		 *            the ContextType to execute the strategy in timer expiration
		 * 
		 * @param cb
		 *            the action listener once the strategy is executed
		 */
		public TimerCallback(ContextType type, ActionListener cb) {
			this.type = type;
			this.cb = cb;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.intel.context.timer.ExpiryListener#onExpired()
		 */
		@Override
		public void onExpired() {
			// if it was expired just run again and if it has to be repeated
			// timer will make the rest
			Log.d(tag, "Executing the strategy for " + type.toString() + " after timer expiration");
			executeNow(type, cb);
		}
	}
}
