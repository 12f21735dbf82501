// Stand-in for the terminal service's manager contract on the F100 model (a device).
package com.bellevan.apiservice.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IServiceManagerF100 extends IInterface {
    String DESCRIPTOR = "com.bellevan.apiservice.aidl.IServiceManagerF100";

    /** Binder side; asInterface answers the local object only (no cross-process proxy). */
    abstract class Stub extends android.os.Binder implements IServiceManagerF100 {
        public Stub() { attachInterface(this, DESCRIPTOR); }
        public static IServiceManagerF100 asInterface(IBinder obj) {
            IInterface i = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return i instanceof IServiceManagerF100 ? (IServiceManagerF100) i : null;
        }
        @Override public IBinder asBinder() { return this; }
    }

    int register(IBinder listener, IBinder client) throws RemoteException;
    IBinder getPrinter() throws RemoteException;
    IBinder getSystemInsider() throws RemoteException;
}
