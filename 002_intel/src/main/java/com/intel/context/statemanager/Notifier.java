/*
 * Runnable that delivers one item or error to a listener when posted to a Handler. The
 * constructors reject a null item or error, and run picks the target: a context listener gets the
 * item if one is set, else the error, and without a context listener the state change listener
 * gets the item.
 */
package com.intel.context.statemanager;

import com.intel.context.error.ContextError;
import com.intel.context.item.Item;
import com.intel.context.sensing.ContextTypeListener;

public final class Notifier implements Runnable {
	private ContextTypeListener listener = null;
	private StateChangeListener syncListener = null;
	private Item item = null;
	private ContextError error = null;

	public Notifier(ContextTypeListener listener, Item item) {
		if (item == null) {
			throw new IllegalArgumentException("Can not notify a null item.");
		}
		this.listener = listener;
		this.item = item;
	}

	public Notifier(ContextTypeListener listener, ContextError error) {
		if (error == null) {
			throw new IllegalArgumentException("Can not notify a null item.");
		}
		this.listener = listener;
		this.error = error;
	}

	public Notifier(StateChangeListener syncListener, Item item) {
		if (item == null) {
			throw new IllegalArgumentException("Can not notify a null item.");
		}
		this.syncListener = syncListener;
		this.item = item;
	}

	@Override
	public final void run() {
		if (this.listener != null) {
			if (this.item != null) {
				this.listener.onReceive(this.item);
			} else if (this.error != null) {
				this.listener.onError(this.error);
			}
		} else {
			this.syncListener.onStateChanged(this.item);
		}
	}
}
