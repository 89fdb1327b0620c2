/*
 * Defines a Binder interface for managing policies and asserting credentials, with a Stub for the
 * serving side and a Proxy for callers in another process. The Proxy writes the interface token
 * and arguments, calls transact with the method's code, then reads the reply. Stub.onTransact
 * checks the token, reads the arguments in the same order, calls the implementation and writes the
 * reply. Each method's CFExceptionContainer acts only as output: the Stub passes a fresh one to
 * the implementation and sends it back after the result, and the Proxy copies it into the caller's
 * container.
 */
package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IAccessControlBinder extends IInterface {
	public boolean addPolicy(String policySetIdentifier, String xacmlPolicy,
			CFExceptionContainer exc) throws RemoteException;

	public boolean removePolicy(String policySetIdentifier,
			String policyIdentifier, CFExceptionContainer exc)
					throws RemoteException;

	public PolicyMap getPolicies(String policySetIdentifier,
			String resourceIdentifier, CFExceptionContainer exc)
					throws RemoteException;

	/**
	 * The credential bytes travel as a byte array, and a null array arrives at the implementation
	 * as null.
	 */
	public boolean assertCredentials(int type, byte[] credential,
			CFExceptionContainer exc) throws RemoteException;

	public static abstract class Stub extends Binder implements
	IAccessControlBinder {

		/**
		 * Registering the descriptor lets queryLocalInterface find this object when the caller
		 * lives in the same process.
		 */
		public Stub() {
			attachInterface(this, "com.intel.context.service.IAccessControlBinder");
		}

		/**
		 * Returns the local object itself when it implements this interface in-process, so calls
		 * skip parceling; otherwise it wraps the binder in a Proxy. A null binder gives null.
		 */
		public static IAccessControlBinder asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj
					.queryLocalInterface("com.intel.context.service.IAccessControlBinder");
			if ((iin != null) && ((iin instanceof IAccessControlBinder))) {
				return (IAccessControlBinder) iin;
			}
			return new IAccessControlBinder.Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers a descriptor query with the interface name, without calling any method.
			case INTERFACE_TRANSACTION:
				reply.writeString("com.intel.context.service.IAccessControlBinder");
				return true;
			case TRANSACTION_addPolicy:
				// Throws SecurityException if the token written by the caller does not match this
				// descriptor, so data meant for another interface is not misread.
				data.enforceInterface("com.intel.context.service.IAccessControlBinder");
				String policySetIdentifier = data.readString();
				String xacmlPolicy = data.readString();
				CFExceptionContainer cfExceptionContainerArgument0 = new CFExceptionContainer();
				boolean policyAdded = addPolicy(policySetIdentifier,
						xacmlPolicy, cfExceptionContainerArgument0);
				// Reply layout for the boolean methods is: no-exception marker, result as 1 or 0,
				// a 1 flag saying a container follows, then the container. The Proxy reads these
				// in exactly this order.
				reply.writeNoException();
				reply.writeInt(policyAdded ? 1 : 0);
				reply.writeInt(1);
				cfExceptionContainerArgument0.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			case TRANSACTION_assertCredentials:
				data.enforceInterface("com.intel.context.service.IAccessControlBinder");
				int credentialType = data.readInt();
				byte[] credential = data.createByteArray();
				CFExceptionContainer cfExceptionContainerArgument1 = new CFExceptionContainer();
				boolean assertOK = assertCredentials(credentialType,
						credential, cfExceptionContainerArgument1);
				reply.writeNoException();
				reply.writeInt(assertOK ? 1 : 0);
				reply.writeInt(1);
				cfExceptionContainerArgument1.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			case TRANSACTION_removePolicy:
				data.enforceInterface("com.intel.context.service.IAccessControlBinder");
				String policySetIdentifier_ = data.readString();
				String policyIdentifier = data.readString();
				CFExceptionContainer cfExceptionContainerArgument2 = new CFExceptionContainer();
				boolean isRemoved = removePolicy(policySetIdentifier_,
						policyIdentifier, cfExceptionContainerArgument2);
				reply.writeNoException();
				reply.writeInt(isRemoved ? 1 : 0);
				reply.writeInt(1);
				cfExceptionContainerArgument2.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			case TRANSACTION_getPolicies:
				data.enforceInterface("com.intel.context.service.IAccessControlBinder");
				String policySetIdentifier__ = data.readString();
				String resourceIdentifier = data.readString();
				CFExceptionContainer cfExceptionContainerArgument3 = new CFExceptionContainer();
				PolicyMap result = getPolicies(policySetIdentifier__,
						resourceIdentifier, cfExceptionContainerArgument3);
				reply.writeNoException();
				// A null PolicyMap is sent as a 0 flag with no body, and the Proxy turns that back
				// into null.
				if (result != null) {
					reply.writeInt(1);
					result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				reply.writeInt(1);
				cfExceptionContainerArgument3.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		static class Proxy implements IAccessControlBinder {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			public IBinder asBinder() {
				return this.mRemote;
			}

			public String getInterfaceDescriptor() {
				return "com.intel.context.service.IAccessControlBinder";
			}

			public boolean addPolicy(String policySetId, String policyAsXACML,
					CFExceptionContainer exc) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken("com.intel.context.service.IAccessControlBinder");

					_data.writeString(policySetId);
					_data.writeString(policyAsXACML);

					// Flag 0 makes this a two-way call that blocks until the remote side replies.
					this.mRemote.transact(Stub.TRANSACTION_addPolicy, _data,
							_reply, 0);

					// Rethrows any exception recorded in the reply before the result is read.
					_reply.readException();

					_result = 0 != _reply.readInt();

					// The Stub always writes 1 here, so exc must be non-null or readFromParcel
					// fails with a NullPointerException.
					if (0 != _reply.readInt()) {

						exc.readFromParcel(_reply);
					}
				} finally {

					// Both parcels are recycled in finally, so they return to the pool even when
					// transact or a read throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public boolean removePolicy(String policySetId, String policyId,
					CFExceptionContainer exc) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken("com.intel.context.service.IAccessControlBinder");

					_data.writeString(policySetId);
					_data.writeString(policyId);

					this.mRemote.transact(Stub.TRANSACTION_removePolicy,
							_data, _reply, 0);

					_reply.readException();

					_result = 0 != _reply.readInt();

					if (0 != _reply.readInt()) {

						exc.readFromParcel(_reply);
					}
				} finally {

					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public PolicyMap getPolicies(String policySetId,
					String resourceIdentifier, CFExceptionContainer exc)
							throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				PolicyMap _result;
				try {
					_data.writeInterfaceToken("com.intel.context.service.IAccessControlBinder");

					_data.writeString(policySetId);
					_data.writeString(resourceIdentifier);

					this.mRemote.transact(Stub.TRANSACTION_getPolicies, _data,
							_reply, 0);

					_reply.readException();

					// A 1 flag means a PolicyMap body follows, which is rebuilt through its
					// CREATOR.
					if (0 != _reply.readInt()) {
						_result = (PolicyMap) PolicyMap.CREATOR
								.createFromParcel(_reply);
					} else {
						_result = null;
					}

					if (0 != _reply.readInt()) {

						exc.readFromParcel(_reply);
					}
				} finally {

					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public boolean assertCredentials(int type, byte[] proof,
					CFExceptionContainer exc) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken("com.intel.context.service.IAccessControlBinder");

					_data.writeInt(type);
					_data.writeByteArray(proof);

					this.mRemote.transact(Stub.TRANSACTION_assertCredentials,
							_data, _reply, 0);

					_reply.readException();

					_result = 0 != _reply.readInt();

					if (0 != _reply.readInt()) {

						exc.readFromParcel(_reply);
					}
				} finally {

					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		/**
		 * Codes start at FIRST_CALL_TRANSACTION and count up by one per method. The Stub and Proxy
		 * must agree on them, so changing a number breaks calls between builds that use different
		 * values.
		 */
		static final int TRANSACTION_addPolicy = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_removePolicy = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getPolicies = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_assertCredentials = IBinder.FIRST_CALL_TRANSACTION + 3;
	}
}
