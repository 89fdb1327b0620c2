/*
 * Keeps one repeating AlarmTimer per classifier helper and calls the helper's train method each
 * time that timer expires. register schedules the timer at the interval for the current operation
 * mode and records it in a static map shared by all instances. unregister cancels the helper's
 * timer and drops its entry. Both methods lock the same map, so a check and its matching update on
 * the map happen as one step.
 */
package com.intel.context.rules.learner;

import android.util.Log;

import com.intel.context.RuleManager;
import com.intel.context.core.LocalService;
import com.intel.context.rules.engine.RulesEngine;
import com.intel.context.rules.engine.OperationModeSettings;
import com.intel.context.timer.AlarmTimer;
import com.intel.context.timer.ExpiryListener;
import com.intel.context.timer.TimerException;
import com.intel.context.exception.RuleLearnerException;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Manages the registration of classifier helpers on repeating timers that
 * trigger their training.
 * @see LearnerManager
 * </p>
 */
public final class ClassifierTrainer {
	/**
	 * Inner class bound to one helper; each expiry of its timer runs that helper's train method.
	 */
	final class ExpirationHandler implements ExpiryListener{
		private ClassifierHelper helper;
		public ExpirationHandler(ClassifierHelper helper){
			this.helper = helper;
		}
		@Override
		public final void onExpired() {
			helper.train();
		}
	}
	/**
	 * Being static, the map is shared by every ClassifierTrainer instance and by the static
	 * unregister; keys match by the helper's equals and hashCode.
	 */
	private static Map<ClassifierHelper,AlarmTimer> timers = new HashMap<ClassifierHelper,AlarmTimer>();
	/**
	 * Register an observer in order to call its train() method at regular interval
	 * @param observer
	 */
	public final void register(ClassifierHelper observer)throws RuleLearnerException{
		synchronized (timers) {
			if (timers.containsKey(observer)) {
				Log.d("RulesLearner", "The classifier " + observer.getClassifierId() + " is already registered on trainer.");
				throw new RuleLearnerException("The classifier " + observer.getClassifierId() + " is already registered on trainer.");	
			}
			else{
				try {
					AlarmTimer timer = new AlarmTimer(LocalService.getAppContext());
					ExpirationHandler handler = new ExpirationHandler(observer);
					RuleManager.RULE_OPERATION_MODE operationMode = RulesEngine.getOperationMode();
					// The interval is read once, so a later change of operation mode does not
					// reschedule a timer that is already running.
					timer.scheduleRepeating(OperationModeSettings.getInstance().getIntervalFor(operationMode), handler);
					// The entry is added only after scheduling succeeds, so a TimerException
					// leaves no entry and the helper can be registered again.
					timers.put(observer, timer);
				} catch (TimerException e) {
					Log.d("RulesLearner", "The timer for classifier " + observer.getClassifierId() + " could not be started.");
					throw new RuleLearnerException("The timer for classifier " + observer.getClassifierId() + " could not be started.");
				}				
			}
		}
	}
	public final static void unregister(ClassifierHelper observer)throws RuleLearnerException{
		synchronized (timers) {
			try {
				AlarmTimer timer = timers.get(observer);
				// An unknown helper raises RuleLearnerException here, and it is not caught below
				// because that catch only takes TimerException.
				if (timer == null) {
					throw new RuleLearnerException("The classifier " + observer.getClassifierId() + " is not registered on trainer.");
				}
				timer.cancel();
				// Removal comes after a successful cancel, so if cancel throws, the entry stays in
				// the map.
				timers.remove(observer);
			} catch (TimerException e) {
				Log.d("RulesLearner", "The timer for classifier " + observer.getClassifierId() + " could not be canceled.");
				throw new RuleLearnerException("The timer for classifier " + observer.getClassifierId() + " could not be canceled.");
			}				
		}
	}
}
