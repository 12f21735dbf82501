// Stand-in for the vendor service's fingerprint-read callback (an AIDL callback); the app subclasses Stub, the service calls it.
package com.melmerio.appsdk.api.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IFingerGetProcessAIDL extends IInterface {
    void putFinger() throws RemoteException;

    void upImg() throws RemoteException;

    void success(byte[] fpData, int fpLen) throws RemoteException;

    void failed(int errCode) throws RemoteException;

    abstract class Stub extends Binder implements IFingerGetProcessAIDL {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
