// Stand-in for the terminal's device information service contract (a device).
package com.bellevan.apiservice.aidl.device;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDevice extends IInterface {
    String DESCRIPTOR = "com.bellevan.apiservice.aidl.device.IDevice";

    /** Binder side; asInterface answers the local object only (no cross-process proxy). */
    abstract class Stub extends android.os.Binder implements IDevice {
        public Stub() { attachInterface(this, DESCRIPTOR); }
        public static IDevice asInterface(IBinder obj) {
            IInterface i = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return i instanceof IDevice ? (IDevice) i : null;
        }
        @Override public IBinder asBinder() { return this; }
    }

    String getSerialNumber() throws RemoteException;
}
