/*
 * Wraps the device's remote printer service behind one shared object whose commands return int
 * status codes. Each public command checks the device model: DEVICE_MODE_F600_300 usually gets 21
 * with no service contact, DEVICE_MODE_F100 goes through getServiceManagerF100 and IPrinterF100,
 * and other models go through getServiceManager and IPrinter. Each helper looks up the service
 * manager again, wraps the printer binder with Stub.asInterface and makes one remote call. A
 * missing manager or proxy becomes -536674303, and a RemoteException becomes -536674302 or -1
 * depending on the method. Layout and content calls return their code directly, while print,
 * printWithFeed, printRemaining and setPrintData return nothing and report only through
 * OnPrinterCallback.
 */
package com.bellevan.library.smartpos.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.bellevan.apiservice.aidl.IServiceManager;
import com.bellevan.apiservice.aidl.IServiceManagerF100;
import com.bellevan.apiservice.aidl.data.BytesValue;
import com.bellevan.apiservice.aidl.printer.ColumnInfo;
import com.bellevan.apiservice.aidl.printer.IOnPrinterListener;
import com.bellevan.apiservice.aidl.printer.IOnPrinterListenerF100;
import com.bellevan.apiservice.aidl.printer.IPrinter;
import com.bellevan.apiservice.aidl.printer.IPrinterF100;
import com.bellevan.apiservice.aidl.printer.StatusPrinter;
import com.bellevan.apiservice.aidl.printer.StatusPrinterF100;
import com.bellevan.library.smartpos.datautils.BytesTypeValue;
import com.bellevan.library.smartpos.servicemanager.ServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Printer control
 * <p/>
 * This Module includes open/close/print and detail controls <p/> <p> Main methods are as follow：</p>
 * <p>  setAlignStyle(int style)</p> <p>  setSpace(int x, int y)</p>
 * <p>  printStr(String text)</p> <p>  printBmp(Bitmap bitmap)</p> <p>
 * printQRCode(byte[] qrData, int mode)</p> <p>  print(OnPrinterCallback onPrinterCallback)</p> <p>  feed(int pixel)</p>
 * <p>  getStatus(PrintStatus status)</p>
 * <p/>
 * Device model 2 does not support the printer (calls return 21), device model 1 uses the F100 service,
 * any other model uses the F200 service.
 */

public class Printer {
    /**
     * Every helper hands this Context to ServiceManager. Only the private constructor sets it, so
     * it holds the context passed to the first getInstance call that got past the ServiceManager
     * check.
     */
    Context context = null;
    /**
     * The lazily created shared instance. It is written only inside getInstance's synchronized
     * block.
     */
    private static Printer instance = null;

    /**
     * The constructor is private, so instances come only from getInstance and there is at most one
     * per class loader.
     */
    private Printer(Context mCtx) {
        context = mCtx;
    }

    /**
     * Returns null whenever ServiceManager.checkServiceManager fails, even after an instance
     * exists. A later call with a different context gets the existing instance, which keeps the
     * first context.
     */
    public static Printer getInstance(Context context) {
        // Locking on the class object makes the check and the lazy creation atomic, so two threads
        // racing through the first call cannot build two instances.
        synchronized (Printer.class) {
            boolean bIsServiceManager = ServiceManager.checkServiceManager(context);
            if (!bIsServiceManager) {
                return null;  //Link ServiceManager failed
            }

            // An instance is created only after the check has passed, so a failed check never
            // leaves a half-initialized instance behind.
            if (instance == null) {
                instance = new Printer(context);
            }
        }
        return instance;
    }

    /**
     * Every *_F200 helper below has the same shape: look up the F200 service manager, wrap its
     * printer binder with IPrinter.Stub.asInterface, make one remote call and return the service's
     * code unchanged. Nothing is cached between calls.
     */
    private int open_F200() {
        int iRet;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            // If the manager is missing, the helper stops here with -536674303 before any printer
            // call is attempted.
            if (iServiceManager == null) {
                return -536674303;
            }
            // Generated AIDL asInterface returns null for a null binder, so a service that hands
            // back no printer is caught by the following null check.
            IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.open();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }

