package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This descriptor differs from ISourcePublisherBinder's. Both use code 1 for PublishContextUpdate,
 * but enforceInterface rejects a proxy of one sent to the stub of the other.
 */
public interface ISourcePublisher extends IInterface
{
	public abstract void PublishContextUpdate(DataSetIdent dsIdent, Item item) throws RemoteException;

    public static abstract class Stub extends Binder implements ISourcePublisher
    {
        public Stub() {
            attachInterface(this, "com.intel.context.service.ISourcePublisher");
        }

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

        public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
            boolean onTransact = false;
            switch (n) {
                case INTERFACE_TRANSACTION:
                    parcel2.writeString("com.intel.context.service.ISourcePublisher");
                    onTransact = true;
                    break;
                    
                // PUBLISH_CONTEXT_UPDATE equals FIRST_CALL_TRANSACTION, which is 1. dsIdent is
                // read before item, each behind its own presence flag.
                case PUBLISH_CONTEXT_UPDATE:
                    parcel.enforceInterface("com.intel.context.service.ISourcePublisher");
                    final DataSetIdent dsIdent = (0 == parcel.readInt()) ? null : DataSetIdent.CREATOR.createFromParcel(parcel);
                    final Item updatedItem = (0 == parcel.readInt()) ? null : Item.CREATOR.createFromParcel(parcel);
                    this.PublishContextUpdate(dsIdent, updatedItem);
                    // The reply carries only the exception header; there is no result value.
                    parcel2.writeNoException();
                    onTransact = true;
                    break;
                    
                default:
                    onTransact = super.onTransact(n, parcel, parcel2, n2);
                    break;
            }
            return onTransact;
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
             * The request is the token, a flagged dsIdent, then a flagged item. Flags 0 make the
             * caller block until the stub replies.
             */
            public void PublishContextUpdate(final DataSetIdent dsIdent, final Item updatedItem) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.intel.context.service.ISourcePublisher");
                    if (dsIdent != null) {
                        obtain.writeInt(1);
                        dsIdent.writeToParcel(obtain, 0);
                    }
                    else {
                        obtain.writeInt(0);
                    }
                    if (updatedItem != null) {
                        obtain.writeInt(1);
                        updatedItem.writeToParcel(obtain, 0);
                    }
                    else {
                        obtain.writeInt(0);
                    }
                    mRemote.transact(PUBLISH_CONTEXT_UPDATE, obtain, obtain2, 0);
                    // Rethrows any exception the stub reported, after the remote call has run.
                    obtain2.readException();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        /**
         * FIRST_CALL_TRANSACTION is 1, so any added method should take the next code on both
         * sides.
         */
        static final int PUBLISH_CONTEXT_UPDATE = Stub.FIRST_CALL_TRANSACTION + 0;
    }
}
