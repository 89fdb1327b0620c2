/*
 * Defines the Binder IPC contract for adding and removing item observers, following the standard
 * Android stub/proxy pattern. Callers get an ISubscriptionBinder from Stub.asInterface, which
 * returns the in-process implementation when the binder is local and otherwise wraps it in a
 * Proxy. Proxy writes each call into a Parcel and sends it with a transaction code.
 * Stub.onTransact on the serving side reads the same layout, calls the concrete subclass method
 * and writes the reply. A Parcel carries no field names, so both sides must keep the argument
 * order, the 1/0 presence markers and the trailing error container in step.
 */
package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Each method also reports service-side errors through its CFExceptionContainer argument, which
 * the proxy refills from the reply.
 */
public interface ISubscriptionBinder extends IInterface {

	DataSetIdent addItemObserver(IItemObserver observer,
			SubscriptionTuplet substup, CFExceptionContainer err)
			throws RemoteException;

	boolean removeItemObserver(IItemObserver observer, DataSetIdent dataset,
			CFExceptionContainer err) throws RemoteException;

	boolean removeAllItemObservers(IItemObserver observer,
			CFExceptionContainer err) throws RemoteException;

	public abstract static class Stub extends Binder implements
			ISubscriptionBinder {
		/**
		 * The proxy writes this token at the start of every request, and onTransact checks it with
		 * enforceInterface, so both ends must use the same string.
		 */
		private static final String DESCRIPTOR = "com.intel.context.service.ISubscriptionBinder";
		/**
		 * Codes are offset from FIRST_CALL_TRANSACTION so they cannot collide with system codes
		 * such as INTERFACE_TRANSACTION, and both ends must agree on each number.
		 */
		static final int TRANSACTION_addItemObserver = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_removeItemObserver = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_removeAllItemObservers = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			// Registering this object lets queryLocalInterface return it, which is how asInterface
			// recognises an in-process caller.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ISubscriptionBinder asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}

			// Try to obtain a local implementation first
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// A local implementation is returned as is, so calls skip parceling and arguments are
			// passed by reference.
			if (((iin != null) && (iin instanceof ISubscriptionBinder))) {
				return (ISubscriptionBinder) iin;
			}

			// Use a proxy if a local implementation was unavailable
			return new ISubscriptionBinder.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// This answers a query for the interface name with the descriptor.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_addItemObserver: {
				// enforceInterface throws a SecurityException if the request's token does not
				// match DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				IItemObserver _arg0;
				_arg0 = IItemObserver.Stub.asInterface(data.readStrongBinder());
				SubscriptionTuplet _arg1;
				// A leading int of 0 means the caller sent null, so no object body follows in the
				// parcel.
				if ((0 != data.readInt())) {
					_arg1 = (SubscriptionTuplet) SubscriptionTuplet.CREATOR.createFromParcel(data);
				} else {
					_arg1 = null;
				}

				CFExceptionContainer _arg2;
				// The caller's container is never sent. A fresh one collects the result here, and
				// its state is written back for the proxy to copy into the caller's object.
				_arg2 = new CFExceptionContainer();

				DataSetIdent _result = this.addItemObserver(_arg0, _arg1, _arg2);
				reply.writeNoException();

				if ((_result != null)) {
					reply.writeInt(1);
					_result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				// The container here is never null, so the marker is always 1, and the proxy
				// checks it before reading the container.
				reply.writeInt(1);
				_arg2.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			}
			case TRANSACTION_removeItemObserver: {
				data.enforceInterface(DESCRIPTOR);
				IItemObserver _arg0;
				_arg0 = IItemObserver.Stub.asInterface(data.readStrongBinder());
				DataSetIdent _arg1;
				if ((0 != data.readInt())) {
					_arg1 = (DataSetIdent) DataSetIdent.CREATOR.createFromParcel(data);
				} else {
					_arg1 = null;
				}

				CFExceptionContainer _arg2;
				_arg2 = new CFExceptionContainer();

				boolean _result = this.removeItemObserver(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeInt(((_result) ? 1 : 0));
				reply.writeInt(1);
				_arg2.writeToParcel(reply,
						Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			}
			case TRANSACTION_removeAllItemObservers: {
				data.enforceInterface(DESCRIPTOR);
				IItemObserver _arg0;
				_arg0 = IItemObserver.Stub.asInterface(data.readStrongBinder());

				CFExceptionContainer _arg2;
				_arg2 = new CFExceptionContainer();

				boolean _result = this.removeAllItemObservers(_arg0, _arg2);
				reply.writeNoException();
				reply.writeInt(((_result) ? 1 : 0));
				reply.writeInt(1);
				_arg2.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			}
			}
			// Codes not handled above go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		static class Proxy implements ISubscriptionBinder {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public DataSetIdent addItemObserver(IItemObserver item_observer,
					SubscriptionTuplet subscription_tuplet,
					CFExceptionContainer e) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				DataSetIdent _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null observer is sent as a null binder, and the stub's asInterface then
					// turns it back into null.
					_data.writeStrongBinder((((item_observer != null)) ? (item_observer
							.asBinder())
							: (null)));
					if ((subscription_tuplet != null)) {
						_data.writeInt(1);
						subscription_tuplet.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_addItemObserver, _data, _reply,
							0);
					// readException must run first, because it rethrows any exception the remote
					// side wrote in place of a result. The reads that follow mirror the write
					// order in onTransact.
					_reply.readException();
					if ((0 != _reply.readInt())) {
						_result = ((DataSetIdent) DataSetIdent.CREATOR.createFromParcel(_reply));
					} else {
						_result = null;
					}

					// The caller's container is updated in place, and only when the reply marks
					// one as present.
					if ((0 != _reply.readInt())) {
						e.readFromParcel(_reply);
					}
				} finally {
					// Both parcels are recycled in the finally block, even when transact or a read
					// throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public boolean removeItemObserver(IItemObserver item_observer,
					DataSetIdent dataset_ident, CFExceptionContainer e)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((item_observer != null)) ? (item_observer
							.asBinder())
							: (null)));
					if ((dataset_ident != null)) {
						_data.writeInt(1);
						dataset_ident.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_removeItemObserver, _data,
							_reply, 0);
					_reply.readException();
					// A boolean travels as an int, where any nonzero value means true.
					_result = (0 != _reply.readInt());
					if ((0 != _reply.readInt())) {
						e.readFromParcel(_reply);
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			public boolean removeAllItemObservers(IItemObserver item_observer,
						CFExceptionContainer e) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((item_observer != null)) ? (item_observer
							.asBinder()) : (null)));
					mRemote.transact(TRANSACTION_removeAllItemObservers, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
					if ((0 != _reply.readInt())) {
						e.readFromParcel(_reply);
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}
}
