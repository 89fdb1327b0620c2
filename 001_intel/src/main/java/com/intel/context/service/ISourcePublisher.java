/*
 * Defines a one-method Binder interface for pushing an updated Item for a data set to a remote
 * receiver, with a Stub that receives the call and a Proxy that sends it. The Proxy writes the
 * token, then a presence int and the data for the data-set identifier, then the same for the item,
 * all under PUBLISH_CONTEXT_UPDATE. onTransact reads them in that order and calls
 * PublishContextUpdate. The reply carries only the exception header.
 */
package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISourcePublisher extends IInterface
{
	public abstract void PublishContextUpdate(DataSetIdent dsIdent, Item item) throws RemoteException;

    public static abstract class Stub extends Binder implements ISourcePublisher
    {
        /**
         * Registers this object under the descriptor so that asInterface returns it unwrapped for
         * in-process callers.
         */
        public Stub() {
            attachInterface(this, "com.intel.context.service.ISourcePublisher");
        }

        /**
         * Null in gives null out; a local implementation is returned as is, and any other binder
         * is wrapped in a Proxy.
         */
        public static ISourcePublisher asInterface(final IBinder binder) {
            ISourcePublisher sourcePublisher;
            if (binder == null) {
                sourcePublisher = null;
            }
            else {
                IInterface queryLocalInterface = binder.queryLocalInterface("com.intel.context.service.ISourcePublisher");
                if (queryLocalInterface != null && queryLocalInterface instanceof ISourcePublisher) {
                    sourcePublisher = (ISourcePublisher) queryLocalInterface;
                }
                else {
                    sourcePublisher = new Proxy(binder);
                }
            }
            return sourcePublisher;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Only PUBLISH_CONTEXT_UPDATE and the descriptor query are handled here, and other codes
         * go to Binder.
         */
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            boolean handled = false;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.intel.context.service.ISourcePublisher");
                    handled = true;
                    break;
                    
                case PUBLISH_CONTEXT_UPDATE:
                    data.enforceInterface("com.intel.context.service.ISourcePublisher");
                    // Either argument arrives as null when its presence int is 0, so
                    // implementations must accept null for both.
                    final DataSetIdent dsIdent = (0 == data.readInt()) ? null : DataSetIdent.CREATOR.createFromParcel(data);
                    final Item updatedItem = (0 == data.readInt()) ? null : Item.CREATOR.createFromParcel(data);
                    this.PublishContextUpdate(dsIdent, updatedItem);
                    // Written after the call, so the caller's blocking transact returns only once
                    // PublishContextUpdate has finished.
                    reply.writeNoException();
                    handled = true;
                    break;
                    
                default:
                    handled = super.onTransact(code, data, reply, flags);
                    break;
            }
            return handled;
        }

        static class Proxy implements ISourcePublisher
        {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.intel.context.service.ISourcePublisher";
            }

            /**
             * Blocks until the receiver returns because flags are 0; a remote exception is
             * rethrown by readException.
             */
            public void PublishContextUpdate(final DataSetIdent dsIdent, final Item updatedItem) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.intel.context.service.ISourcePublisher");
                    if (dsIdent != null) {
                        data.writeInt(1);
                        dsIdent.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    if (updatedItem != null) {
                        data.writeInt(1);
                        updatedItem.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    mRemote.transact(PUBLISH_CONTEXT_UPDATE, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * FIRST_CALL_TRANSACTION plus 0 is 1, the lowest code for user transactions; the Proxy and
         * onTransact both use this constant, so they stay in step.
         */
        static final int PUBLISH_CONTEXT_UPDATE = Stub.FIRST_CALL_TRANSACTION + 0;
    }
}
