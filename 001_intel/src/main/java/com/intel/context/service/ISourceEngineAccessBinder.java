/*
 * Defines the Binder interface through which a source talks back to the engine: it registers and
 * deregisters an identifier and reports it online or offline. Stub.asInterface gives in-process
 * callers the local object and gives others a Proxy. Each Proxy method writes the interface token
 * and its argument, sends a fixed code from 1 to 4, and reads a result int; Stub.onTransact reads
 * the same layout and calls the matching abstract method. Register and deregister also return a
 * CFExceptionContainer as an out-parameter, which the stub serialises on every call, while the
 * online and offline calls return only the boolean.
 */
package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ISourceEngineAccessBinder extends IInterface
{
    /**
     * Engine-side base class: subclass it to implement the four calls, and onTransact maps codes 1
     * to 4 onto them.
     */
    public static abstract class Stub extends Binder implements ISourceEngineAccessBinder
    {
        /**
         * Source-side implementation that forwards each call over the held binder and blocks for
         * the reply.
         */
        static class Proxy implements ISourceEngineAccessBinder
        {
            private IBinder mRemote;
            
            Proxy(final IBinder remote) {
                super();
                this.mRemote = remote;
            }
            
            /**
             * Code 2. The name goes through writeString, so a null name is carried as null and
             * read back as null by the stub. The reply is the success int and then a presence int;
             * the stub always writes 1, so the container must be non-null for readFromParcel.
             */
            public boolean DeregisterIdentifier(final String identifierName, final CFExceptionContainer exception) throws RemoteException {
                boolean b = false;
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.intel.context.service.ISourceEngineAccessBinder");
                    data.writeString(identifierName);
                    // The code must match case 2 in onTransact; codes follow no call order, and
                    // RegisterIdentifier uses 1.
                    this.mRemote.transact(2, data, reply, 0);
                    // A remote exception is rethrown here, before any result int is read.
                    reply.readException();
                    if (0 != reply.readInt()) {
                        b = true;
                    }
                    if (0 != reply.readInt()) {
                        exception.readFromParcel(reply);
                    }
                    return b;
                }
                finally {
                    // Returns both pooled parcels even when the transaction or a read throws.
                    reply.recycle();
                    data.recycle();
                }
            }
            
            public IBinder asBinder() {
                return this.mRemote;
            }
            
            public String getInterfaceDescriptor() {
                return "com.intel.context.service.ISourceEngineAccessBinder";
            }
            
            @Override
            public boolean NotifyIdentifierOnline(final String s) throws RemoteException {
                boolean b = false;
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.intel.context.service.ISourceEngineAccessBinder");
                    data.writeString(s);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    
                    if (0 != reply.readInt()) {
                    	b = true;
                    }
                    
                    return b;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            /**
             * Code 4, the same exchange as NotifyIdentifierOnline: one string in and one int out.
             */
            public boolean NotifyIdentifierOffline(final String s) throws RemoteException {
                boolean b = false;
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.intel.context.service.ISourceEngineAccessBinder");
                    data.writeString(s);
                    mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    
                    if (0 != reply.readInt()) {
                    	b = true;
                    }
                    
                    return b;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            /**
             * Code 1. A null IdentifierInfo is sent as presence 0 and reaches the implementation
             * as null; otherwise its writeToParcel output follows the 1. The reply layout matches
             * DeregisterIdentifier.
             */
            public boolean RegisterIdentifier(final IdentifierInfo identifierInfo, final CFExceptionContainer exception) throws RemoteException {
                boolean b = false;
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.intel.context.service.ISourceEngineAccessBinder");
                    if (identifierInfo != null) {
                        data.writeInt(1);
                        identifierInfo.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        b = true;
                    }
                    if (0 != reply.readInt()) {
                        exception.readFromParcel(reply);
                    }
                    return b;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
        
        /**
         * Registers this object under the descriptor so asInterface returns it directly for
         * in-process callers.
         */
        public Stub() {
            super();
            this.attachInterface(this, "com.intel.context.service.ISourceEngineAccessBinder");
        }
        
        /**
         * Returns null for a null binder, this process's own implementation when
         * queryLocalInterface finds one of the right type, and otherwise a new Proxy.
         */
        public static ISourceEngineAccessBinder asInterface(final IBinder binder) {
            ISourceEngineAccessBinder sourceEngineAccessBinder;
            if (binder == null) {
                sourceEngineAccessBinder = null;
            }
            else {
                final IInterface queryLocalInterface = binder.queryLocalInterface("com.intel.context.service.ISourceEngineAccessBinder");
                if (queryLocalInterface != null && queryLocalInterface instanceof ISourceEngineAccessBinder) {
                    sourceEngineAccessBinder = (ISourceEngineAccessBinder)queryLocalInterface;
                }
                else {
                    sourceEngineAccessBinder = new Proxy(binder);
                }
            }
            return sourceEngineAccessBinder;
        }
        
        public IBinder asBinder() {
            return this;
        }
        
        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            boolean handled = false;
            
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.intel.context.service.ISourceEngineAccessBinder");
                    handled = true;
                    break;
                    
                case 1:
                    data.enforceInterface("com.intel.context.service.ISourceEngineAccessBinder");
                    // A presence int of 0 means no IdentifierInfo follows, and the implementation
                    // gets null.
                    final IdentifierInfo identifierInfo = (0 == data.readInt()) ? null : IdentifierInfo.CREATOR.createFromParcel(data);
                    // A new container is passed to the implementation and written back after the
                    // call, so its contents reach the caller's container.
                    final CFExceptionContainer exception = new CFExceptionContainer();
                    final boolean registerIdentifier = this.RegisterIdentifier(identifierInfo, exception);
                    reply.writeNoException();
                    int n3 = 0;
                    if (registerIdentifier) {
                        n3 = 1;
                    }
                    reply.writeInt(n3);
                    // The flag is always 1, so the proxy always fills its container.
                    reply.writeInt(1);
                    exception.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    handled = true;
                    break;
                    
                case 2:
                    data.enforceInterface("com.intel.context.service.ISourceEngineAccessBinder");
                    // readString returns null when the Proxy wrote a null name.
                    final String string = data.readString();
                    final CFExceptionContainer exception2 = new CFExceptionContainer();
                    final boolean deregisterIdentifier = this.DeregisterIdentifier(string, exception2);
                    reply.writeNoException();
                    int n4 = 0;
                    if (deregisterIdentifier) {
                        n4 = 1;
                    }
                    reply.writeInt(n4);
                    reply.writeInt(1);
                    exception2.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    handled = true;
                    break;
                    
                case 3:
                    data.enforceInterface("com.intel.context.service.ISourceEngineAccessBinder");
                    // Cases 3 and 4 write only the result int, with no presence flag or container,
                    // matching the Proxy's single read.
                    final boolean notifyIdentifierOnline = this.NotifyIdentifierOnline(data.readString());
                    reply.writeNoException();
                    int n5 = 0;
                    if (notifyIdentifierOnline) {
                        n5 = 1;
                    }
                    reply.writeInt(n5);
                    handled = true;
                    break;
                    
                case 4:
                    data.enforceInterface("com.intel.context.service.ISourceEngineAccessBinder");
                    final boolean notifyIdentifierOffline = this.NotifyIdentifierOffline(data.readString());
                    reply.writeNoException();
                    int n6 = 0;
                    if (notifyIdentifierOffline) {
                        n6 = 1;
                    }
                    reply.writeInt(n6);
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
     * The container is an out-parameter filled on the engine side and copied back to the caller.
     */
    boolean DeregisterIdentifier(String p0, CFExceptionContainer p1) throws RemoteException;
    boolean NotifyIdentifierOnline(String s) throws RemoteException;
    boolean NotifyIdentifierOffline(String s) throws RemoteException;    
    boolean RegisterIdentifier(IdentifierInfo p0, CFExceptionContainer p1) throws RemoteException;
}
