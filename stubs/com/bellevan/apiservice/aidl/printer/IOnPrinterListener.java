// Stand-in for the printer service's result callback contract (a device calls it back).
package com.bellevan.apiservice.aidl.printer;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOnPrinterListener extends IInterface {
    /** Base the SDK subclasses to receive the print result. */
    abstract class Stub extends android.os.Binder implements IOnPrinterListener {
        public Stub() { attachInterface(this, "com.bellevan.apiservice.aidl.printer.IOnPrinterListener"); }
        @Override public IBinder asBinder() { return this; }
    }

    void onSuccess() throws RemoteException;
    void onError(int errorCode) throws RemoteException;
}
