package com.intel.aware.awareservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Binder interface of the "awareservice2" system service and of the aware app service. A session
 * is opened by sensor name, streamed through update and read from its descriptor.
 */
public interface AwareService2 extends IInterface {

    /**
     * Returns the session id, 0 when the sensor cannot be attached.
     */
    long attachByName(IBinder client, String name) throws RemoteException;

    int sendData(long sessionId, int flag, String data) throws RemoteException;

    int update(long sessionId, int rate, int delay, int continuous) throws RemoteException;

    ParcelFileDescriptor getDescriptor(long sessionId) throws RemoteException;

    int getState(long sessionId) throws RemoteException;

    void detach(long sessionId) throws RemoteException;

    /**
     * Names the platform behind the service; it starts with "ISH" on an integrated sensor hub.
     */
    String getPlatformInfo() throws RemoteException;

    /**
     * Binder side of AwareService2: asInterface gives the local object or a proxy of a remote one.
     */
    abstract class AwareService2Stub extends Binder implements AwareService2 {
        static final String DESCRIPTOR = "com.intel.aware.awareservice.AwareService2";
        static final int TRANSACTION_attachByName = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_sendData = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_update = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getDescriptor = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_detach = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getPlatformInfo = IBinder.FIRST_CALL_TRANSACTION + 6;

        public AwareService2Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AwareService2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AwareService2) {
                return (AwareService2) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements AwareService2 {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public long attachByName(IBinder client, String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(client);
                    data.writeString(name);
                    remote.transact(TRANSACTION_attachByName, data, reply, 0);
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

            @Override
            public String getPlatformInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getPlatformInfo, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
