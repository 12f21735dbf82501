// Stand-in for the vendor service's number-keyboard event callback (an AIDL callback); the app subclasses Stub, the service calls it.
package com.melmerio.appsdk.api.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface INumKeyBoardListener extends IInterface {
    void onAvailable() throws RemoteException;

    void onRelease() throws RemoteException;

    void onPayRequest(INumKeyPayRequest request) throws RemoteException;

    void onKeyUp(int keyCode, String keyName) throws RemoteException;

    void onKeyDown(int keyCode, String keyName) throws RemoteException;

    void onException(String exception) throws RemoteException;

    void onDisplayUpdate(String text) throws RemoteException;

    abstract class Stub extends Binder implements INumKeyBoardListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
