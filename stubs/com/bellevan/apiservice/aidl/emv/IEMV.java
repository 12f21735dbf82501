// Stand-in for the terminal's EMV kernel service contract (a device).
package com.bellevan.apiservice.aidl.emv;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import android.os.Bundle;

/**
 * Declares the kernel's calls only; Stub has no onTransact override, so calls that arrive as
 * binder transactions never reach a subclass, unlike the stubs the aidl tool generates.
 */
public interface IEMV extends IInterface {
    String DESCRIPTOR = "com.bellevan.apiservice.aidl.emv.IEMV";

    /** Binder side; asInterface answers the local object only (no cross-process proxy). */
    abstract class Stub extends android.os.Binder implements IEMV {
        public Stub() { attachInterface(this, DESCRIPTOR); }
        public static IEMV asInterface(IBinder obj) {
            IInterface i = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return i instanceof IEMV ? (IEMV) i : null;
        }
        @Override public IBinder asBinder() { return this; }
    }

    void startEMV(Bundle parameter, IEMVEventHandler handler) throws RemoteException;
    void stopEMV() throws RemoteException;
    int respondEvent(String tlvList) throws RemoteException;
    int startTransaction(Bundle parameter, IEMVEventHandler handler) throws RemoteException;
    int continueTransaction(Bundle parameter, IEMVEventHandler handler) throws RemoteException;
    int endTransaction() throws RemoteException;
    void searchCard(Bundle parameter, ISearchCardListener listener) throws RemoteException;
    int setTLV(String tag, String value) throws RemoteException;
    String getTlvList(String tagList) throws RemoteException;
    String getCardData(String tagList) throws RemoteException;
    int setICS(ICS ics) throws RemoteException;
    int setDefaultAppParameters(byte[] tlvSet) throws RemoteException;
    int manageEmvAppParameters(int action, byte[] tlvSet) throws RemoteException;
    int manageEmvclAppParameters(int action, byte[] tlvSet) throws RemoteException;
    int manageDRL(int action, byte[] tlvSet) throws RemoteException;
    int managePRmacq(int action, byte[] tlvSet) throws RemoteException;
    int manageCAPubKey(int action, CAPublicKey key) throws RemoteException;
    int setCRL(int action, byte[] tlvSet) throws RemoteException;
    int setExceptionList(int action, byte[] tlvSet) throws RemoteException;
    String initPinEntry() throws RemoteException;
    void inputOnlinePin(int keyTypeAndIndex, Bundle parameter, PinpadRegion region, IPinEntryListener listener) throws RemoteException;
    void verifyOfflinePin(int mode, Bundle parameter, PinpadRegion region, IPinEntryListener listener) throws RemoteException;
    int switchDebug(int flag) throws RemoteException;
}
