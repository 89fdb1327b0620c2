package com.intel.aware.awareservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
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
     * Binder side of AwareService2: asInterface gives the object that serves the interface in this
     * process. The system service's own binder protocol is the device's and is not rebuilt here,
     * so a remote binder gives null, as when the service is absent.
     */
    abstract class AwareService2Stub extends Binder implements AwareService2 {
        static final String DESCRIPTOR = "com.intel.aware.awareservice.AwareService2";

        public AwareService2Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AwareService2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof AwareService2 ? (AwareService2) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
