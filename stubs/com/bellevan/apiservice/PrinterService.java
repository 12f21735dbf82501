// Stand-in for the terminal's thermal printer service (a device): records what it is sent, answers the error code a test sets.
package com.bellevan.apiservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.bellevan.apiservice.aidl.data.BytesValue;
import com.bellevan.apiservice.aidl.printer.ColumnInfo;
import com.bellevan.apiservice.aidl.printer.IOnPrinterListener;
import com.bellevan.apiservice.aidl.printer.IOnPrinterListenerF100;
import com.bellevan.apiservice.aidl.printer.IPrinter;
import com.bellevan.apiservice.aidl.printer.IPrinterF100;
import com.bellevan.apiservice.aidl.printer.StatusPrinter;
import com.bellevan.apiservice.aidl.printer.StatusPrinterF100;

import java.util.ArrayList;
import java.util.List;

/**
 * One printer answering both contracts (F100 and the others). Content is buffered until a print
 * call; a print answers {@link #error} (0: onSuccess, the buffer becomes a job in {@link #jobs}).
 */
public class PrinterService extends Binder implements IPrinter, IPrinterF100 {
    /** Every call in order, e.g. "open", "setGray 3", "printStr", "feed 10", "print". */
    public static final List<String> calls = new ArrayList<>();
    /**
     * Content in the order received: String for text (printStr, vertical text; a multi-column line
     * is its texts joined by '\t'), Bitmap for images, byte[] for QR code payloads.
     */
    public static final List<Object> received = new ArrayList<>();
    /** The content of each successful print, in order. */
    public static final List<List<Object>> jobs = new ArrayList<>();
    /** Error the printer is in (0 none; e.g. 115 out of paper, 116 overheat, 120 driver, 260 low battery): print jobs and feed answer it. */
    public static int error;
    /** What getStatus answers. */
    public static int gray = 3, temperature = 35;
    public static boolean hasPaper = true, lowBattery;
    /** Paper used so far in dot rows (bitmap heights and feeds). */
    public static int usedPaper;
    /** Bytes kept by setPrintData and answered by getPrintData. */
    public static byte[] printData = new byte[0];
    public static boolean open, caching;

    private static final List<Object> buffer = new ArrayList<>();

    public static void reset() {
        calls.clear();
        received.clear();
        jobs.clear();
        buffer.clear();
        error = 0;
        gray = 3;
        temperature = 35;
        hasPaper = true;
        lowBattery = false;
        usedPaper = 0;
        printData = new byte[0];
        open = caching = false;
    }

    @Override public IInterface queryLocalInterface(String descriptor) {
        return IPrinter.DESCRIPTOR.equals(descriptor) || IPrinterF100.DESCRIPTOR.equals(descriptor) ? this : null;
    }

    @Override public IBinder asBinder() { return this; }

    private static int call(String name) {
        calls.add(name);
        return 0;
    }

    private static int content(String name, Object item) {
        calls.add(name);
        received.add(item);
        buffer.add(item);
        if (item instanceof Bitmap) usedPaper += ((Bitmap) item).getHeight();
        return 0;
    }

    /** Prints the buffer: answers the error, or makes the buffer a job. */
    private static int job(String name) {
        calls.add(name);
        if (error != 0) return error;
        jobs.add(new ArrayList<>(buffer));
        buffer.clear();
        return 0;
    }

