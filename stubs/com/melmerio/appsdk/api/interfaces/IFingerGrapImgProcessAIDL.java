// Stand-in for the vendor service's fingerprint-capture callback (an AIDL callback); the app subclasses Stub, the service calls it.
package com.melmerio.appsdk.api.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IFingerGrapImgProcessAIDL extends IInterface {
    void putFinger() throws RemoteException;

    abstract class Stub extends Binder implements IFingerGrapImgProcessAIDL {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
