// Stand-in for the vendor service's fingerprint-enrolment callback (an AIDL callback); the app subclasses Stub, the service calls it.
package com.melmerio.appsdk.api.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IFingerEntryProcessAIDL extends IInterface {
    void upImg() throws RemoteException;

    void success(int index) throws RemoteException;

    void removeFinger() throws RemoteException;

    void putFinger() throws RemoteException;

    void failed(int index, int type, int errCode) throws RemoteException;

    void entryFinger(int index) throws RemoteException;

    abstract class Stub extends Binder implements IFingerEntryProcessAIDL {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
