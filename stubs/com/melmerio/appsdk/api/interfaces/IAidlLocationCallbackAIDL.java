// Stand-in for the vendor service's location-result callback (an AIDL callback); the app subclasses Stub, the service calls it.
package com.melmerio.appsdk.api.interfaces;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAidlLocationCallbackAIDL extends IInterface {
    void onSuccess(Bundle finish) throws RemoteException;

    void onError(int error_code, String error_msg) throws RemoteException;

    abstract class Stub extends Binder implements IAidlLocationCallbackAIDL {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
