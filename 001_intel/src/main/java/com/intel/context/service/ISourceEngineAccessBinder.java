package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Codes are 1 RegisterIdentifier, 2 DeregisterIdentifier, 3 NotifyIdentifierOnline and 4
 * NotifyIdentifierOffline. They do not follow declaration order, so renumbering must change proxy
 * and stub together.
 */
public interface ISourceEngineAccessBinder extends IInterface
{
    public static abstract class Stub extends Binder implements ISourceEngineAccessBinder
    {
        static class Proxy implements ISourceEngineAccessBinder
        {
            private IBinder mRemote;
            
            Proxy(final IBinder remote) {
                super();
                this.mRemote = remote;
            }
            
            /**
             * Code 2. A null name is written and read back as null. The reply has a boolean, then
             * a flag and the container. The stub always sets the flag, so exception must not be
             * null.
             */
            public boolean DeregisterIdentifier(final String identifierName, final CFExceptionContainer exception) throws RemoteException {
                boolean b = false;
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.intel.context.service.ISourceEngineAccessBinder");
                    obtain.writeString(identifierName);
                    this.mRemote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                    if (0 != obtain2.readInt()) {
                        b = true;
                    }
                    if (0 != obtain2.readInt()) {
                        exception.readFromParcel(obtain2);
                    }
                    return b;
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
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
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.intel.context.service.ISourceEngineAccessBinder");
                    obtain.writeString(s);
                    this.mRemote.transact(3, obtain, obtain2, 0);
                    obtain2.readException();
                    
                    if (0 != obtain2.readInt()) {
                    	b = true;
                    }
                    
                    return b;
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            /**
             * Code 4, with the same layout as NotifyIdentifierOnline.
             */
            public boolean NotifyIdentifierOffline(final String s) throws RemoteException {
                boolean b = false;
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.intel.context.service.ISourceEngineAccessBinder");
                    obtain.writeString(s);
                    mRemote.transact(4, obtain, obtain2, 0);
                    obtain2.readException();
                    
                    if (0 != obtain2.readInt()) {
                    	b = true;
                    }
                    
                    return b;
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            /**
             * Code 1. identifierInfo is preceded by a 1 or 0 presence flag. The reply ends with a
             * flagged container, like DeregisterIdentifier.
             */
            public boolean RegisterIdentifier(final IdentifierInfo identifierInfo, final CFExceptionContainer exception) throws RemoteException {
                boolean b = false;
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.intel.context.service.ISourceEngineAccessBinder");
                    if (identifierInfo != null) {
                        obtain.writeInt(1);
                        identifierInfo.writeToParcel(obtain, 0);
                    }
                    else {
                        obtain.writeInt(0);
                    }
                    this.mRemote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                    if (0 != obtain2.readInt()) {
                        b = true;
                    }
                    if (0 != obtain2.readInt()) {
                        exception.readFromParcel(obtain2);
                    }
                    return b;
                }
                finally {
                    // Recycling in finally returns both parcels to the pool even when the call
                    // throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
        
        /**
         * attachInterface lets asInterface return this object directly to callers in the same
         * process.
         */
        public Stub() {
            super();
            this.attachInterface(this, "com.intel.context.service.ISourceEngineAccessBinder");
        }
        
        /**
         * A null binder gives null. A same-process binder yields its local implementation, and any
         * other binder is wrapped in a Proxy.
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
        
        /**
         * Each case mirrors the proxy method with the same code. A mismatch in read order shifts
         * every later value.
         */
        @Override
        public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
            boolean onTransact = false;
            
            switch (n) {
                case INTERFACE_TRANSACTION:
                    parcel2.writeString("com.intel.context.service.ISourceEngineAccessBinder");
                    onTransact = true;
                    break;
                    
                case 1:
                    // enforceInterface throws SecurityException on a token for another descriptor.
                    parcel.enforceInterface("com.intel.context.service.ISourceEngineAccessBinder");
                    // The parcelable is read only when its presence flag is nonzero, so a null
                    // from the proxy arrives as null.
                    final IdentifierInfo identifierInfo = (0 == parcel.readInt()) ? null : IdentifierInfo.CREATOR.createFromParcel(parcel);
                    final CFExceptionContainer exception = new CFExceptionContainer();
                    final boolean registerIdentifier = this.RegisterIdentifier(identifierInfo, exception);
                    parcel2.writeNoException();
                    int n3 = 0;
                    if (registerIdentifier) {
                        n3 = 1;
                    }
                    parcel2.writeInt(n3);
                    // The flag is always 1, so the proxy always fills its container. Passing 1 to
                    // writeToParcel marks the object as a return value.
                    parcel2.writeInt(1);
                    exception.writeToParcel(parcel2, 1);
                    onTransact = true;
                    break;
                    
                case 2:
                    parcel.enforceInterface("com.intel.context.service.ISourceEngineAccessBinder");
                    final String string = parcel.readString();
                    final CFExceptionContainer exception2 = new CFExceptionContainer();
                    final boolean deregisterIdentifier = this.DeregisterIdentifier(string, exception2);
                    parcel2.writeNoException();
                    int n4 = 0;
                    if (deregisterIdentifier) {
                        n4 = 1;
                    }
                    parcel2.writeInt(n4);
                    parcel2.writeInt(1);
                    exception2.writeToParcel(parcel2, 1);
                    onTransact = true;
                    break;
                    
                case 3:
                    parcel.enforceInterface("com.intel.context.service.ISourceEngineAccessBinder");
                    // The result goes back as one int with no container, matching what the proxy
                    // reads for code 3.
                    final boolean notifyIdentifierOnline = this.NotifyIdentifierOnline(parcel.readString());
                    parcel2.writeNoException();
                    int n5 = 0;
                    if (notifyIdentifierOnline) {
                        n5 = 1;
                    }
                    parcel2.writeInt(n5);
                    onTransact = true;
                    break;
                    
                case 4:
                    parcel.enforceInterface("com.intel.context.service.ISourceEngineAccessBinder");
                    final boolean notifyIdentifierOffline = this.NotifyIdentifierOffline(parcel.readString());
                    parcel2.writeNoException();
                    int n6 = 0;
                    if (notifyIdentifierOffline) {
                        n6 = 1;
                    }
                    parcel2.writeInt(n6);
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
    
    boolean DeregisterIdentifier(String p0, CFExceptionContainer p1) throws RemoteException;
    boolean NotifyIdentifierOnline(String s) throws RemoteException;
    boolean NotifyIdentifierOffline(String s) throws RemoteException;    
    boolean RegisterIdentifier(IdentifierInfo p0, CFExceptionContainer p1) throws RemoteException;
}
