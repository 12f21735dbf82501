// Stand-in for the vendor service's number-keyboard reconnect callback (an AIDL callback); the app subclasses Stub, the service calls it.
package com.melmerio.appsdk.api.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface INumKeyBoardCheckAIDL extends IInterface {
    void onAttach() throws RemoteException;

    abstract class Stub extends Binder implements INumKeyBoardCheckAIDL {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
