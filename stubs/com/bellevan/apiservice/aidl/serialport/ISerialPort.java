// Stand-in for the terminal's serial port service contract (a device).
package com.bellevan.apiservice.aidl.serialport;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.bellevan.apiservice.aidl.data.BytesValue;

/**
 * Unlike AIDL-generated code, Stub has no onTransact and asInterface never returns a proxy, so
 * remote calls cannot reach it.
 */
public interface ISerialPort extends IInterface {
    String DESCRIPTOR = "com.bellevan.apiservice.aidl.serialport.ISerialPort";

    /** Binder side; asInterface answers the local object only (no cross-process proxy). */
    abstract class Stub extends android.os.Binder implements ISerialPort {
        public Stub() { attachInterface(this, DESCRIPTOR); }
        public static ISerialPort asInterface(IBinder obj) {
            IInterface i = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return i instanceof ISerialPort ? (ISerialPort) i : null;
        }
        @Override public IBinder asBinder() { return this; }
    }

    int init(int bps, int parity, int dataBits) throws RemoteException;
    int open() throws RemoteException;
    int openEx(String path, int bps, int parity, int dataBits) throws RemoteException;
    int close() throws RemoteException;
    int read(BytesValue data, int timeout) throws RemoteException;
    int write(byte[] data, int length) throws RemoteException;
}
