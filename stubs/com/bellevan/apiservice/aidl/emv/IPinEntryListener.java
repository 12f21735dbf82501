// Stand-in for the PIN pad's entry callback contract (a device calls it back).
package com.bellevan.apiservice.aidl.emv;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPinEntryListener extends IInterface {
    /** Base the SDK subclasses to receive the kernel's calls. */
    abstract class Stub extends android.os.Binder implements IPinEntryListener {
        public Stub() { attachInterface(this, "com.bellevan.apiservice.aidl.emv.IPinEntryListener"); }
        @Override public IBinder asBinder() { return this; }
    }

    void onCancel() throws RemoteException;
    void onConfirm(byte[] result) throws RemoteException;
    void onError(int errorCode) throws RemoteException;
    void onKeyDown(int length, int key) throws RemoteException;
}
