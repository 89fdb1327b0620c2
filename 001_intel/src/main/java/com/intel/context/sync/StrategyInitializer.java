/*
 * Builds one SyncStrategy per context type, registers each with the SyncController, then asks the
 * controller to apply them all under ConnectivityStrategy.ALL. Most types get no trigger and a
 * zero interval, so their execute call syncs at once. A handful take LOCATION as trigger and wait
 * a fixed number of seconds, once, before syncing. The constructor only stores its collaborators;
 * nothing is registered until registerStrategies is called.
 */
package com.intel.context.sync;

import android.content.Context;
import android.util.Log;

import com.intel.context.action.ActionManager;
import com.intel.context.item.ContextType;
import com.intel.context.provider2.ConnectivityStrategy;
import com.intel.context.provider2.SyncException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Registers all strategies in SyncController
 */
public class StrategyInitializer {

	private static final String TAG = StrategyInitializer.class.getName();

	private SyncController controller;
	/**
	 * Handed to every strategy, which delegates the actual GET_ITEM_FROM_SENSING_CSP request to
	 * it.
	 */
	private ActionManager syncService;
	private Context context;

	/**
	 * Creates an instance that can register all strategies in SyncController
	 *
	 * @param context
	 *		the context
	 * @param controller
	 * 	  the controller where strategies will be registered
	 * @param syncService
	 * 	  the service to configure the strategy in case it requires sensing
	 */
	public StrategyInitializer(Context context, SyncController controller, ActionManager syncService) {
		this.context = context;
		this.controller = controller;
		this.syncService = syncService;
	}

	/**
	 * Register strategies in controller
	 */
	public final void registerStrategies() {
		// Keyed by type, so a type put twice keeps only its last strategy; HashMap order is
		// unspecified, so setStrategy calls arrive in no fixed order.
		Map<ContextType, Strategy> controllerStrategies = new HashMap<ContextType, Strategy>();
		// Arguments are trigger, interval, repeating, sensingRequired, networkRequired: here no
		// trigger, interval 0 so execute syncs immediately, one-shot, no sensing, network needed.
		// Each type gets a fresh instance because every SyncStrategy owns its own timer and retry
		// counter, and scheduling cancels that timer.
		controllerStrategies.put(ContextType.SEARCH, new SyncStrategy(null, 0L, false, false, true, syncService, context));
		controllerStrategies.put(ContextType.ROUTE, new SyncStrategy(null, 0L, false, false, true, syncService, context));
		controllerStrategies.put(ContextType.LOCATION_VISITS, new SyncStrategy(null, 0L, false, false, true, syncService, context));
		controllerStrategies.put(ContextType.RATING, new SyncStrategy(null, 0L, false, false, true, syncService, context));
		controllerStrategies.put(ContextType.PRIVATE, new SyncStrategy(null, 0L, false, false, true, syncService, context));

		// In this group sensing is required for every type, while network is needed only for
		// LOCATION and MUSIC.
		controllerStrategies.put(ContextType.LOCATION, new SyncStrategy(null, 0L, false, true, true, syncService, context));
		controllerStrategies.put(ContextType.CALL, new SyncStrategy(null, 0L, false, true, false, syncService, context));
		controllerStrategies.put(ContextType.APPS, new SyncStrategy(null, 0L, false, true, false, syncService, context));
		controllerStrategies.put(ContextType.BATTERY, new SyncStrategy(null, 0L, false, true, false, syncService, context));
		controllerStrategies.put(ContextType.MUSIC, new SyncStrategy(null, 0L, false, true, true, syncService, context));
		controllerStrategies.put(ContextType.CONTACTS, new SyncStrategy(null, 0L, false, true, false, syncService, context));
		controllerStrategies.put(ContextType.CALENDAR, new SyncStrategy(null, 0L, false, true, false, syncService, context));

		// Sensing required, network not needed.
		controllerStrategies.put(ContextType.NETWORK, new SyncStrategy(null, 0L, false, true, false, syncService, context));
		controllerStrategies.put(ContextType.INSTALLED_APPS, new SyncStrategy(null, 0L, false, true, false, syncService, context));
		controllerStrategies.put(ContextType.DEVICE_INFORMATION, new SyncStrategy(null, 0L, false, true, false, syncService, context));

		// These wait on the LOCATION trigger: PLACE, with interval 2 and repeating false, gets a
		// one-shot timer, so its sync runs 2 seconds after execute; the others wait 8 to 16
		// seconds.
		controllerStrategies.put(ContextType.PLACE, new SyncStrategy(ContextType.LOCATION, 2L, false, false, false, syncService, context));
		controllerStrategies.put(ContextType.GEOGRAPHIC, new SyncStrategy(ContextType.LOCATION, 8L, false, false, false, syncService, context));
		controllerStrategies.put(ContextType.TIMEZONE, new SyncStrategy(ContextType.LOCATION, 12L, false, false, false, syncService, context));
		controllerStrategies.put(ContextType.NEARBY_RESTAURANTS, new SyncStrategy(ContextType.LOCATION, 10L, false, false, false, syncService, context));
		controllerStrategies.put(ContextType.WEATHER, new SyncStrategy(ContextType.LOCATION, 14L, false, false, false, syncService, context));
		controllerStrategies.put(ContextType.DATE, new SyncStrategy(ContextType.LOCATION, 16L, false, false, false, syncService, context));

		// Sensing required for all; only ACTIVITY_RECOGNITION and PEDOMETER also need network.
		controllerStrategies.put(ContextType.ACTIVITY_RECOGNITION, new SyncStrategy(null, 0L, false, true, true, syncService, context));
		controllerStrategies.put(ContextType.MESSAGE, new SyncStrategy(null, 0L, false, true, false, syncService, context));
		controllerStrategies.put(ContextType.AUDIO, new SyncStrategy(null, 0L, false, true, false, syncService, context));
		controllerStrategies.put(ContextType.TERMINAL_CONTEXT, new SyncStrategy(null, 0L, false, true, false, syncService, context));
		controllerStrategies.put(ContextType.PEDOMETER, new SyncStrategy(null, 0L, false, true, true, syncService, context));

		Iterator<ContextType> iter = controllerStrategies.keySet().iterator();
		while (iter.hasNext()) {
			ContextType type = iter.next();
			// A failure for one type is logged and the loop moves on, so the remaining types still
			// get registered.
			try {
				controller.setStrategy(type, controllerStrategies.get(type));
			} catch (SyncException e){
				Log.e(TAG, "Strategy for " + type.toString() + "could not be set");
			}
		}
		// Runs only after every setStrategy attempt, so the controller sees the full set; a
		// failure here is logged, not rethrown.
		try {
			controller.applyStrategies(ConnectivityStrategy.ALL);
		} catch (SyncException e){
			Log.e(TAG, "Strategy for " + ConnectivityStrategy.ALL.toString() + "could not be set");
		}
	}

}
