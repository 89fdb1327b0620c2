package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * ActivateContext takes this type, so the publisher it receives must use this descriptor, not
 * ISourcePublisher's.
 */
public interface ISourcePublisherBinder extends IInterface
{
    public static abstract class Stub extends Binder implements ISourcePublisherBinder
    {
    
    	static class Proxy implements ISourcePublisherBinder
        {
            private IBinder mRemote;
            
            Proxy(final IBinder remote) {
                super();
                this.mRemote = remote;
            }
            
            public IBinder asBinder() {
                return this.mRemote;
            }
            
            public String getInterfaceDescriptor() {
                return "com.intel.context.service.ISourcePublisherBinder";
            }
            
            /**
             * The request is the token, a flagged dataSetIdent, then a flagged item, each flag 1
             * when present and 0 when null.
             */
            public void PublishContextUpdate(final DataSetIdent dataSetIdent, final Item updatedItem) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.intel.context.service.ISourcePublisherBinder");
                    if (dataSetIdent != null) {
                        obtain.writeInt(1);
                        dataSetIdent.writeToParcel(obtain, 0);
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
                    // Code 1 must match case 1 below. Flags 0 make this call wait for the
                    // publisher's reply.
                    this.mRemote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                }
                finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    
        /**
         * attachInterface lets asInterface return this object directly in the same process.
         */
        public Stub() {
            super();
            this.attachInterface(this, "com.intel.context.service.ISourcePublisherBinder");
        }
        
        /**
         * A null binder gives null. A same-process binder gives the local object, and any other
         * binder gives a Proxy.
         */
        public static ISourcePublisherBinder asInterface(final IBinder binder) {
            ISourcePublisherBinder sourcePublisherBinder;
            if (binder == null) {
                sourcePublisherBinder = null;
            }
            else {
                final IInterface queryLocalInterface = binder.queryLocalInterface("com.intel.context.service.ISourcePublisherBinder");
                if (queryLocalInterface != null && queryLocalInterface instanceof ISourcePublisherBinder) {
                    sourcePublisherBinder = (ISourcePublisherBinder)queryLocalInterface;
                }
                else {
                    sourcePublisherBinder = new Proxy(binder);
                }
            }
            return sourcePublisherBinder;
        }
        
        public IBinder asBinder() {
            return this;
        }
        
        /**
         * Case order in the switch does not matter; each case must read what the proxy wrote, in
         * the same order.
         */
        @Override
        public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
            boolean onTransact = false;
            switch (n) {
                case 1:
                    parcel.enforceInterface("com.intel.context.service.ISourcePublisherBinder");
                    final DataSetIdent dataSetIdent = (0 == parcel.readInt()) ? null : DataSetIdent.CREATOR.createFromParcel(parcel);
                    final Item item = (0 == parcel.readInt()) ? null : Item.CREATOR.createFromParcel(parcel);
                    // Either argument is null when the sender passed null.
                    this.PublishContextUpdate(dataSetIdent, item);
                    parcel2.writeNoException();
                    onTransact = true;
                    break;
                    
                case INTERFACE_TRANSACTION:
                    parcel2.writeString("com.intel.context.service.ISourcePublisherBinder");
                    onTransact = true;
                    break;
                    
                // Unknown codes fall through to Binder.onTransact.
                default:
                    onTransact = super.onTransact(n, parcel, parcel2, n2);
                    break;
            }
            return onTransact;
        }
    }
    
    public abstract void PublishContextUpdate(DataSetIdent p0, Item p1) throws RemoteException;
}
