// Stand-in for the F100 terminal's system service contract (a device).
package com.bellevan.apiservice.aidl.systeminsider;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISystemInsiderF100 extends IInterface {
    String DESCRIPTOR = "com.bellevan.apiservice.aidl.systeminsider.ISystemInsiderF100";

    /** Binder side; asInterface answers the local object only (no cross-process proxy). */
    abstract class Stub extends android.os.Binder implements ISystemInsiderF100 {
        public Stub() { attachInterface(this, DESCRIPTOR); }
        public static ISystemInsiderF100 asInterface(IBinder obj) {
            IInterface i = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return i instanceof ISystemInsiderF100 ? (ISystemInsiderF100) i : null;
        }
        @Override public IBinder asBinder() { return this; }
    }

    int switchDebug(int flag) throws RemoteException;
}