    @Override public int open() { open = true; return call("open"); }
    @Override public int close() { open = caching = false; return call("close"); }
    @Override public int startCaching() { caching = true; return call("startCaching"); }
    @Override public int setGray(int level) { return call("setGray " + level); }
    @Override public int setFont(Bundle format) { return call("setFont " + format.getInt("size")); }
    @Override public int setSpace(int x, int y) { return call("setSpace " + x + " " + y); }
    @Override public int setMargin(int left, int right) { return call("setMargin " + left + " " + right); }
    @Override public int setAlignStyle(int style) { return call("setAlignStyle " + style); }
    @Override public int setBckColor(boolean reverse) { return call("setBckColor " + reverse); }
    @Override public int setFontStatus(int status) { return call("setFontStatus " + status); }
    @Override public int setDoubleStatus(boolean doubled) { return call("setDoubleStatus " + doubled); }
    @Override public int printMoveTo(int x, int y) { return call("printMoveTo " + x + " " + y); }
    @Override public int printStr(String text) { return content("printStr", text); }
    @Override public int printStrRotate(float degrees, String text) { return content("printStrRotate " + (int) degrees, text); }
    @Override public int printBmp(Bitmap bitmap) { return content("printBmp", bitmap); }
    @Override public int printBmpEx(Bitmap bitmap, Bundle parameter) { return content("printBmpEx", bitmap); }
    @Override public int printQRCode(byte[] data, int mode) { return content("printQRCode " + mode, data); }
    @Override public int printQRCodeEx(byte[] data, Bundle parameter) { return content("printQRCodeEx", data); }

    @Override public int printThreeStrInOneLine(int firstWidth, int secondWidth, String first, String second, String third) {
        return content("printThreeStrInOneLine " + firstWidth + " " + secondWidth, first + "\t" + second + "\t" + third);
    }

    @Override public int printMultiStringInLine(List<ColumnInfo> columns) {
        StringBuilder line = new StringBuilder();
        for (ColumnInfo c : columns) line.append(line.length() == 0 ? "" : "\t").append(c.text);
        return content("printMultiStringInLine " + columns.size(), line.toString());
    }

    @Override public void print(IOnPrinterListener l) throws RemoteException { answer(job("print"), l); }
    @Override public void printRemaining(IOnPrinterListener l) throws RemoteException { answer(job("printRemaining"), l); }

    @Override public void printWithFeed(int feed, IOnPrinterListener l) throws RemoteException {
        int r = job("printWithFeed " + feed);
        if (r == 0) usedPaper += feed;
        answer(r, l);
    }

    @Override public void setPrintData(byte[] data, IOnPrinterListener l) throws RemoteException {
        call("setPrintData");
        printData = data.clone();
        answer(0, l);
    }

    @Override public void print(IOnPrinterListenerF100 l) throws RemoteException {
        int r = job("print");
        if (r == 0) l.onSuccess(); else l.onError(r);
    }

    @Override public void printRemaining(IOnPrinterListenerF100 l) throws RemoteException {
        int r = job("printRemaining");
        if (r == 0) l.onSuccess(); else l.onError(r);
    }

    private static void answer(int r, IOnPrinterListener l) throws RemoteException {
        if (r == 0) l.onSuccess(); else l.onError(r);
    }

    @Override public int feed(int pixel) {
        call("feed " + pixel);
        if (error != 0) return error;
        usedPaper += pixel;
        return 0;
    }

    @Override public int detectBlackMark(int maxDots, int skipDots) {
        call("detectBlackMark " + maxDots + " " + skipDots);
        usedPaper += skipDots;
        return error;
    }

    @Override public int getStatus(StatusPrinter s) {
        s.mGray = gray; s.mIsHavePaper = hasPaper; s.mTemperature = temperature; s.mIsLowBaterry = lowBattery;
        return call("getStatus");
    }

    @Override public int getStatus(StatusPrinterF100 s) {
        s.mGray = gray; s.mIsHavePaper = hasPaper; s.mTemperature = temperature;
        return call("getStatus");
    }

    /** Mode 0 reads the used length, any other mode clears it. */
    @Override public int usedPaperLenManage(int mode, int[] length) {
        if (mode != 0) usedPaper = 0;
        length[0] = usedPaper;
        return call("usedPaperLenManage " + mode);
    }

    @Override public int getPrintData(BytesValue data) {
        data.setData(printData.clone());
        return call("getPrintData");
    }
}
