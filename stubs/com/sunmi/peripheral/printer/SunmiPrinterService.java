// Stand-in for the terminal's printer service (a device): records the buffered jobs it is sent.
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class SunmiPrinterService {
    /** Committed jobs, each the bitmaps buffered for it in order. */
    public static final List<List<Bitmap>> jobs = new ArrayList<>();
    /** Lines fed by lineWrap. */
    public static int fed = 0;

    private List<Bitmap> buffer = new ArrayList<>();

    public void clearBuffer() throws RemoteException {
        buffer = new ArrayList<>();
    }

    public void enterPrinterBuffer(boolean clean) throws RemoteException {
        if (clean) buffer = new ArrayList<>();
    }

    public void printBitmap(Bitmap bitmap, InnerResultCallback callback) throws RemoteException {
        buffer.add(bitmap);
        if (callback != null) callback.onRunResult(true);
    }

    public void lineWrap(int lines, InnerResultCallback callback) throws RemoteException {
        fed += lines;
        if (callback != null) callback.onRunResult(true);
    }

    /** Ends buffering; commit prints what was buffered. */
    public void exitPrinterBuffer(boolean commit) throws RemoteException {
        if (commit) jobs.add(buffer);
        buffer = new ArrayList<>();
    }
}
