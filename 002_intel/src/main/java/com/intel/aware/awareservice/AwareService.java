package com.intel.aware.awareservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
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
     * Binder side of AwareService: asInterface gives the object that serves the interface in this
     * process. The system service's own binder protocol is the device's and is not rebuilt here,
     * so a remote binder gives null, as when the service is absent.
     */
    abstract class AwareServiceStub extends Binder implements AwareService {
        static final String DESCRIPTOR = "com.intel.aware.awareservice.AwareService";

        public AwareServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AwareService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof AwareService ? (AwareService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
