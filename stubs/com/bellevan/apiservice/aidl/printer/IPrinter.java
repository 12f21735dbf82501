// Stand-in for the terminal's printer service contract (a device).
package com.bellevan.apiservice.aidl.printer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.bellevan.apiservice.aidl.data.BytesValue;

import java.util.List;

/**
 * Unlike AIDL-generated code, Stub has no onTransact, so calls sent to its binder from another
 * process are not dispatched to these methods, and asInterface returns null, not a proxy, for a
 * remote binder.
 */
public interface IPrinter extends IInterface {
    String DESCRIPTOR = "com.bellevan.apiservice.aidl.printer.IPrinter";

    /** Binder side; asInterface answers the local object only (no cross-process proxy). */
    abstract class Stub extends android.os.Binder implements IPrinter {
        public Stub() { attachInterface(this, DESCRIPTOR); }
        public static IPrinter asInterface(IBinder obj) {
            IInterface i = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return i instanceof IPrinter ? (IPrinter) i : null;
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
    int printBmpEx(Bitmap bitmap, Bundle parameter) throws RemoteException;
    int printQRCode(byte[] data, int mode) throws RemoteException;
    int printQRCodeEx(byte[] data, Bundle parameter) throws RemoteException;
    int printThreeStrInOneLine(int firstWidth, int secondWidth, String first, String second, String third) throws RemoteException;
    int printMultiStringInLine(List<ColumnInfo> columns) throws RemoteException;
    void print(IOnPrinterListener listener) throws RemoteException;
    void printWithFeed(int feed, IOnPrinterListener listener) throws RemoteException;
    void printRemaining(IOnPrinterListener listener) throws RemoteException;
    void setPrintData(byte[] data, IOnPrinterListener listener) throws RemoteException;
    int feed(int pixel) throws RemoteException;
    int detectBlackMark(int maxDots, int skipDots) throws RemoteException;
    int getStatus(StatusPrinter status) throws RemoteException;
    int usedPaperLenManage(int mode, int[] length) throws RemoteException;
    int getPrintData(BytesValue data) throws RemoteException;
}
