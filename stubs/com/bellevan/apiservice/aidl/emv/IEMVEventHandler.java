// Stand-in for the EMV kernel's event callback contract (a device calls it back).
package com.bellevan.apiservice.aidl.emv;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Stub has no asInterface and no onTransact, so a subclass receives callbacks only as direct Java
 * calls.
 */
public interface IEMVEventHandler extends IInterface {
    /** Base the SDK subclasses to receive the kernel's calls. */
    abstract class Stub extends android.os.Binder implements IEMVEventHandler {
        public Stub() { attachInterface(this, "com.bellevan.apiservice.aidl.emv.IEMVEventHandler"); }
        @Override public IBinder asBinder() { return this; }
    }

    void onAppSelect(boolean reselect, List<CandidateAID> candidates) throws RemoteException;
    void onCardHolderVerify(CVMMethod cvm) throws RemoteException;
    void onUpdateParameters(byte[] data) throws RemoteException;
    void onOnlineProcess(String tlvData) throws RemoteException;
    void onEndProcess(int result, String tlvData) throws RemoteException;
    void onObtainData(int identifier, byte[] name, byte[] value) throws RemoteException;
    void onSendOut(int identifier, byte[] value) throws RemoteException;
    void onWaitCard(int mode) throws RemoteException;
    void onProcessInteractionPoint(int errorCode) throws RemoteException;
}
