package com.intel.aware.awareservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Binder interface of the "awareservice" system service. A session is opened per sensor number,
 * streamed through update and read from its descriptor.
 */
public interface AwareService extends IInterface {

    /**
     * Returns the session id, 0 when the sensor cannot be attached.
     */
    long attach(IBinder client, int sensor) throws RemoteException;

    int sendData(long sessionId, int flag, String data) throws RemoteException;

    int update(long sessionId, int rate, int delay, int continuous) throws RemoteException;

    ParcelFileDescriptor getDescriptor(long sessionId) throws RemoteException;

    int getState(long sessionId) throws RemoteException;

    void detach(long sessionId) throws RemoteException;

    /**
     * Binder side of AwareService: asInterface gives the local object or a proxy of a remote one.
     */
    abstract class AwareServiceStub extends Binder implements AwareService {
        static final String DESCRIPTOR = "com.intel.aware.awareservice.AwareService";
        static final int TRANSACTION_attach = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_sendData = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_update = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getDescriptor = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_detach = IBinder.FIRST_CALL_TRANSACTION + 5;

        public AwareServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AwareService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AwareService) {
                return (AwareService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements AwareService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public long attach(IBinder client, int sensor) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(client);
                    data.writeInt(sensor);
                    remote.transact(TRANSACTION_attach, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int sendData(long sessionId, int flag, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(sessionId);
                    data.writeInt(flag);
                    data.writeString(value);
                    remote.transact(TRANSACTION_sendData, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int update(long sessionId, int rate, int delay, int continuous) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(sessionId);
                    data.writeInt(rate);
                    data.writeInt(delay);
                    data.writeInt(continuous);
                    remote.transact(TRANSACTION_update, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ParcelFileDescriptor getDescriptor(long sessionId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(sessionId);
                    remote.transact(TRANSACTION_getDescriptor, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getState(long sessionId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(sessionId);
                    remote.transact(TRANSACTION_getState, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void detach(long sessionId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(sessionId);
                    remote.transact(TRANSACTION_detach, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
