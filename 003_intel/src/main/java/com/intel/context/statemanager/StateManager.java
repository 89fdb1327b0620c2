package com.intel.context.statemanager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.intel.context.trigger.EventType;
import com.intel.context.trigger.TriggerManager;
import com.intel.context.trigger.handlers.StateUpdateHandler;
import com.intel.context.core.LocalService;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.provider.ProviderManager;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.sensing.GetItemCallback;
import com.intel.context.sensing.SetItemCallback;
import com.intel.context.statemanager.itemhelpers.ItemHelper;
import com.intel.context.exception.ContextProviderException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The StateManager keeps the last state for each context type and is in
 * charge of notifying the listeners of any new state they should know about.
 * 
 * The State Manager keeps track of the subscriptions according to the
 * different contextTypes that listeners subscribe to. It provides another
 * mechanism of subscription to allow other components in the framework to
 * receive state items. The synchronization subscription mechanism is not
 * filtered by context type.
 */

public class StateManager implements StatePublisher, StateManagerApi {

	/**
	 * Keyed by context type identifier. Guarded by this object's monitor, since every method that
	 * touches it is synchronized.
	 */
	private HashMap<String, ArrayList<ListenerRegistration>> listenersByType = null; // Subscribed
																						// listeners.
	private ArrayList<SyncListenerRegistration> syncListeners = null; // Synchronization
																			// listeners.

	// StateEntry map. Here we keep last state and the collecting capability if
	// we don't have state at entry.
	HashMap<String, StateEntry> stateEntries = null;

	/**
	 * Set once by initialize() and never cleared, so getInstance() returns null until then.
	 */
	private static StateManager instance = null;
	/**
	 * Guards only the instance field. The maps use their own locks.
	 */
	private static Object instanceLock = new Object();

	/**
	 * Method to get the instance of the state manager.
	 * 
	 * @return the instance of the manager.
	 */
	public static StateManager getInstance() {
		// Returns null if initialize() has not run yet. Callers must create the manager first.
		StateManager mgr = null;
		synchronized (instanceLock) {
			mgr = StateManager.instance;
		}
		return mgr;
	}

	/**
	 * May be called only once. A second call throws IllegalStateException instead of replacing the
	 * existing manager and its state.
	 */
	public static StateManager initialize(TriggerManager tm) {

		StateManager mgr = null;

		synchronized (instanceLock) {

			if (StateManager.instance != null) {
				throw new IllegalStateException(
						"StateManager already instantiated");
			}

			StateManager.instance = new StateManager(tm);

			mgr = StateManager.instance;
		}

		return mgr;
	}

	/**
	 * StateManager constructor
	 */
	private StateManager(TriggerManager tm) {
		Log.d("StateManager", "constructor");
		this.listenersByType = new HashMap<String, ArrayList<ListenerRegistration>>();
		this.syncListeners = new ArrayList<SyncListenerRegistration>();
		this.stateEntries = new HashMap<String, StateEntry>();

		// A single collector callback is shared by all six state types registered below.
		StateCollectorCallback stateCollector = new StateCollectorCallback(this);

		// For each operation type we add a collector callback
		this.registerCollector(ContextType.PLACE, stateCollector);
		this.registerCollector(ContextType.GEOGRAPHIC, stateCollector);
		this.registerCollector(ContextType.NEARBY_RESTAURANTS, stateCollector);
		this.registerCollector(ContextType.TIMEZONE, stateCollector);
		this.registerCollector(ContextType.WEATHER, stateCollector);
		this.registerCollector(ContextType.DATE, stateCollector);

		// Receive state updates from the trigger manager.
		tm.registerListener(EventType.STATE_UPDATE, new StateUpdateHandler(
				this));

		Log.i("StateManager", "StateManager created");
	}

