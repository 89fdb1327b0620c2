/*
 * Central point for new state items: updateState stores each item through the StateDAO, posts it
 * to every listener registered for its type, then asks the cloud connector to push. Listeners are
 * kept per Type together with the looper of the registering thread. Each notification is posted as
 * a task to that looper, so callbacks run on the thread that registered. The constructor registers
 * a StateUpdater bound to this manager with the action trigger under STATE_UPDATE.
 */
package com.intel.context.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.intel.context.ListenerCallback;
import com.intel.context.Type;
import com.intel.context.action.ActionId;
import com.intel.context.action.IActionTrigger;
import com.intel.context.action.executor.StateUpdater;
import com.intel.context.item.Item;
import com.intel.context.state.StateDAO;

import java.util.ArrayList;
import java.util.HashMap;

public class StateManager implements IStateManager {

	private StateDAO mDBConnection = null;
	/**
	 * Per-type listener lists; an entry matches another only when the listener, looper and manager
	 * all match, as ListenerInfo equality requires.
	 */
	private HashMap<Type, ArrayList<ListenerInfo>> mListeners = new HashMap<Type, ArrayList<ListenerInfo>>();
	private ICloudConnector mCloudConnector = null;
	private String LOG_TAG = StateManager.class.getName();
	
	public StateManager(StateDAO dbConnection, ICloudConnector cloudConnector, IActionTrigger actionTrigger) {
		this.mDBConnection = dbConnection;
		this.mCloudConnector = cloudConnector;
		
		actionTrigger.registerAction(ActionId.STATE_UPDATE, new StateUpdater(this));
	}
	
	/**
	 * Adds a new listener
	 * @param state
	 * @param listener
	 */
	@Override
	public synchronized void addListener(Type state, ListenerCallback listener) {
		ArrayList<ListenerInfo> listenerList;
		ListenerInfo listenerInfo = new ListenerInfo(listener, Looper.myLooper(), this);
		
		if (this.mListeners.containsKey(state)) {
			listenerList = this.mListeners.get(state);
			// The same callback registered twice from the same thread for one type is kept once;
			// registered from another thread, it becomes a separate entry.
			if (!listenerList.contains(listenerInfo)) {
				listenerList.add(listenerInfo);
			}
		} else {
			listenerList = new ArrayList<ListenerInfo>();
			listenerList.add(listenerInfo);
			this.mListeners.put(state, listenerList);
		}
	}
	
	/**
	 * Removes a listener from the listener list
	 * @param listener
	 */
	@Override
	public synchronized void removeListener(ListenerCallback listener) {
		// Matches only entries created from the calling thread's looper, and removes them from
		// every type's list.
		ListenerInfo listenerInfo = new ListenerInfo(listener, Looper.myLooper(), this);
		for (ArrayList<ListenerInfo> listenerList : this.mListeners.values()) {
			listenerList.remove(listenerInfo);
		}
	}
	
	public synchronized boolean isListenerEmpty(Type state) {
		if (this.mListeners.containsKey(state) && !this.mListeners.get(state).isEmpty()) {
			return false;
		}		
		else {
			return true;
		}
	}
	
	@Override
	public void updateState(Item data) {
		// Stores first, then notifies, then triggers the push, so the item is already stored when
		// listeners hear of it and the push starts.
		Log.i(LOG_TAG, "New State: " + data.toString() + "-" + data.toJson());	
		storeData(data);
		notifyEvent(data.getStateType(), data);
		this.mCloudConnector.pushStates();
	}
	
	public void exportDB() {
		synchronized (this.mDBConnection) {
			this.mDBConnection.exportDB();	
		}
	}
	
	private synchronized void notifyEvent(Type type, Item data) {
		Log.d(LOG_TAG, "notifyEvent: start");		
		//If the state type has no listeners, return
		if (!this.mListeners.containsKey(type)) {
			Log.d(LOG_TAG, "notifyEvent: no listeners for " + type.toString());
			return;
		}
		
		//Get list of notifiers for this type
		ArrayList<ListenerInfo> listenerList = this.mListeners.get(type);
		
		//For each listener in the type
		for (ListenerInfo listenerInfo : listenerList) {
			//Get the handler and send the notification
			if (null != listenerInfo.getListener() && null != listenerInfo.getLooper()) {
				Handler mHandler = new Handler(listenerInfo.getLooper());
				mHandler.post(new NotificationTask(listenerInfo.getListener(), data));
			}
		}
	}
	
	private void storeData(Item data) {
		synchronized (mDBConnection) {
			// The DAO is opened and closed around each write under its own lock, so concurrent
			// stores and exports do not interleave.
			this.mDBConnection.open();
			this.mDBConnection.storeState(data);
			this.mDBConnection.close();
		}
	}
	
	private class NotificationTask implements Runnable {
		ListenerCallback m_listener = null;
		Item m_data = null;
		
		public NotificationTask(ListenerCallback listener, Item data){
			m_listener = listener;
			m_data = data;
		}
		
		@Override
		public void run() {
			Log.d(LOG_TAG, "NotificationTask: run");
			m_listener.onReceive(m_data);
		}
	}
}
