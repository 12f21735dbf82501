// Stand-in for the terminal service's manager contract (a device): hands out the binders of the other services.
package com.bellevan.apiservice.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IServiceManager extends IInterface {
    String DESCRIPTOR = "com.bellevan.apiservice.aidl.IServiceManager";

    /** Binder side; asInterface answers the local object only (no cross-process proxy). */
    abstract class Stub extends android.os.Binder implements IServiceManager {
        public Stub() { attachInterface(this, DESCRIPTOR); }
        public static IServiceManager asInterface(IBinder obj) {
            IInterface i = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return i instanceof IServiceManager ? (IServiceManager) i : null;
        }
        @Override public IBinder asBinder() { return this; }
    }

    int register(IBinder listener, IBinder client) throws RemoteException;
    IBinder getPrinter() throws RemoteException;
    IBinder getSerialPort() throws RemoteException;
    IBinder getKeyManager() throws RemoteException;
    IBinder getDevice() throws RemoteException;
    IBinder getEmv() throws RemoteException;
    IBinder getBuzzer() throws RemoteException;
}
