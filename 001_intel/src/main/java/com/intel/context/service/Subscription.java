/*
 * Client-side wrapper around a remote subscription binder. Each method checks its arguments, wraps
 * the caller's ItemObserver in an ItemObserverWrapper, and calls the binder with a new
 * CFExceptionContainer. After the call, an exception the binder placed in the container is
 * rethrown to the caller; otherwise the binder's result is returned. A RemoteException is replaced
 * by a single CFException built in the constructor.
 */
package com.intel.context.service;

import android.os.RemoteException;

/**
 * Public Context Framework interface Subscription. This interface provides
 * access to remote subscription
 * implementation.
 *
 */
public class Subscription {
	ISubscriptionBinder binder;
	/**
	 * Created once and rethrown for every RemoteException, so all communication failures share the
	 * same instance.
	 */
	CFException genericException;

	public Subscription(ISubscriptionBinder subscriptionInterfaceBinder)
	{
		binder = subscriptionInterfaceBinder;
		genericException = new CFException(
				"There was a problem communicating with CAC",
				CFException.Source.CFERROR_SRC_INTERFACE, CFException.ErrorCode.CFERROR_INTERNAL);
	}

	public DataSetIdent addItemObserver(ItemObserver itemObserver,
			SubscriptionTuplet options) throws CFException {
		if ((itemObserver != null) && (options != null)) {
			if (options.identifier == null) {
				throw new IllegalArgumentException();
			}

			// A new wrapper is made on every call, and its getHash reports the wrapped observer's
			// hashCode, so wrappers around the same observer report the same value.
			IItemObserver observer = new ItemObserverWrapper(itemObserver);
			try {
				CFExceptionContainer temp = new CFExceptionContainer();

				DataSetIdent ret = binder.addItemObserver(observer, options,
						temp);
				if (!temp.isEmpty())
					throw temp.getE();
				else
					return ret;
			} catch (RemoteException e) {
				throw genericException;
			}
		} else {
			throw new IllegalArgumentException();
		}

	}

	public boolean removeItemObserver(ItemObserver itemObserver,
			DataSetIdent ident) throws CFException {
		if ((itemObserver != null) && (ident != null)) {
			IItemObserver observer = new ItemObserverWrapper(itemObserver);
			try {
				CFExceptionContainer temp = new CFExceptionContainer();

				boolean ret = binder.removeItemObserver(observer, ident, temp);
				if (!temp.isEmpty())
					throw temp.getE();
				else
					return ret;
			} catch (RemoteException e) {
				throw genericException;
			}
		} else {
			throw new IllegalArgumentException();
		}

	}

	public boolean removeAllItemObservers(ItemObserver itemObserver)
			throws CFException {
		if (itemObserver == null) {
			throw new IllegalArgumentException();
		}
		IItemObserver observer = new ItemObserverWrapper(itemObserver);
		try {
			CFExceptionContainer temp = new CFExceptionContainer();

			boolean ret = binder.removeAllItemObservers(observer, temp);
			if (!temp.isEmpty())
				throw temp.getE();
			else
				return ret;
		} catch (RemoteException e) {
			throw genericException;
		}
	}
}