        return iRet;
    }

    /**
     * F100 counterpart of open_F200. It reaches the printer through getServiceManagerF100 and
     * IPrinterF100, the pair every *_F100 helper uses, and returns the same error codes.
     */
    private int open_F100() {
        int iRet;
        try {
            IServiceManagerF100 iServiceManagerF100 = ServiceManager.getServiceManagerF100(context);
            if (iServiceManagerF100 == null) {
                return -536674303;
            }
            IPrinterF100 iPrinter = IPrinterF100.Stub.asInterface(iServiceManagerF100.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.open();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }

        return iRet;
    }

    /**
     * Open Printer before using printer， must be called，otherwise，the printer will not work properly
     * <p>
     * 打开打印机 使用printer之前需要先打开Printer，否则printer将不能正常工作
     *
     * @return result of the printer service; 21 if the device model has no printer,
     * -536674303 if the service is unavailable, -536674302 on a remote error
     */
    public int open() {
        // This is the three-way split most public methods repeat. DEVICE_MODE_F600_300 is tested
        // first and returns 21 without a lookup, DEVICE_MODE_F100 is tested next, and every other
        // model takes the F200 path.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F600_300) {
            return 21;
        } else if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return open_F100();
        } else {
            return open_F200();
        }
    }

    /**
     * Closes through the F200 service. A missing manager or proxy gives -536674303, and a
     * RemoteException gives -536674302.
     */
    private int close_F200() {
        int iRet;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            // The service's code is returned as is. This helper does not interpret or translate
            // it.
            iRet = iPrinter.close();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }

        return iRet;
    }

    /**
     * F100 variant of close_F200, with identical error mapping.
     */
    private int close_F100() {
        int iRet;
        try {
            IServiceManagerF100 iServiceManagerf100 = ServiceManager.getServiceManagerF100(context);
            if (iServiceManagerf100 == null) {
                return -536674303;
            }
            IPrinterF100 iPrinter = IPrinterF100.Stub.asInterface(iServiceManagerf100.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.close();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }

        return iRet;
    }

    /**
     * Close Printer After finishing using printer, must be closed 使用printer完成后必须要关闭
     *
     * @return result of the printer service; 21 if the device model has no printer
     */
    public int close() {
        // Same model split as open, so on a DEVICE_MODE_F600_300 device open and close both return
        // 21 and neither touches a service.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F600_300) {
            return 21;
        } else if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return close_F100();
        } else {
            return close_F200();
        }
    }

    /**
     * Forwards startCaching to the F200 printer. The only error codes added here are -536674303
     * for a failed lookup and -536674302 for a RemoteException.
     */
    private int startCaching_F200() {
        int iRet;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.startCaching();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }

        return iRet;
    }

    /**
     * F100 variant of startCaching_F200.
     */
    private int startCaching_F100() {
        int iRet;
        try {
            IServiceManagerF100 iServiceManager = ServiceManager.getServiceManagerF100(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IPrinterF100 iPrinter = IPrinterF100.Stub.asInterface(iServiceManager.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.startCaching();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }

        return iRet;
    }

    /**
     * Start buffer mode 开启缓冲模式
     *
     * @return result of the printer service; 21 if the device model has no printer
     */
    public int startCaching() {
        // Model 21 is returned before any lookup, so on a DEVICE_MODE_F600_300 device no buffering
        // state changes on any service.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F600_300) {
            return 21;
        } else if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return startCaching_F100();
        } else {
            return startCaching_F200();
        }
    }

    /**
     * The level is forwarded unchecked. No range is enforced in this class, so any int, including
     * negatives, reaches the F200 service.
     */
    private int setGray_F200(int mLevel) {
        int iRet;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.setGray(mLevel);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }

        return iRet;
    }

    /**
     * F100 variant of setGray_F200, with the same unchecked pass-through of the level.
     */
    private int setGray_F100(int mLevel) {
        int iRet;
        try {
            IServiceManagerF100 iServiceManagerF100 = ServiceManager.getServiceManagerF100(context);
            if (iServiceManagerF100 == null) {
                return -536674303;
            }
            IPrinterF100 iPrinter = IPrinterF100.Stub.asInterface(iServiceManagerF100.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.setGray(mLevel);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }

        return iRet;
    }

    /**
     * Adjust the printing density 调节打印浓度
     *
     * @param level Printing density level 打印浓度等级
     * @return result of the printer service; 21 if the device model has no printer
     */
    public int setGray(int level) {
        // Dispatches the density level by model, with no validation of the level before the
        // service call.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F600_300) {
            return 21;
        } else if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return setGray_F100(level);
        } else {
            return setGray_F200(level);
        }
    }

    /**
     * The Bundle is handed to the remote setFont unchanged. Any size limit beyond the one in
     * setFont is up to the service.
     */
    private int setFont_F200(Bundle format) {
        int iRet;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.setFont(format);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }

        return iRet;
    }

    /**
     * F100 variant of setFont_F200, forwarding the same Bundle.
     */
    private int setFont_F100(Bundle format) {
        int iRet;
        try {
            IServiceManagerF100 iServiceManagerF100 = ServiceManager.getServiceManagerF100(context);
            if (iServiceManagerF100 == null) {
                return -536674303;
            }
            IPrinterF100 iPrinter = IPrinterF100.Stub.asInterface(iServiceManagerF100.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.setFont(format);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }

        return iRet;
    }

    /**
     * Set font, All printing operations are based on this font 设置字体，所有的打印操作将基于此字体
     *
     * @param parameter Font settings in Bundle. Bundle中设置字体参数
     * @return 1 if the "size" value is above 380; 21 if the device model has no printer;
     * otherwise the result of the printer service
     */
    public int setFont(Bundle parameter) {
        // The model test runs before the size test, so on DEVICE_MODE_F600_300 even an oversized
        // Bundle gets 21. On other models parameter is dereferenced before any lookup, so it must
        // not be null.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F600_300) {
            return 21;
        } else if (parameter.getInt("size") > 380) {
            return 1;
        } else if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return setFont_F100(parameter);
        } else {
            return setFont_F200(parameter);
        }
    }

    /**
     * Forwards the character spacing x and line spacing y unchanged. A RemoteException gives
     * -536674302.
     */
    private int setSpace_F200(int x, int y) {
        int iRet;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.setSpace(x, y);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }

        return iRet;
    }

    /**
     * F100 variant of setSpace_F200.
     */
    private int setSpace_F100(int x, int y) {
        int iRet;
        try {
            IServiceManagerF100 iServiceManagerF100 = ServiceManager.getServiceManagerF100(context);
            if (iServiceManagerF100 == null) {
                return -536674303;
            }
            IPrinterF100 iPrinter = IPrinterF100.Stub.asInterface(iServiceManagerF100.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.setSpace(x, y);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }

        return iRet;
    }

    /**
     * Set word space（X） and line space（Y） 设置X（字符间距），Y（行间距）
     *
     * @param x character spacing   字符间距
     * @param y Line spacing        行间距
     * @return result of the printer service; 21 if the device model has no printer
     */
    public int setSpace(int x, int y) {
        // Neither spacing value is checked here. Negative or zero values reach the service as
        // given.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F600_300) {
            return 21;
        } else if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return setSpace_F100(x, y);
        } else {
            return setSpace_F200(x, y);
        }
    }

    /**
     * Forwards the left and right margins unchanged to the F200 printer.
     */
    private int setMargin_F200(int left, int right) {
        int iRet;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.setMargin(left, right);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }

        return iRet;
    }

    /**
     * F100 variant of setMargin_F200.
     */
    private int setMargin_F100(int left, int right) {
        int iRet;
        try {
            IServiceManagerF100 iServiceManagerF100 = ServiceManager.getServiceManagerF100(context);
            if (iServiceManagerF100 == null) {
                return -536674303;
            }
            IPrinterF100 iPrinter = IPrinterF100.Stub.asInterface(iServiceManagerF100.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.setMargin(left, right);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }

        return iRet;
    }

    /**
     * Set page margins 设置页边距
     *
     * @param left  left margin 左边空白
     * @param right right margin 右边空白
     * @return result of the printer service; 21 if the device model has no printer
     */
    public int setMargin(int left, int right) {
        // The margins are not compared with each other or with a paper width. Any pair goes
        // straight to the selected service.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F600_300) {
            return 21;
        } else if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return setMargin_F100(left, right);
        } else {
            return setMargin_F200(left, right);
        }
    }

    /**
     * The alignment code is forwarded as an opaque int. Its meaning is defined by the printer
     * service.
     */
    private int setAlignStyle_F200(int alignStyle) {
        int iRet;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.setAlignStyle(alignStyle);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }

        return iRet;
    }

    /**
     * F100 variant of setAlignStyle_F200.
     */
    private int setAlignStyle_F100(int alignStyle) {
        int iRet;
        try {
            IServiceManagerF100 iServiceManagerF100 = ServiceManager.getServiceManagerF100(context);
            if (iServiceManagerF100 == null) {
                return -536674303;
            }
            IPrinterF100 iPrinter = IPrinterF100.Stub.asInterface(iServiceManagerF100.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.setAlignStyle(alignStyle);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }

        return iRet;
    }

    /**
     * Set alignment 设置对齐方式
     *
     * @param style alignment style 对齐方式
     * @return result of the printer service; 21 if the device model has no printer
     */
    public int setAlignStyle(int style) {
        // Alignment is sent to the service and affects later printStr output, as the printStr doc
        // states. The call itself prints nothing.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F600_300) {
            return 21;
        } else if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return setAlignStyle_F100(style);
        } else {
            return setAlignStyle_F200(style);
        }
    }

    /**
     * Applies its own null and length guard, then sends the text to the F200 printer through the
     * usual lookup.
     */
    private int printStr_F200(final String str) {
        if (str == null) {
            return -536674301;
        } else if (str.length() > 2047) {
            return 1;
        } else {
            int iRet;
            try {
                IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
                if (iServiceManager == null) {
                    return -536674303;
                }
                IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
                if (iPrinter == null) {
                    return -536674303;
                }
                iRet = iPrinter.printStr(str);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -536674302;
            }

            return iRet;
        }
    }

    /**
     * This F100 helper has no guard of its own. It depends on printStr having rejected null or
     * over-long text.
     */
    private int printStr_F100(final String str) {
        int iRet;
        try {
            IServiceManagerF100 iServiceManagerF100 = ServiceManager.getServiceManagerF100(context);
            if (iServiceManagerF100 == null) {
                return -536674303;
            }
            IPrinterF100 iPrinter = IPrinterF100.Stub.asInterface(iServiceManagerF100.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.printStr(str);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }

        return iRet;
    }

    /**
     * Print a string 打印字符串
     * <p/>
     * <p>The string is aligned according to {@link #setAlignStyle(int)}. For column aligned strings use
     * {@link #printMultiStringInLine(List)}.</p>
     * <p/>
     * 根据{@link #setAlignStyle(int)}设置的对齐方式打印文字
     * 如果需要打印的字符串格式需要进行分列对齐 请使用printMultiStringInLine(List<PrinterColumnInfo> printerColumnInfo)
     *
     * @param text 字符串
     * @return -536674301 if the text is null or longer than 2047 characters; 21 if the device model has no printer;
     * otherwise the result of the printer service
     */
    public int printStr(String text) {
        // The checks run in order: model, then text. On DEVICE_MODE_F600_300 a null text gets 21.
        // Elsewhere null or 2048 characters give -536674301, while exactly 2047 characters are
        // forwarded.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F600_300) {
            return 21;
        } else if ((text == null) || (text.length() > 2047)) {
            return -536674301;
        } else if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return printStr_F100(text);
        } else {
            return printStr_F200(text);
        }
    }

    /**
     * The Bitmap is parceled into the binder call. A very large bitmap can fail with
     * TransactionTooLargeException, a RemoteException subclass, which this helper reports as
     * -536674302.
     */
    private int printBmp_F200(Bitmap bmp) {
        int iRet;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.printBmp(bmp);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }

        return iRet;
    }

    /**
     * F100 variant of printBmp_F200, with the same parceling of the bitmap.
     */
    private int printBmp_F100(Bitmap bmp) {
        int iRet;
        try {
            IServiceManagerF100 iServiceManagerF100 = ServiceManager.getServiceManagerF100(context);
            if (iServiceManagerF100 == null) {
                return -536674303;
            }
            IPrinterF100 iPrinter = IPrinterF100.Stub.asInterface(iServiceManagerF100.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.printBmp(bmp);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }

        return iRet;
    }

    /**
     * Print bitmap pictures 打印位图图片
     *
     * @param bitmap Bitmap image
     * @return result of the printer service; 21 if the device model has no printer
     */
    public int printBmp(Bitmap bitmap) {
        // The bitmap is not null-checked or resized here. Whatever the caller passes goes to the
        // selected service.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F600_300) {
            return 21;
        } else if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return printBmp_F100(bitmap);
        } else {
            return printBmp_F200(bitmap);
        }
    }

    /**
     * Forwards the QR bytes and mode unchanged. Neither is checked for null, empty or range in
     * this class.
     */
    private int printQRCode_F200(byte[] qr, int mode) {
        int iRet;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.printQRCode(qr, mode);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }

        return iRet;
    }

    /**
     * F100 variant of printQRCode_F200.
     */
    private int printQRCode_F100(byte[] qr, int mode) {
        int iRet;
        try {
            IServiceManagerF100 iServiceManagerF100 = ServiceManager.getServiceManagerF100(context);
            if (iServiceManagerF100 == null) {
                return -536674303;
            }
            IPrinterF100 iPrinter = IPrinterF100.Stub.asInterface(iServiceManagerF100.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.printQRCode(qr, mode);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }

        return iRet;
    }

    /**
     * Print QR image 打印二维码图片
     *
     * @param qrData 二维码字节数组
     * @param mode   mode passed to the printer service
     * @return result of the printer service; 21 if the device model has no printer
     */
    public int printQRCode(byte[] qrData, int mode) {
        // Dispatches by model only. Validation of qrData and mode is left to the service.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F600_300) {
            return 21;
        } else if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return printQRCode_F100(qrData, mode);
        } else {
            return printQRCode_F200(qrData, mode);
        }
    }

    /**
     * With a null callback this helper returns without contacting the service, so nothing prints
     * and no error surfaces. Failures before the remote call reach onError synchronously on the
     * caller's thread.
     */
    private void print_F200(final int feed, final OnPrinterCallback printerCallback) {
        if (printerCallback == null) {
            return;
        } else {
            try {
                IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
                if (iServiceManager == null) {
                    printerCallback.onError(-536674303);
                    return;
                }
                IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
                if (iPrinter == null) {
                    printerCallback.onError(-536674303);
                    return;
                } else {

                    // A positive feed selects printWithFeed, and zero or negative selects plain
                    // print. For example, print() passes 0, so it uses print; printWithFeed(30)
                    // uses printWithFeed(30); printWithFeed(-5) falls back to print.
                    if (feed > 0) {
                        // The listener stub lives in this process and the service calls it over
                        // binder. OnPrinterCallback methods therefore run on a binder thread, not
                        // the caller's.
                        iPrinter.printWithFeed(feed, new IOnPrinterListener.Stub() {

                            @Override
                            public void onSuccess() throws RemoteException {
                                // Each outcome is logged at error level under the tag SP_FUNC
                                // before it is forwarded, whichever branch was taken.
                                Log.e("SP_FUNC", "onSuccess");
                                printerCallback.onSuccess();
                            }

                            @Override
                            public void onError(int errorCode) throws RemoteException {
                                Log.e("SP_FUNC", "onError=" + errorCode);
                                printerCallback.onError(errorCode);
                            }
                        });
                    } else {
                        iPrinter.print(new IOnPrinterListener.Stub() {


                            @Override
                            public void onSuccess() throws RemoteException {
                                Log.e("SP_FUNC", "onSuccess");
                                printerCallback.onSuccess();
                            }

                            @Override
                            public void onError(int errorCode) throws RemoteException {
                                Log.e("SP_FUNC", "onError=" + errorCode);
                                printerCallback.onError(errorCode);
                            }
                        });
                    }
                }
            } catch (RemoteException e) {
                // A RemoteException is reported to the callback as a remote error.
                e.printStackTrace();
                printerCallback.onError(-536674302);
            }
        }
    }

    /**
     * F100 print path. A null callback returns silently, a failed lookup reports -536674303 and a
     * RemoteException reports -536674302, all through the callback.
     */
    private void print_F100(final int feed, final OnPrinterCallback printerCallback) {
        if (printerCallback == null) {
            return;
        } else {
            try {
                IServiceManagerF100 iServiceManagerF100 = ServiceManager.getServiceManagerF100(context);
                if (iServiceManagerF100 == null) {
                    printerCallback.onError(-536674303);
                    return;
                }
                IPrinterF100 iPrinter = IPrinterF100.Stub.asInterface(iServiceManagerF100.getPrinter());
                if (iPrinter == null) {
                    printerCallback.onError(-536674303);
                    return;
                } else {
                    // Unlike the F200 path, the F100 listener forwards outcomes without logging
                    // them.
                    iPrinter.print(new IOnPrinterListenerF100.Stub() {

                        @Override
                        public void onSuccess() throws RemoteException {
                            printerCallback.onSuccess();
                        }

                        @Override
                        public void onError(int errorCode) throws RemoteException {
                            printerCallback.onError(errorCode);
                        }
                    });
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                printerCallback.onError(-536674302);
            }
        }
    }

    /**
     * Print out 打印输出
     *
     * @param onPrinterCallback Print callback 打印结果回调
     * @see #printWithFeed(int, OnPrinterCallback)
     */
    public void print(OnPrinterCallback onPrinterCallback) {
        // Only DEVICE_MODE_F100 is split off here. Every other model, DEVICE_MODE_F600_300
        // included, takes the F200 path with feed 0.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            print_F100(0, onPrinterCallback);
        } else {
            print_F200(0, onPrinterCallback);
        }
    }

    /**
     * Print out and feed the paper 打印输出并走纸
     *
     * @param feedPixel         pixels to feed after printing
     * @param onPrinterCallback Print callback 打印结果回调
     */
    public void printWithFeed(int feedPixel, OnPrinterCallback onPrinterCallback) {
        // The same model split as print, but the caller's feed count is passed along, so a
        // positive value makes the F200 path call printWithFeed.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            print_F100(feedPixel, onPrinterCallback);
        } else {
            print_F200(feedPixel, onPrinterCallback);
        }
    }

    /**
     * A negative pixel count returns 1 before any lookup. Zero is forwarded: feed_F200(-1) gives
     * 1, and feed_F200(0) goes to the service.
     */
    private int feed_F200(int pixel) {
        int iRet;
        if (pixel < 0) {
            return 1;
        }
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.feed(pixel);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }

        return iRet;
    }

    /**
     * F100 variant of feed_F200, with the same negative check ahead of the lookup.
     */
    private int feed_F100(int pixel) {
        int iRet;
        if (pixel < 0) {
            return 1;
        }
        try {
            IServiceManagerF100 iServiceManagerF100 = ServiceManager.getServiceManagerF100(context);
            if (iServiceManagerF100 == null) {
                return -536674303;
            }
            IPrinterF100 iPrinter = IPrinterF100.Stub.asInterface(iServiceManagerF100.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.feed(pixel);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }

        return iRet;
    }

    /**
     * paper feeding 走纸
     *
     * @param pixel 向下走纸的像素点个数（不能为负数）
     *              <p/>
     *              输入参数为负数时，不走纸，返回1　<p/>
     * @return result of the printer service; 21 if the device model has no printer
     */
    public int feed(int pixel) {
        // The model check comes before the negative check, so feed(-1) returns 21 on
        // DEVICE_MODE_F600_300 and 1 on other models.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F600_300) {
            return 21;
        } else if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return feed_F100(pixel);
        } else {
            return feed_F200(pixel);
        }
    }

    /**
     * A null holder returns 1. A fresh StatusPrinter is read after the remote getStatus, and its
     * four values are copied into the caller's PrintStatus only when the service returns 0.
     */
    private int getStatus_F200(PrintStatus printStatus) {
        int iRet;
        if (printStatus == null) {
            return 1;
        }
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            // A new StatusPrinter is created on each call. Its values reach the caller only
            // through the copy below.
            StatusPrinter statusPrinter = new StatusPrinter();
            iRet = iPrinter.getStatus(statusPrinter);
            // On a nonzero code nothing is copied, so the caller's PrintStatus keeps whatever
            // values it held before the call.
            if (iRet == 0) {
                printStatus.setmGray(statusPrinter.getmGray());
                printStatus.setmIsHavePaper(statusPrinter.getmIsHavePaper());
                printStatus.setmTemperature(statusPrinter.getmTemperature());
                // This low-battery flag is copied only on the F200 path.
                printStatus.setmIsLowBattery(statusPrinter.getmIsLowBaterry());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }

        return iRet;
    }

    /**
     * The F100 status has no low-battery value. On this path only gray, paper and temperature are
     * copied, and the caller's low-battery field is left as it was.
     */
    private int getStatus_F100(PrintStatus printStatus) {
        int iRet;
        if (printStatus == null) {
            return 1;
        }
        try {
            IServiceManagerF100 iServiceManagerF100 = ServiceManager.getServiceManagerF100(context);
            if (iServiceManagerF100 == null) {
                return -536674303;
            }
            IPrinterF100 iPrinter = IPrinterF100.Stub.asInterface(iServiceManagerF100.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            StatusPrinterF100 statusPrinter = new StatusPrinterF100();
            iRet = iPrinter.getStatus(statusPrinter);
            if (iRet == 0) {
                printStatus.setmGray(statusPrinter.getmGray());
                printStatus.setmIsHavePaper(statusPrinter.getmIsHavePaper());
                printStatus.setmTemperature(statusPrinter.getmTemperature());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }

        return iRet;
    }

    /**
     * Get the printing status 获取打印状态
     *
     * @param status See PrintStatus 参看PrintStatus
     * @return result of the printer service; 1 if status is null; 21 if the device model has no printer
     */
    public int getStatus(PrintStatus status) {
        // Model 21 is returned before the null check, so getStatus(null) gives 21 on
        // DEVICE_MODE_F600_300 and 1 elsewhere.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F600_300) {
            return 21;
        } else if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return getStatus_F100(status);
        } else {
            return getStatus_F200(status);
        }
    }

    /**
     * Unlike most helpers, success returns the paper length from the one-slot out array, not a
     * status code. A nonzero service code or a RemoteException gives -1, and a failed lookup gives
     * -536674303.
     */
    private int getUsedPaperLenManage_F200() {
        int iRet;
        // A one-element array serves as the out slot for the remote call. Java zero-fills it, so
        // it starts at 0 until the service writes into it.
        int[] paperLen = new int[1];
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.usedPaperLenManage(0, paperLen); //读取打印机使用纸张累计值
            if (iRet != 0) {
                return -1;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }

        // Reached only when usedPaperLenManage returned 0, so the slot holds the value the service
        // wrote.
        return paperLen[0];
    }

    /**
     * F100 variant of getUsedPaperLenManage_F200, with the same out slot and the same -1 mapping.
     */
    private int getUsedPaperLenManage_F100() {
        int iRet;
        int[] paperLen = new int[1];
        try {
            IServiceManagerF100 iServiceManagerF100 = ServiceManager.getServiceManagerF100(context);
            if (iServiceManagerF100 == null) {
                return -536674303;
            }
            IPrinterF100 iPrinter = IPrinterF100.Stub.asInterface(iServiceManagerF100.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.usedPaperLenManage(0, paperLen); //读取打印机使用纸张累计值
            if (iRet != 0) {
                return -1;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }

        return paperLen[0];
    }

    /**
     * Get used paper length 获取已使用的打印纸长度
     *
     * @return success 成功：返回打印纸长度<br>failure 失败：返回-1, -536674303 if the service is unavailable,
     * 21 if the device model has no printer
     */
    public int getUsedPaperLenManage() {
        // Callers must tell a length apart from the three non-length returns: 21, -1 and
        // -536674303.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F600_300) {
            return 21;
        } else if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return getUsedPaperLenManage_F100();
        } else {
            return getUsedPaperLenManage_F200();
        }
    }

    /**
     * Forwards the flag to setBckColor. A RemoteException here gives -1, not the -536674302 that
     * open and printStr use.
     */
    private int setBckColor_F200(boolean color) {
        int iRet;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.setBckColor(color);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }

        return iRet;
    }

    /**
     * F100 variant of setBckColor_F200, also mapping a RemoteException to -1.
     */
    private int setBckColor_F100(boolean color) {
        int iRet;
        try {
            IServiceManagerF100 iServiceManagerF100 = ServiceManager.getServiceManagerF100(context);
            if (iServiceManagerF100 == null) {
                return -536674303;
            }
            IPrinterF100 iPrinter = IPrinterF100.Stub.asInterface(iServiceManagerF100.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.setBckColor(color);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }

        return iRet;
    }

    /**
     * Set reversed color 设置反色打印
     *
     * @param color background color flag passed to the printer service
     * @return result of the printer service; -1 on a remote error; 21 if the device model has no printer
     */
    public int setBckColor(boolean color) {
        // The flag passes through without interpretation. Its effect on later printing is decided
        // by the service.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F600_300) {
            return 21;
        } else if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return setBckColor_F100(color);
        } else {
            return setBckColor_F200(color);
        }
    }

    /**
     * Uses printStrRotate with a fixed 90.0f angle. This class offers no other rotation, and a
     * RemoteException gives -1.
     */
    private int printStrVertical_F200(String str) {
        int iRet;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.printStrRotate(90.0f, str);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }

        return iRet;
    }

    /**
     * F100 variant of printStrVertical_F200, with the same fixed 90.0f angle.
     */
    private int printStrVertical_F100(String str) {
        int iRet;
        try {
            IServiceManagerF100 iServiceManagerF100 = ServiceManager.getServiceManagerF100(context);
            if (iServiceManagerF100 == null) {
                return -536674303;
            }
            IPrinterF100 iPrinter = IPrinterF100.Stub.asInterface(iServiceManagerF100.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.printStrRotate(90.0f, str);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }

        return iRet;
    }

    /**
     * Print a string vertically (rotated by 90°) 纵向打印字符串
     *
     * @param text 字符串
     * @return -536674301 if the text is null or longer than 2047 characters; 21 if the device model has no printer;
     * otherwise the result of the printer service
     */
    public int printStrVertical(String text) {
        // Uses the same guard as printStr: null or 2048 characters give -536674301, and 2047
        // characters are forwarded. The helpers then add no checks of their own.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F600_300) {
            return 21;
        } else if ((text == null) || (text.length() > 2047)) {
            return -536674301;
        } else if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return printStrVertical_F100(text);
        } else {
            return printStrVertical_F200(text);
        }
    }

    /**
     * Calls the service's printMoveTo with x and y unchanged, with no sign or bounds check. A
     * RemoteException gives -1.
     */
    private int moveTo_F200(int x, int y) {
        int iRet;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.printMoveTo(x, y);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }

        return iRet;
    }


    /**
     * F100 variant of moveTo_F200.
     */
    private int moveTo_F100(int x, int y) {
        int iRet;
        try {
            IServiceManagerF100 iServiceManagerF100 = ServiceManager.getServiceManagerF100(context);
            if (iServiceManagerF100 == null) {
                return -536674303;
            }
            IPrinterF100 iPrinter = IPrinterF100.Stub.asInterface(iServiceManagerF100.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.printMoveTo(x, y);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }

        return iRet;
    }

    /**
     * Adjust the start position of the following printing operations 调整后续打印操作的起始位置
     *
     * @param x column offset 列调整偏移
     * @param y row offset 行调整偏移
     * @return result of the printer service; -1 on a remote error; 21 if the device model has no printer
     */
    public int moveTo(int x, int y) {
        // Both offsets go straight to the selected service. Only the model decides which path
        // runs.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F600_300) {
            return 21;
        } else if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return moveTo_F100(x, y);
        } else {
            return moveTo_F200(x, y);
        }
    }

    /**
     * The data bytes and the parameter Bundle pass through untouched. A RemoteException gives -1
     * here, unlike printQRCode's -536674302.
     */
    private int printQRCodeEx_F200(byte[] data, Bundle param) {
        int iRet;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.printQRCodeEx(data, param);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
        return iRet;
    }

    /**
     * F100 variant of printQRCodeEx_F200, with the same -1 on a RemoteException.
     */
    private int printQRCodeEx_F100(byte[] data, Bundle param) {
        int iRet;
        try {
            IServiceManagerF100 iServiceManagerF100 = ServiceManager.getServiceManagerF100(context);
            if (iServiceManagerF100 == null) {
                return -536674303;
            }
            IPrinterF100 iPrinter = IPrinterF100.Stub.asInterface(iServiceManagerF100.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.printQRCodeEx(data, param);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
        return iRet;
    }

    /**
     * Print QR code 打印二维码
     *
     * @param qrData    QR code bytes 二维码字节数组
     * @param parameter Print parameters 打印参数
     * @return result of the printer service; -1 on a remote error; 21 if the device model has no printer
     */
    public int printQRCodeEx(byte[] qrData, Bundle parameter) {
        // No check is made on qrData or parameter before dispatch. Nulls reach the service as
        // given.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F600_300) {
            return 21;
        } else if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return printQRCodeEx_F100(qrData, parameter);
        } else {
            return printQRCodeEx_F200(qrData, parameter);
        }
    }

    /**
     * Only the F200 path contacts a service. DEVICE_MODE_F600_300 and DEVICE_MODE_F100 both return
     * 21, and a RemoteException gives -1. maxDots and skipDots are forwarded unchanged.
     */
    public int detectBlackMark(int maxDots, int skipDots) {
        int iRet;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F600_300) {
            return 21;
        } else if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return 21;
        } else {
            try {
                IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
                if (iServiceManager == null) {
                    return -536674303;
                }
                IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
                if (iPrinter == null) {
                    return -536674303;
                }
                iRet = iPrinter.detectBlackMark(maxDots, skipDots);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -1;
            }

            return iRet;
        }
    }

    /**
     * Forwards the status int to setFontStatus. A RemoteException gives -1.
     */
    private int setFontStatus_F200(int status) {
        int iRet;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.setFontStatus(status);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }

        return iRet;
    }

    /**
     * F100 variant of setFontStatus_F200.
     */
    private int setFontStatus_F100(int status) {
        int iRet;
        try {
            IServiceManagerF100 iServiceManagerF100 = ServiceManager.getServiceManagerF100(context);
            if (iServiceManagerF100 == null) {
                return -536674303;
            }
            IPrinterF100 iPrinter = IPrinterF100.Stub.asInterface(iServiceManagerF100.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.setFontStatus(status);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }

        return iRet;
    }

    /**
     * Set the font display mode 设置字体显示模式
     *
     * @param flag font mode passed to the printer service
     * @return result of the printer service; -1 on a remote error; 21 if the device model has no printer
     */
    public int setFontStatus(int flag) {
        // Dispatches by model. The flag is not checked against any set of values.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F600_300) {
            return 21;
        } else if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return setFontStatus_F100(flag);
        } else {
            return setFontStatus_F200(flag);
        }
    }

    /**
     * Forwards the boolean to setDoubleStatus. A RemoteException gives -1.
     */
    private int setDoubleStatus_F200(boolean doubleStatus) {
        int iRet;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.setDoubleStatus(doubleStatus);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }

        return iRet;
    }

    /**
     * F100 variant of setDoubleStatus_F200.
     */
    private int setDoubleStatus_F100(boolean doubleStatus) {
        int iRet;
        try {
            IServiceManagerF100 iServiceManagerF100 = ServiceManager.getServiceManagerF100(context);
            if (iServiceManagerF100 == null) {
                return -536674303;
            }
            IPrinterF100 iPrinter = IPrinterF100.Stub.asInterface(iServiceManagerF100.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.setDoubleStatus(doubleStatus);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }

        return iRet;
    }

    /**
     * Set the double size font display mode 设置倍高倍宽显示模式
     *
     * @param flag double mode flag passed to the printer service
     * @return result of the printer service; -1 on a remote error; 21 if the device model has no printer
     */
    public int setDoubleStatus(boolean flag) {
        // Dispatches by model, with the usual 21 for DEVICE_MODE_F600_300.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F600_300) {
            return 21;
        } else if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return setDoubleStatus_F100(flag);
        } else {
            return setDoubleStatus_F200(flag);
        }
    }

    /**
     * Widths are given only for the first two columns, and no width argument exists for the third.
     * The strings and widths go to the service without null or range checks.
     */
    public int printThreeStrInOneLine(int firstWidth, int secondWidth, String firstStr, String secondStr,
                                      String thirdStr) {
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F600_300) {
            return 21;
        } else if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return printThreeStrInOneLine_F100(firstWidth, secondWidth, firstStr, secondStr, thirdStr);
        } else {
            return printThreeStrInOneLine_F200(firstWidth, secondWidth, firstStr, secondStr, thirdStr);
        }
    }

    /**
     * Forwards all five arguments in the same order. A RemoteException gives -1.
     */
    private int printThreeStrInOneLine_F200(int firstWidth, int secondWidth, String firstStr, String secondStr,
            String thirdStr) {
        int iRet;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.printThreeStrInOneLine(firstWidth, secondWidth, firstStr, secondStr, thirdStr);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }

        return iRet;
    }

    /**
     * Print multiple lists 打印分列对齐的多个字符串
     * <p/>
     * 在同一行打印多个格式的字符串，包括对齐方式，文字列宽度和文字列间距。
     * <p/>
     * <br>In the same line printing format strings, including alignment, text column width and text column spacing
     *
     * @param printerColumnInfo 分列对齐结构的列表<br>list of info
     * @return result of the printer service; 1 if the list is null; -536674303 on device model 1
     * @see PrinterColumnInfo
     */
    public int printMultiStringInLine(List<PrinterColumnInfo> printerColumnInfo) {
        // DEVICE_MODE_F100 returns -536674303 with no service contact, the same code used for a
        // missing service. DEVICE_MODE_F600_300 is not split off and takes the F200 path.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return -536674303;
        } else if (printerColumnInfo != null) {
            // Each PrinterColumnInfo is copied into the AIDL ColumnInfo type that the service
            // accepts, in list order.
            List<ColumnInfo> columnList = new ArrayList<>();
            for (PrinterColumnInfo printerColumn : printerColumnInfo) {
                // Null entries are skipped, so [a, null, b] becomes two columns. An empty or
                // all-null list is still sent, as an empty list.
                if (printerColumn == null) {
                    continue;
                }
                ColumnInfo columnInfo = new ColumnInfo();
                columnInfo.setAlignMode(printerColumn.getAlignMode());
                columnInfo.setColumnSpace(printerColumn.getColumnSpace());
                columnInfo.setColumnWidth(printerColumn.getColumnWidth());
                columnInfo.setText(printerColumn.getText());
                columnList.add(columnInfo);
            }
            return printMultiStringInLine_F200(columnList);
        } else {
            // A null list returns 1 without contacting the service.
            return 1;
        }
    }

    /**
     * Sends the converted column list to the F200 printer. A RemoteException gives -1.
     */
    private int printMultiStringInLine_F200(List<ColumnInfo> columnInfoList) {
        int iRet;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.printMultiStringInLine(columnInfoList);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }

        return iRet;
    }

    /**
     * F100 variant of printThreeStrInOneLine_F200, also returning -1 on a RemoteException.
     */
    private int printThreeStrInOneLine_F100(int firstWidth, int secondWidth, String firstStr, String secondStr,
                                            String thirdStr) {
        int iRet;
        try {
            IServiceManagerF100 iServiceManagerF100 = ServiceManager.getServiceManagerF100(context);
            if (iServiceManagerF100 == null) {
                return -536674303;
            }
            IPrinterF100 iPrinter = IPrinterF100.Stub.asInterface(iServiceManagerF100.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.printThreeStrInOneLine(firstWidth, secondWidth, firstStr, secondStr, thirdStr);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }

        return iRet;
    }

    /**
     * Only an exact DEVICE_MODE_F200 match reaches the service. Every other model,
     * DEVICE_MODE_F100 and DEVICE_MODE_F600_300 included, gets -536674302 with no call made.
     */
    public int getPrintData(BytesTypeValue bytesValue) {
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F200) {
            return getPrintData_F200(bytesValue);
        }
        return -536674302;
    }


    /**
     * A null holder returns 1. A fresh BytesValue is filled by the remote call, and its data is
     * copied into the caller's holder only on 0.
     */
    private int getPrintData_F200(BytesTypeValue printerData) {
        int iRet;
        if (printerData == null) {
            return 1;
        }
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            BytesValue value = new BytesValue();
            iRet = iPrinter.getPrintData(value);
            if (iRet == 0) {
                printerData.setData(value.getData());
            }
        } catch (RemoteException e) {
            // A RemoteException is logged under the tag RemoteException111 and reported as -1. The
            // holder is left unchanged.
            e.printStackTrace();
            Log.e("RemoteException111", e.toString());
            return -1;
        }

        return iRet;
    }

    /**
     * Acts only on DEVICE_MODE_F200. On any other model it returns without invoking the callback,
     * so the caller receives neither onSuccess nor onError.
     */
    public void setPrintData(byte[] printData, OnPrinterCallback onPrinterCallback) {
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F200) {
            setPrintData_F200(printData, onPrinterCallback);
        }
    }

    /**
     * A null listener makes this return without sending the data. Service or proxy lookup failures
     * go to onError with -536674303, a RemoteException with -536674302.
     */
    private void setPrintData_F200(final byte[] printerData, final OnPrinterCallback printerListener) {
        if (printerListener == null) {
            return;
        } else {
            try {
                IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
                if (iServiceManager == null) {
                    printerListener.onError(-536674303);
                    return;
                }
                IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
                if (iPrinter == null) {
                    printerListener.onError(-536674303);
                    return;
                } else {

                    // The byte array is parceled into the call. The outcome arrives later on a
                    // binder thread through the stub, which forwards without logging.
                    iPrinter.setPrintData(printerData, new IOnPrinterListener.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            printerListener.onSuccess();
                        }

                        @Override
                        public void onError(int errorCode) throws RemoteException {
                            printerListener.onError(errorCode);
                        }
                    });
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                printerListener.onError(-536674302);
                return;
            }
        }
    }

    /**
     * 打印位图
     *
     * @param bitmap    :位图bitmap
     * @param parameter print parameters passed to the printer service
     * @return result of the printer service; -536674303 if the service is unavailable, -536674302 on a remote error
     */
    public int printBmpEx(Bitmap bitmap, Bundle parameter) {
        // There is no model dispatch. This method always uses the F200 service manager and
        // IPrinter, with the same -536674303 and -536674302 mapping as open.
        int iRet;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            iRet = iPrinter.printBmpEx(bitmap, parameter);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }

        return iRet;
    }

    /**
     * print print the remaining data of current buffer 打印当前缓冲区剩余数据
     *
     * @param onPrinterCallback printing callback 打印结果
     */
    public void printRemaining(OnPrinterCallback onPrinterCallback) {
        // On DEVICE_MODE_F600_300, 21 is delivered through onError at once on the calling thread,
        // not returned, because this method has no return value.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F600_300) {
            onPrinterCallback.onError(21);
        } else if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            printRemaining_F100(onPrinterCallback);
        } else {
            printRemaining_F200(onPrinterCallback);
        }
    }

    /**
     * Calls open on the service and then printRemaining within one try. A RemoteException from
     * either reaches onError as -536674302, and one thrown by open means printRemaining is never
     * called.
     */
    private void printRemaining_F200(final OnPrinterCallback printerListener) {
        if (printerListener == null) {
            return;
        } else {
            try {
                IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
                if (iServiceManager == null) {
                    printerListener.onError(-536674303);
                    return;
                }
                IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
                if (iPrinter == null) {
                    printerListener.onError(-536674303);
                    return;
                } else {
                    // Opening happens inside this path, so callers of printRemaining need not call
                    // the public open themselves.
                    iPrinter.open();
                    iPrinter.printRemaining(new IOnPrinterListener.Stub() {

                        @Override
                        public void onSuccess() throws RemoteException {
                            printerListener.onSuccess();
                        }

                        @Override
                        public void onError(int errorCode) throws RemoteException {
                            printerListener.onError(errorCode);
                        }
                    });
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                printerListener.onError(-536674302);
            }
        }
    }

    /**
     * F100 variant of printRemaining_F200. It also opens first, and its listener forwards outcomes
     * without logging.
     */
    private void printRemaining_F100(final OnPrinterCallback printerListener) {
        if (printerListener == null) {
            return;
        } else {
            try {
                IServiceManagerF100 iServiceManagerF100 = ServiceManager.getServiceManagerF100(context);
                if (iServiceManagerF100 == null) {
                    printerListener.onError(-536674303);
                    return;
                }
                IPrinterF100 iPrinter = IPrinterF100.Stub.asInterface(iServiceManagerF100.getPrinter());
                if (iPrinter == null) {
                    printerListener.onError(-536674303);
                    return;
                } else {
                    iPrinter.open();
                    iPrinter.printRemaining(new IOnPrinterListenerF100.Stub() {

                        @Override
                        public void onSuccess() throws RemoteException {
                            printerListener.onSuccess();
                        }

                        @Override
                        public void onError(int errorCode) throws RemoteException {
                            printerListener.onError(errorCode);
                        }
                    });
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                printerListener.onError(-536674302);
            }
        }
    }

    private int getShutdownPrintData(int flag, BytesTypeValue printerData) {
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F200) {
            getShutdownPrintData_F200(flag, printerData);
        }
        return -536674302;
    }

    /**
     * A null holder returns 1 before any lookup. A missing manager or proxy gives -536674303, and
     * a RemoteException is logged under RemoteException111 and gives -1.
     */
    private int getShutdownPrintData_F200(int flag, BytesTypeValue printerData) {
        int iRet;
        if (printerData == null) {
            return 1;
        }
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IPrinter iPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
            if (iPrinter == null) {
                return -536674303;
            }
            BytesValue value = new BytesValue();
            iRet = -1;
            if (iRet == 0) {
                printerData.setData(value.getData());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e("RemoteException111", e.toString());
            return -1;
        }

        return iRet;
    }
}
