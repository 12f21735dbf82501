// Stand-in for the terminal's service app (a device): the binder the SDK binds to, handing out the printer, serial, key, EMV, ... stand-ins.
package com.bellevan.apiservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.bellevan.apiservice.aidl.IServiceManager;
import com.bellevan.apiservice.aidl.IServiceManagerF100;
import com.bellevan.apiservice.aidl.buzzer.IBuzzer;
import com.bellevan.apiservice.aidl.data.BytesValue;
import com.bellevan.apiservice.aidl.device.IDevice;
import com.bellevan.apiservice.aidl.serialport.ISerialPort;
import com.bellevan.apiservice.aidl.systeminsider.ISystemInsiderF100;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Answers both manager contracts (F100 and the others), as one service app does. State is static so a
 * test reads and sets it directly; {@link #reset()} puts every stand-in back to a fresh terminal.
 * <p>Installing it for ServiceManager's bind (action com.pos.aidl.remote.service, package
 * com.bellevan.apiservice) in a Robolectric test:
 * <pre>
 * ApiService.reset();
 * ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
 * app.setComponentNameAndServiceForBindServiceForIntent(
 *         new Intent("com.pos.aidl.remote.service").setPackage("com.bellevan.apiservice"),
 *         new ComponentName("com.bellevan.apiservice", "com.bellevan.apiservice.ApiService"), new ApiService());
 * app.setBindServiceCallsOnServiceConnectedDirectly(true); // else onServiceConnected waits for the main looper
 * ShadowSystemProperties.override("ro.ft.product.model", "F100"); // the model; Robolectric's own counts as F200
 * </pre>
 * ServiceManager keeps the device model and binders in static fields (mDeviceModel, iServiceManager,
 * iServiceManagerF100) and Printer/SerialPort/KeyManager/Emv keep their "instance": clear them between tests.
 * The printer's hooks are in {@link PrinterService}, the key store in {@link KeyService}, the EMV kernel's in
 * {@link EmvService}.
 * Codes: 0 success; {@link #ERR_PARAM} bad argument, {@link #ERR_NO_KEY} key missing, {@link #ERR_KCV}
 * check value mismatch, {@link #ERR_SERIAL} port not open (-1000, what SerialPort reads as a port error).
 */
public class ApiService extends Binder implements IServiceManager, IServiceManagerF100 {
    public static final int ERR_PARAM = 1, ERR_NO_KEY = 2, ERR_KCV = 3, ERR_SERIAL = -1000;

    /** Client tokens passed to register, in order. */
    public static final List<IBinder> registered = new ArrayList<>();
    /** What IDevice.getSerialNumber answers. */
    public static String serialNumber = "SN0000012345678";
    /** Each IBuzzer.beep as {mode, frequency, duration, volume}. */
    public static final List<int[]> beeps = new ArrayList<>();
    /** Flags passed to switchDebug (EMV service and F100 system service). */
    public static final List<Integer> debugFlags = new ArrayList<>();

    /** Serial port: open state, settings, bytes written, bytes the next reads answer. */
    public static boolean serialOpen;
    public static String serialPath;
    public static int serialBps;
    public static final ByteArrayOutputStream serialWritten = new ByteArrayOutputStream();
    public static final ByteArrayOutputStream serialIncoming = new ByteArrayOutputStream();

    private final PrinterService printer = new PrinterService();
    private final KeyService keys = new KeyService();
    private final EmvService emv = new EmvService();

    public static void reset() {
        registered.clear();
        serialNumber = "SN0000012345678";
        beeps.clear();
        debugFlags.clear();
        serialOpen = false;
        serialPath = null;
        serialBps = 0;
        serialWritten.reset();
        serialIncoming.reset();
        PrinterService.reset();
        KeyService.reset();
        EmvService.reset();
    }

    @Override public IInterface queryLocalInterface(String descriptor) {
        return IServiceManager.DESCRIPTOR.equals(descriptor) || IServiceManagerF100.DESCRIPTOR.equals(descriptor) ? this : null;
    }

    @Override public IBinder asBinder() { return this; }

    @Override public int register(IBinder listener, IBinder client) {
        registered.add(client);
        return 0;
    }

    @Override public IBinder getPrinter() { return printer; }
    @Override public IBinder getKeyManager() { return keys; }
    @Override public IBinder getEmv() { return emv; }

    @Override public IBinder getSerialPort() {
        return new ISerialPort.Stub() {
            @Override public int init(int bps, int parity, int dataBits) {
                serialBps = bps;
                return parity == 'N' && dataBits == 8 ? 0 : ERR_PARAM;
            }
            @Override public int open() {
                serialOpen = true;
                serialPath = serialBps == -1 ? "/dev/ttyS1" : "/dev/ttyS0";
                return 0;
            }
            @Override public int openEx(String path, int bps, int parity, int dataBits) {
                if (path == null || init(bps, parity, dataBits) != 0) return ERR_PARAM;
                serialOpen = true;
                serialPath = path;
                return 0;
            }
            @Override public int close() {
                if (!serialOpen) return ERR_SERIAL;
                serialOpen = false;
                return 0;
            }
            /** Answers the bytes waiting (possibly none: a timeout) and the count. */
            @Override public int read(BytesValue data, int timeout) {
                if (!serialOpen) return ERR_SERIAL;
                data.setData(serialIncoming.toByteArray());
                serialIncoming.reset();
                return data.getData().length;
            }
            @Override public int write(byte[] data, int length) {
                if (!serialOpen) return ERR_SERIAL;
                if (data == null || length < 0 || length > data.length) return ERR_PARAM;
                serialWritten.write(data, 0, length);
                return length;
            }
        };
    }

    @Override public IBinder getDevice() {
        return new IDevice.Stub() {
            @Override public String getSerialNumber() { return serialNumber; }
        };
    }

    @Override public IBinder getBuzzer() {
        return new IBuzzer.Stub() {
            @Override public int beep(int mode, int frequency, int durationMs, int volume) {
                beeps.add(new int[] {mode, frequency, durationMs, volume});
                return 0;
            }
        };
    }

    @Override public IBinder getSystemInsider() {
        return new ISystemInsiderF100.Stub() {
            @Override public int switchDebug(int flag) {
                debugFlags.add(flag);
                return 0;
            }
        };
    }

    static byte[] part(byte[] b, int len) { return b == null ? null : Arrays.copyOf(b, Math.min(len, b.length)); }
}
