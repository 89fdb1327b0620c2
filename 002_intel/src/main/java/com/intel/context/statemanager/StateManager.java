/*
 * Process-wide store of the latest state item per context type that fans changes out to listeners.
 * create builds the single instance, registers timestamp filters for six types and hooks executors
 * for state updates and errors into the action manager; getInstance returns null until then. Items
 * arrive through setItem or onItemChanged, are stored in states keyed by type, and are passed to
 * every listener of that type and every sync listener, posted to the listener's Looper when it has
 * one and called directly otherwise. Listener lists are guarded by the object monitor and the
 * states map by its own lock.
 */
package com.intel.context.statemanager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.intel.context.action.ActionManager;
import com.intel.context.action.ActionType;
import com.intel.context.action.handler.ContextErrorExecutor;
import com.intel.context.action.handler.ItemStateExecutor;
import com.intel.context.core.LocalService;
import com.intel.context.error.ContextError;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.provider.ProviderManager;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.sensing.GetItemCallback;
import com.intel.context.sensing.SetItemCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class StateManager implements StateListener, StateManagerApi
{
	private HashMap<String, ArrayList<ListenerEntry>> listenersByType = null;
	private ArrayList<StateKey> syncListeners = null;
	/**
	 * Package-visible so TimestampFilter can read the location item; reads and writes of its
	 * entries hold this map's lock.
	 */
	HashMap<String, StateHolder> states = null;
	private static StateManager instance;
	private static Object lock = new Object();
	
	private StateManager(ActionManager ac)
	{
		this.listenersByType = new HashMap<String, ArrayList<ListenerEntry>>();
		this.syncListeners = new ArrayList<StateKey>();

		this.states = new HashMap<String, StateHolder>();
		
		// One filter instance serves all six types; each holder starts with no item, so these
		// types are present in states before any item arrives.
		TimestampFilter tsf = new TimestampFilter(this);
		registerFilter(ContextType.PLACE, tsf);
		registerFilter(ContextType.GEOGRAPHIC, tsf);
		registerFilter(ContextType.NEARBY_RESTAURANTS, tsf);
		registerFilter(ContextType.TIMEZONE, tsf);
		registerFilter(ContextType.WEATHER, tsf);
		registerFilter(ContextType.DATE, tsf);
		
		ac.register(ActionType.STATE_UPDATE, new ItemStateExecutor(this));
		ac.register(ActionType.NOTIFY_ERROR, new ContextErrorExecutor(this));
	}
	
	public static StateManager getInstance()
	{
		synchronized (lock)
		{
			return instance;
		}
	}

	public static StateManager create(ActionManager ac) {
		synchronized (lock)
		{
			if (instance != null)
			{
				throw new IllegalStateException(
						"StateManager already instantiated");
			}

			// A second create throws, so the executors are registered only once.
			instance = new StateManager(ac);
			
			return instance;
		}
	}

	
	@Override
	public final void getItem(ContextType type, GetItemCallback listener) {
		try
		{
			// Only state types are accepted; a SecurityException from the check is rethrown as an
			// IllegalArgumentException with its message.
			if (!type.isStateItem()) {
				throw new IllegalArgumentException(
						"Only state items are allowed.");
			}
		}
		catch (SecurityException e)
		{
			throw new IllegalArgumentException(e.getMessage());
		}
		Item i = null;
		synchronized (this.states)
		{
			StateHolder si = this.states.get(type.getIdentifier());
			if (si != null) {
				i = si.getItem();
			}
		}
		// The stored item, or null when there is none or the filter hides it, is handed with the
		// callback to a StateCollector on a new thread.
		fetchItem(type, i, listener);
	}
	
	@Override
	public final void setItem(Item item, SetItemCallback listener) {
		if (item == null) {
			throw new IllegalArgumentException(
					"Only state items are allowed.");
		}
		if (!ContextType.getValueOf(item.getContextType()).isStateItem())
		{
			throw new IllegalArgumentException(
					"Only context state items are allowed.");
		}
		try
		{
			// Items may be set here only while no provider for the type is running; a
			// ContextProviderException is logged as no provider registered and lets the item
			// through.
			if (ProviderManager.isRunning(item.getContextType()))
			{
				throw new IllegalArgumentException(new StringBuilder()
				.append("Provider for ").append(item.getContextType())
				.append(" is collecting items.").toString());
			}
		}
		catch (ContextProviderException e)
		{
			Log.w("StateManager","Setting item for "+item.getContextType().toString()+". Item has no provider registered.");
		}
		onItemChanged(item);

		// The callback is optional and is told of success only after listeners were called or had
		// notifications posted.
		if (listener != null) listener.onSuccess();
	}

	@Override
	public final synchronized void addListener(ContextType type, ContextTypeListener ctl) {
		// Looper.myLooper() is null on a thread without a looper; such a listener is later called
		// directly and gets no immediate copy of the current state.
		ListenerEntry listener = new ListenerEntry(ctl, Looper.myLooper());
		if (this.listenersByType.containsKey(type.getIdentifier()))
		{
			ArrayList<ListenerEntry> currentListeners = this.listenersByType.get(type.getIdentifier());

			// Entries equal by listener and looper are not added twice.
			if (!currentListeners.contains(listener)) {
				currentListeners.add(listener);
			}
		}
		else
		{
			ArrayList<ListenerEntry> currentListeners = new ArrayList<ListenerEntry>();
			currentListeners.add(listener);
			this.listenersByType.put(type.getIdentifier(), currentListeners);
		}
		synchronized (this.states)
		{
			// A new listener with a looper is sent the current item at once, unless the type has
			// none or its filter hides it.
			if ((this.states.containsKey(type.getIdentifier())) && 
					(this.states.get(type.getIdentifier()).getItem() != null) && 
					(listener.getLooper() != null)) {
				Handler handler = new Handler(listener.getLooper());
				handler.post(new Notifier(listener.getListener(), this.states.get(type.getIdentifier()).getItem()));
			}
		}
	}

	@Override
	public final synchronized void removeListener(ContextTypeListener ctl) {
		// The entry is matched with the caller's looper too, so removal only affects registrations
		// made from a thread with the same looper.
		ListenerEntry listener = new ListenerEntry(ctl, Looper.myLooper());

		for (ArrayList<ListenerEntry> s : this.listenersByType.values()) {
			s.remove(listener);
		}
	}

	@Override
	public final synchronized void addSyncListener(StateChangeListener ctl) {
		StateKey listener = new StateKey(ctl, Looper.myLooper());
		if (!this.syncListeners.contains(listener)) this.syncListeners.add(listener);
	}

	@Override
	public final synchronized void onError(ContextError error) {
		// Errors go only to listeners of the error's type; sync listeners are not told.
		ArrayList<ListenerEntry> listeners = getSubscribedListeners(error.getContextType().getIdentifier());
		if (!listeners.isEmpty()) {
			for (ListenerEntry entry : listeners) {
				if (entry.getListener() != null)
				{
					if (entry.getLooper() != null) {
						Handler handler = new Handler(entry.getLooper());
						handler.post(new Notifier(entry.getListener(), error));
					}
					else
					{
						entry.getListener().onError(error);
					}
				}
			}
		}
		else
		{
		}
	}

	private ArrayList<ListenerEntry> getSubscribedListeners(String type)
	{
		ArrayList<ListenerEntry> listeners = new ArrayList<ListenerEntry>();
		if (this.listenersByType.containsKey(type))
		{
			// The stored list itself is returned, not a copy.
			listeners = this.listenersByType.get(type);
		}
		return listeners;
	}

	@Override
	public final void onItemChanged(Item item) {
		synchronized (this.states)
		{
			if (this.states.containsKey(item.getContextType()))
			{
				StateHolder si = this.states.get(item.getContextType());
				si.setItem(item);
			}
			else
			{
				// A holder created here has no filter, so only the six types registered in the
				// constructor are filtered.
				StateHolder si = new StateHolder();
				si.setItem(item);
				this.states.put(item.getContextType(), si);
			}
		}
		// Listeners are notified after the states lock is released.
		notifyEvent(item);
	}

	private void registerFilter(ContextType type, TimestampFilter tsf)
	{
		synchronized (this.states) {
			if (!this.states.containsKey(type.getIdentifier())) {
				StateHolder sh = new StateHolder(tsf);  
				this.states.put(type.getIdentifier(), sh);
			} else {
				// An existing holder keeps its item and only gets the new filter.
				this.states.get(type.getIdentifier()).setFilter(tsf);
			}
		}
	}

	private synchronized void notifyEvent(Item item) {
		ArrayList<ListenerEntry> listeners = getSubscribedListeners(item.getContextType());
		if (!listeners.isEmpty()) {
			for (ListenerEntry entry : listeners) {
				if (entry.getListener() != null) {
					if (entry.getLooper() != null) {
						Handler handler = new Handler(entry.getLooper());
						handler.post(new Notifier(entry.getListener(), item));
					}
					else
					{
						entry.getListener().onReceive(item);
					}
				}
			}
		}
		else
		{
		}
		if (!this.syncListeners.isEmpty()) {
			// Every sync listener sees every item, whatever its type.
			for (StateKey key : this.syncListeners) {
				if (key.getState() != null) {
					if (key.getLooper() != null) {
						Handler handler = new Handler(key.getLooper());
						handler.post(new Notifier(key.getState(), item));
					}
					else
					{
						key.getState().onStateChanged(item);
					}
				}
			}
		}
	}

	private synchronized void fetchItem(ContextType type, Item item, GetItemCallback listener) {
		// Each call starts its own thread running a StateCollector, and getItem returns without
		// waiting for it.
		Thread t = new Thread(
				new StateCollector(listener, type, item, 
						LocalService.getInstance(),this));

		t.start();
	}
	
	@Override
	public final Item getState(ContextType type)
	{
		synchronized (this.states)
		{
			// Unlike getItem, this reads the state at once and returns null for types never stored
			// or whose item the filter hides.
			if (!this.states.containsKey(type.getIdentifier())) {
				return null;
			}
			return this.states.get(type.getIdentifier()).getItem();
		}
	}

	

}
