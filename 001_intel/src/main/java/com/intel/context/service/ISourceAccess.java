/*
 * Defines a Binder interface through which a remote source is initialised, asked to activate or
 * deactivate a data set, told to update, and finalised. A service extends Stub, and callers in
 * other processes use Proxy. Stub.asInterface returns the local object when the binder lives in
 * the same process and otherwise wraps it in a Proxy. Each Proxy method packs its arguments into a
 * Parcel under the interface token, sends it with a fixed transaction code from 1 to 5, and
 * unpacks the reply. Stub.onTransact reads the same layout in the same order and calls the
 * matching abstract method. Nullable parcelables travel as a 1 or 0 presence int followed by their
 * data, and CFExceptionContainer is carried back as an out-parameter.
 */
package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ISourceAccess extends IInterface
{
    /**
     * Server-side base class: a service subclasses it, implements the five abstract methods and
     * returns the instance from its bind call, and onTransact turns each incoming transaction into
     * one of those calls.
     */
    public static abstract class Stub extends Binder implements ISourceAccess
    {
        /**
         * Client-side implementation that holds the remote binder and turns each interface call
         * into a blocking transact; mRemote is its only state.
         */
        static class Proxy implements ISourceAccess
        {
            private IBinder mRemote;
            
            Proxy(final IBinder remote) {
                super();
                this.mRemote = remote;
            }
            
            /**
             * Code 1. It writes the subscription, then the data set, then the publisher binder,
             * matching the read order of case 1. The reply holds the success int and then a
             * presence int; because the stub always writes 1 there, readFromParcel is always
             * called on the container, so the caller must pass a non-null one.
             */
            public boolean ActivateContext(final SubscriptionTuplet subscription, final DataSetIdent dataSetIdent, final ISourcePublisherBinder iSourcePublish, final CFExceptionContainer exception) throws RemoteException {
                boolean b = false;
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    // The token lets enforceInterface on the receiving side reject a parcel built
                    // for another interface.
                    data.writeInterfaceToken("com.intel.context.service.ISourceAccess");
                    if (subscription != null) {
                        data.writeInt(1);
                        subscription.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    if (dataSetIdent != null) {
                        data.writeInt(1);
                        dataSetIdent.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    IBinder asBinder = null;
                    if (iSourcePublish != null) {
                        asBinder = iSourcePublish.asBinder();
                    }
                    // Sending the publisher as a binder lets the remote side call back into it;
                    // the stub rebuilds it with ISourcePublisherBinder.Stub.asInterface, and a
                    // null publisher arrives as null.
                    data.writeStrongBinder(asBinder);
                    // Flags 0 make this call block until the remote onTransact has written its
                    // reply.
                    this.mRemote.transact(1, data, reply, 0);
                    // Rethrows any exception the remote side reported before the result ints, so
                    // the reads below run only on a normal reply.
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
                    // Both parcels come from a shared pool through obtain, so they are returned
                    // here even when transact or a read throws.
                    reply.recycle();
                    data.recycle();
                }
            }
            
            public IBinder asBinder() {
                return this.mRemote;
            }
            
            /**
             * Code 2, with the same reply layout as ActivateContext but only the data set in the
             * request; a null data set is sent as presence 0 and reaches the implementation as
             * null.
             */
            public boolean DeactivateContext(final DataSetIdent dataSetIdent, final CFExceptionContainer exception) throws RemoteException {
                boolean b = false;
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.intel.context.service.ISourceAccess");
                    if (dataSetIdent != null) {
                        data.writeInt(1);
                        dataSetIdent.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(2, data, reply, 0);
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
            
            @Override
            public void init(final ISourceEngineAccessBinder engineAccess) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.intel.context.service.ISourceAccess");
                    IBinder asBrinder = null;
                    if (engineAccess != null) {
                        asBrinder = engineAccess.asBinder();
                    }
                    data.writeStrongBinder(asBrinder);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean FinalizeSource() throws RemoteException {
                boolean b = false;
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.intel.context.service.ISourceAccess");
                    this.mRemote.transact(4, data, reply, 0);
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
            
            public String getInterfaceDescriptor() {
                return "com.intel.context.service.ISourceAccess";
            }
            
            @Override
            public void UpdateContext() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.intel.context.service.ISourceAccess");
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
        
        /**
         * attachInterface registers this object under the descriptor, so queryLocalInterface in
         * asInterface returns it directly for in-process callers.
         */
        public Stub() {
            super();
            this.attachInterface(this, "com.intel.context.service.ISourceAccess");
        }
        
        /**
         * Returns null for a null binder, the local implementation when the binder belongs to this
         * process, and a new Proxy otherwise; the instanceof check keeps the cast from failing if
         * another interface sits under the same descriptor.
         */
        public static ISourceAccess asInterface(final IBinder binder) {
            ISourceAccess sourceAccess;
            if (binder == null) {
                sourceAccess = null;
            }
            else {
                final IInterface queryLocalInterface = binder.queryLocalInterface("com.intel.context.service.ISourceAccess");
                if (queryLocalInterface != null && queryLocalInterface instanceof ISourceAccess) {
                    sourceAccess = (ISourceAccess)queryLocalInterface;
                }
                else {
                    sourceAccess = new Proxy(binder);
                }
            }
            return sourceAccess;
        }
        
        public IBinder asBinder() {
            return this;
        }
        
        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            boolean handled = false;
            
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query; replying with the
                // descriptor string tells the caller which interface this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.intel.context.service.ISourceAccess");
                    handled = true;
                    break;
                    
                case 1:
                    data.enforceInterface("com.intel.context.service.ISourceAccess");
                    SubscriptionTuplet subscription;
                    DataSetIdent dataSetIdent;
                    // Both branches read the data-set presence int after the subscription, so the
                    // layout is the same whether or not a subscription was sent.
                    if (0 != data.readInt()) {
                        subscription = SubscriptionTuplet.CREATOR.createFromParcel(data);
                        if (0 != data.readInt()) {
                            dataSetIdent = DataSetIdent.CREATOR.createFromParcel(data);
                        }
                        else {
                            dataSetIdent = null;
                        }
                    }
                    else {
                        subscription = null;
                        if (0 != data.readInt()) {
                            dataSetIdent = DataSetIdent.CREATOR.createFromParcel(data);
                        }
                        else {
                            dataSetIdent = null;
                        }
                    }
                    final ISourcePublisherBinder asInterface = ISourcePublisherBinder.Stub.asInterface(data.readStrongBinder());
                    // A fresh container is given to the implementation and serialised back after
                    // the call, so whatever it holds then reaches the caller's container.
                    final CFExceptionContainer exception = new CFExceptionContainer();
                    final boolean activateContext = this.ActivateContext(subscription, dataSetIdent, asInterface, exception);
                    // writeNoException goes first so the Proxy's readException finds a clean
                    // header before reading the result ints.
                    reply.writeNoException();
                    int n3 = 0;
                    if (activateContext) {
                        n3 = 1;
                    }
                    reply.writeInt(n3);
                    // The flag is always 1, so the proxy always reads the container.
                    reply.writeInt(1);
                    exception.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    handled = true;
                    break;
                    
                case 2:
                    data.enforceInterface("com.intel.context.service.ISourceAccess");
                    // A presence int of 0 yields null; any other value means DataSetIdent data
                    // follows.
                    final DataSetIdent dataSetIdent2 = (0 == data.readInt()) ? null : DataSetIdent.CREATOR.createFromParcel(data);
                    final CFExceptionContainer exception2 = new CFExceptionContainer();
                    final boolean deactivateContext = this.DeactivateContext(dataSetIdent2, exception2);
                    reply.writeNoException();
                    int n4 = 0;
                    if (deactivateContext) {
                        n4 = 1;
                    }
                    reply.writeInt(n4);
                    reply.writeInt(1);
                    exception2.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    handled = true;
                    break;
                    
                case 3:
                	data.enforceInterface("com.intel.context.service.ISourceAccess");
                	// A null binder from the parcel becomes a null engine for init.
                	ISourceEngineAccessBinder engine = ISourceEngineAccessBinder.Stub.asInterface(data.readStrongBinder());
                	init(engine);
                	reply.writeNoException();
                    handled = true;
                    break;
                    
                case 4:
                	data.enforceInterface("com.intel.context.service.ISourceAccess");
                	final boolean finalizeSource = this.FinalizeSource();
                	reply.writeNoException();
                	// Booleans travel as 1 or 0; the Proxy treats any nonzero int as true.
                	reply.writeInt(finalizeSource ? 1 : 0);
                    handled = true;
                    break;
                    
                case 5:
                	data.enforceInterface("com.intel.context.service.ISourceAccess");
                	this.UpdateContext();
                	reply.writeNoException();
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
     * Returns a success flag; the CFExceptionContainer is an out-parameter whose contents the stub
     * sends back to the caller.
     */
    boolean ActivateContext(SubscriptionTuplet p0, DataSetIdent p1, ISourcePublisherBinder p2, CFExceptionContainer p3) throws RemoteException;
    
    boolean DeactivateContext(DataSetIdent p0, CFExceptionContainer p1) throws RemoteException;
    
    /**
     * Receives the engine-access interface; it may be null if the caller passed none.
     */
    void init(ISourceEngineAccessBinder engineAccess) throws RemoteException;
    boolean FinalizeSource() throws RemoteException;
    void UpdateContext() throws RemoteException;
}
