/*
 * Defines a Binder interface with the same single call and wire layout as ISourcePublisher but its
 * own descriptor, so enforceInterface on either side rejects a parcel built for the other.
 * ISourceAccess.ActivateContext passes an object of this type to the source. The source can then
 * call PublishContextUpdate on it to send a data-set identifier and an Item back across processes.
 * The Proxy and onTransact both use IBinder.FIRST_CALL_TRANSACTION as the code and agree on the
 * order: the data set first, then the item, each preceded by a presence int.
 */
package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISourcePublisherBinder extends IInterface
{
    /**
     * A caller passes an implementation of this Stub to ActivateContext, and its asBinder result
     * is what travels in that parcel.
     */
    public static abstract class Stub extends Binder implements ISourcePublisherBinder
    {
    
    	/**
    	 * Used on the source side when the publisher lives in another process; each publication
    	 * becomes one blocking transaction over mRemote.
    	 */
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
             * Null arguments are sent as presence 0 and come out as null on the receiving side.
             */
            public void PublishContextUpdate(final DataSetIdent dataSetIdent, final Item updatedItem) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.intel.context.service.ISourcePublisherBinder");
                    if (dataSetIdent != null) {
                        data.writeInt(1);
                        dataSetIdent.writeToParcel(data, 0);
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
                    // The code must match the case below. Flags 0 make this call wait for the
                    // publisher's reply.
                    this.mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    
        /**
         * Registers this object under the descriptor so that asInterface returns it directly for
         * in-process callers.
         */
        public Stub() {
            super();
            this.attachInterface(this, "com.intel.context.service.ISourcePublisherBinder");
        }
        
        /**
         * ISourceAccess.Stub calls this on the binder read from the ActivateContext parcel. In the
         * same process it returns the original object; across processes it returns a Proxy that
         * forwards publications back.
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
        
        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            boolean handled = false;
            switch (code) {
                case IBinder.FIRST_CALL_TRANSACTION:
                    data.enforceInterface("com.intel.context.service.ISourcePublisherBinder");
                    final DataSetIdent dataSetIdent = (0 == data.readInt()) ? null : DataSetIdent.CREATOR.createFromParcel(data);
                    final Item item = (0 == data.readInt()) ? null : Item.CREATOR.createFromParcel(data);
                    this.PublishContextUpdate(dataSetIdent, item);
                    // Written after the call, so the Proxy's blocking transact completes only once
                    // PublishContextUpdate has run.
                    reply.writeNoException();
                    handled = true;
                    break;
                    
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.intel.context.service.ISourcePublisherBinder");
                    handled = true;
                    break;
                    
                // Unknown codes fall through to Binder.handled.
                default:
                    handled = super.onTransact(code, data, reply, flags);
                    break;
            }
            return handled;
        }
    }
    
    /**
     * Implemented by the receiver, and either argument may be null.
     */
    public abstract void PublishContextUpdate(DataSetIdent p0, Item p1) throws RemoteException;
}
