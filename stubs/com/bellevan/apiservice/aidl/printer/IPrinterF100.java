// Stand-in for the terminal's printer service contract on the F100 model (a device).
package com.bellevan.apiservice.aidl.printer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Unlike AIDL-generated code, Stub leaves out onTransact, so binder calls from another process
 * never reach these methods, and asInterface answers a remote binder with null instead of a proxy.
 */
public interface IPrinterF100 extends IInterface {
    String DESCRIPTOR = "com.bellevan.apiservice.aidl.printer.IPrinterF100";

    /** Binder side; asInterface answers the local object only (no cross-process proxy). */
    abstract class Stub extends android.os.Binder implements IPrinterF100 {
        public Stub() { attachInterface(this, DESCRIPTOR); }
        public static IPrinterF100 asInterface(IBinder obj) {
            IInterface i = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return i instanceof IPrinterF100 ? (IPrinterF100) i : null;
        }
        @Override public IBinder asBinder() { return this; }
    }

    int open() throws RemoteException;
    int close() throws RemoteException;
    int startCaching() throws RemoteException;
    int setGray(int level) throws RemoteException;
    int setFont(Bundle format) throws RemoteException;
    int setSpace(int x, int y) throws RemoteException;
    int setMargin(int left, int right) throws RemoteException;
    int setAlignStyle(int style) throws RemoteException;
    int setBckColor(boolean reverse) throws RemoteException;
    int setFontStatus(int status) throws RemoteException;
    int setDoubleStatus(boolean doubled) throws RemoteException;
    int printStr(String text) throws RemoteException;
    int printStrRotate(float degrees, String text) throws RemoteException;
    int printMoveTo(int x, int y) throws RemoteException;
    int printBmp(Bitmap bitmap) throws RemoteException;
    int printQRCode(byte[] data, int mode) throws RemoteException;
    int printQRCodeEx(byte[] data, Bundle parameter) throws RemoteException;
    int printThreeStrInOneLine(int firstWidth, int secondWidth, String first, String second, String third) throws RemoteException;
    void print(IOnPrinterListenerF100 listener) throws RemoteException;
    void printRemaining(IOnPrinterListenerF100 listener) throws RemoteException;
    int feed(int pixel) throws RemoteException;
    int getStatus(StatusPrinterF100 status) throws RemoteException;
    int usedPaperLenManage(int mode, int[] length) throws RemoteException;
}
