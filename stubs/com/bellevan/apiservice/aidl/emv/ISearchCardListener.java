// Stand-in for the card reader's search callback contract (a device calls it back).
package com.bellevan.apiservice.aidl.emv;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import android.os.Bundle;

public interface ISearchCardListener extends IInterface {
    /** Base the SDK subclasses to receive the kernel's calls. */
    abstract class Stub extends android.os.Binder implements ISearchCardListener {
        public Stub() { attachInterface(this, "com.bellevan.apiservice.aidl.emv.ISearchCardListener"); }
        @Override public IBinder asBinder() { return this; }
    }

    void onCardInsert() throws RemoteException;
    void onCardTapped() throws RemoteException;
    void onCardSwiped(Bundle tracks) throws RemoteException;
    void onError(int errorCode) throws RemoteException;
}