	/**
	 * Reflection failures while building a probe instance are all rethrown as
	 * IllegalArgumentException. Only the cached item is read here; the actual collection runs on a
	 * separate thread.
	 */
	@Override
	public final void getItem(final ContextType contextType,
			final GetItemCallback callback) {

		Log.d("StateManager", "getItem: start");

		// check that contextType is for a state item
		Item item;
		try {
			item = contextType.getInstance();
			if (!ItemHelper.isStateItem(item)) {
				throw new IllegalArgumentException(
						"Only state items are allowed.");
			}
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(e.getMessage());
		} catch (InstantiationException e) {
			throw new IllegalArgumentException(e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException(e.getMessage());
		} catch (SecurityException e) {
			throw new IllegalArgumentException(e.getMessage());
		} catch (InvocationTargetException e) {
			throw new IllegalArgumentException(e.getMessage());
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(e.getMessage());
		}

		// Stays null when the type has no entry, or when its entry holds only a collector. A null
		// item makes StateCollector fetch the state instead of replaying it.
		Item item2 = null;

		synchronized (stateEntries) {

			StateEntry stateEntry = this.stateEntries.get(contextType
					.getIdentifier());

			// If we have a state entry for this type, we take the item
			if (stateEntry != null) {
				item2 = stateEntry.getItem();
			}
		}

		// Called after the stateEntries lock is released. Locks are always taken this-monitor
		// first, then stateEntries, never the reverse.
		this.startCollecting(contextType, item2, callback);

	}

	/**
	 * Rejected items throw IllegalArgumentException and the callback is never invoked. onSuccess
	 * fires only after the state is stored and listeners are notified.
	 */
	@Override
	public final void setItem(final Item item, final SetItemCallback callback) {

		Log.d("StateManager", "setItem: start");

		// Is an state Items?
		if (!ItemHelper.isStateItem(item)) {
			if (item != null) {
				Log.i("StateManager", "Setting item for "
						+ item.getContextType().toString()
						+ " rejected, item is an hitorical one.");
			} else {
				Log.i("StateManager",
						"Unable to understand item, please check the item value and context type.");
			}
			throw new IllegalArgumentException("Only state items are allowed.");
		}

		// Check if provider for the received item is running. We should ignore
		// the item if its running.
		try {
			// A manual value is accepted only while the type's provider is stopped. A type with no
			// registered provider is still accepted, with only a warning.
			if (ProviderManager.isProviderRunning(item.getContextType())) {
				Log.i("StateManager", "Setting item for "
						+ item.getContextType() + " rejected, "
						+ "its provider is enabled");

				throw new IllegalArgumentException("Provider for "
						+ item.getContextType() + " is collecting items.");
			}
		} catch (ContextProviderException e) {
			Log.w("StateManager", "Setting item for "
					+ item.getContextType().toString()
					+ ". Item has no provider registered.");
		}

		// Update the state entry and notify the listeners
		this.updateState(item);

		// Notify the app via callback
		if (callback != null) {
			// A null callback is allowed; the update still happens.
			callback.onSuccess();

		}

	}

	/**
	 * The registration captures the caller's Looper, so deliveries are posted to that thread.
	 * Duplicates are detected with contains, which relies on ListenerRegistration equality.
	 */
	@Override
	public final synchronized void addListener(ContextType contextType,
			ContextTypeListener listener) {

		ListenerRegistration reg = new ListenerRegistration(listener,
				Looper.myLooper());

		Log.i("StateManager",
				"Adding a listener for " + contextType.getIdentifier());

		ArrayList<ListenerRegistration> list;

		// Update the listenerByType array
		if (this.listenersByType.containsKey(contextType.getIdentifier())) {
			list = this.listenersByType.get(contextType.getIdentifier());
			if (!list.contains(reg)) {
				list.add(reg);
			}
		} else {
			list = new ArrayList<ListenerRegistration>();
			list.add(reg);
			this.listenersByType.put(contextType.getIdentifier(), list);
		}

		// We dispach the current state if we know it already
		synchronized (this.stateEntries) {

			// A newly added listener immediately receives the current state, if one exists. This
			// happens only when it was added from a thread that has a Looper.
			if (this.stateEntries.containsKey(contextType.getIdentifier())
					&& this.stateEntries.get(contextType.getIdentifier())
							.getItem() != null) {
				Looper looper = reg.getLooper();

				if (looper != null) {
					Handler handler = new Handler(reg.getLooper());
					handler.post(new ItemDeliveryTask(reg.getListener(),
							this.stateEntries.get(contextType.getIdentifier())
									.getItem()));

				}

			}

		}

	}

	@Override
	public final synchronized void removeListener(
			final ContextTypeListener listener) {

		// Removes the listener from every context type, not just one.
		ListenerRegistration reg = new ListenerRegistration(listener,
				Looper.myLooper());

		Log.i("StateManager", "Removing listener.");

		for (ArrayList<ListenerRegistration> list : this.listenersByType
				.values()) {
			list.remove(reg);
		}
	}

	/**
	 * Sync listeners receive every state update regardless of context type.
	 */
	@Override
	public final synchronized void addSyncListener(
			final SyncListener listener) {
		SyncListenerRegistration reg = new SyncListenerRegistration(listener,
				Looper.myLooper());

		Log.i("StateManager", "Adding a synchronization listener");

		// Update the synchronization listeners array
		if (!this.syncListeners.contains(reg)) {
			this.syncListeners.add(reg);
		}
	}

	/**
	 * Updates the state entry for an item received from a setItem operation.It
	 * also notifies the listeners and synchronization listeners.
	 * 
	 * @param item
	 *            The new item for a type.
	 */
	public final void updateState(final Item item) {

		Log.d("StateManager", "updateState: " + item.getContextType());

		// Inserts an entry or overwrites its item, keeping any collector already attached.
		// Notification happens after the lock is released.
		synchronized (this.stateEntries) {
			if (this.stateEntries.containsKey(item.getContextType())) {
				this.stateEntries.get(item.getContextType()).setItem(item);
			} else {
				StateEntry stateEntry = new StateEntry();
				stateEntry.setItem(item);
				this.stateEntries.put(item.getContextType(), stateEntry);
			}

		}

		// Notify to all listeners.
		this.notifyListeners(item);

	}

	/**
	 * It registers a collector for a context Type when a collection is
	 * required.
	 * 
	 * @param contextType
	 *            The contextType index for the stateEntry.
	 * @param collector
	 *            The collector callback, used to determining if a collection
	 *            request is being run.
	 */
	private void registerCollector(final ContextType contextType,
			final StateCollectorCallback collector) {

		synchronized (this.stateEntries) {

			// An existing entry keeps its item; only the collector is replaced.
			if (this.stateEntries.containsKey(contextType.getIdentifier())) {

				this.stateEntries.get(contextType.getIdentifier()).setCollector(
						collector);
			} else {

				StateEntry stateEntry = new StateEntry(collector);
				this.stateEntries.put(contextType.getIdentifier(), stateEntry);

			}
		}
	}

	/**
	 * This take care of dispatching the current state for a contextType, to all
	 * the registered listeners.
	 * 
	 * @param item
	 *            The item to dispach.
	 */
	private synchronized void notifyListeners(final Item item) {

		// Runs while holding this object's monitor. Listeners without a Looper are called directly
		// on the updating thread, so a slow listener blocks all other StateManager operations.
		Log.d("StateManager",
				"notifyEvent: for item " + item.getContextType());

		// Get registered listeners
		if (this.listenersByType.containsKey(item.getContextType())) {
			ArrayList<ListenerRegistration> registered = this.listenersByType
					.get(item.getContextType());

			Log.d("StateManager", "notifyEvent: " + registered.size()
					+ " listeners registered.");

			for (ListenerRegistration reg : registered) {

				if (reg.getListener() != null) {

					// Take handler
					if (reg.getLooper() != null) {

						Handler handler = new Handler(reg.getLooper());
						handler.post(new ItemDeliveryTask(reg.getListener(),
								item));
					} else {

						reg.getListener().onReceive(item);
					}
				}
			}
		} else {
			Log.i("StateManager", "notifyEvent: no listeners for "
					+ item.getContextType().toString());
		}

		// Notify to synchronization listeners
		if (!this.syncListeners.isEmpty()) {

			Log.d("StateManager", "notifyEvent: " + this.syncListeners.size()
					+ " listeners registered for synchronization.");

			// Sync listeners are not filtered by the item's type.
			for (SyncListenerRegistration reg : this.syncListeners) {

				if (reg.getListener() != null) {

					// Take handler
					if (reg.getLooper() != null) {
						Handler handler = new Handler(reg.getLooper());
						handler.post(new ItemDeliveryTask(reg.getListener(),
								item));
					} else {

						reg.getListener().updateState(item);
					}
				}
			}
		} else {
			Log.i("StateManager",
					"notifyEvent: no available listeners for synchronization");
		}
	}

	/**
	 * This method is used in order to collect last state. When we do not have
	 * the last state for a contextType, the state should be collected.
	 * 
	 * @param contextType
	 *            The contextType to collect.
	 * @param item
	 *            The collected item if it was on the state vector yet.
	 * @param callback
	 *            The callback to report the app when the collection is
	 *            finished.
	 * 
	 */
	private synchronized void startCollecting(final ContextType contextType,
			final Item item, final GetItemCallback callback) {

		// Each call starts a new thread, so concurrent getItem calls for the same type collect
		// independently.
		Log.d("StateManager", "getItemEvent: start");

		// Start a thread that will collect and return.
		Thread thread = new Thread(new StateCollector(callback, contextType,
				item, LocalService.getInstance(), this));
		thread.start();

	}

	/**
	 * Returns null both when the type is unknown and when its entry holds no item yet.
	 */
	public final Item getState(ContextType contextType) {

		synchronized (this.stateEntries) {

			if (!this.stateEntries.containsKey(contextType.getIdentifier())) {
				return null;
			} else {

				return this.stateEntries.get(contextType.getIdentifier())
						.getItem();
			}

		}
	}
}
