/*
 * Pairs a listener callback with the looper of the thread that registered it and with the owning
 * state manager. Equality is defined on all three, so StateManager can detect duplicate
 * registrations and find entries to remove.
 */
package com.intel.context.core;

import android.os.Looper;

import com.intel.context.ListenerCallback;

public class ListenerInfo {

	private ListenerCallback mListener = null;
	private Looper mLooper = null;
	private IStateManager mStateManager = null;
	
	public ListenerInfo(ListenerCallback listener, Looper looper, IStateManager stateManager) {
		this.mListener = listener;
		this.mLooper = looper;
		this.mStateManager = stateManager;
	}
	
	public ListenerCallback getListener() {
		return this.mListener;
	}
	
	public Looper getLooper() {
		return this.mLooper;
	}
	
	private IStateManager getOuterType() {
		return mStateManager;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Combines the manager, listener and looper hashes with multiplier 31, counting null as 0;
		// for example, a manager hash of 1 with a null listener and looper gives 32, then 992,
		// then 30752.
		int result = 31 + getOuterType().hashCode();
		result = prime * result + ((mListener == null) ? 0 : mListener.hashCode());
		result = prime * result + ((mLooper == null) ? 0 : mLooper.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (this == obj)
			return true;
		if (getClass() != obj.getClass())
			return false;
		ListenerInfo other = (ListenerInfo) obj;
		if (!getOuterType().equals(other.getOuterType()))
			return false;
		if (mListener == null) {
			if (other.mListener != null)
				return false;
		} else if (!mListener.equals(other.mListener))
			return false;
		if (mLooper == null) {
			if (other.mLooper != null)
				return false;
		} else if (!mLooper.equals(other.mLooper))
			return false;
		return true;
	}
}
