// Stand-in for the USB-UART chip driver library (a device): keeps the bytes written and the port settings, hands out the bytes the far end sent.
package cn.wch.ch34xuartdriver;

import android.content.Context;
import android.hardware.usb.UsbManager;

import java.io.ByteArrayOutputStream;

public class CH34xUARTDriver {
    /** USB host is supported, a chip is attached (and permitted), and it initialises. */
    public static boolean usbHost = true, attached = true, initOk = true;
    /** Bytes written to the port, and bytes the far end sends (ReadData drains them). */
    public static final ByteArrayOutputStream sent = new ByteArrayOutputStream(), incoming = new ByteArrayOutputStream();
    /** The last port settings: baud, data bits, stop bits, parity, flow. */
    public static int[] config;
    private boolean open;

    public CH34xUARTDriver(UsbManager manager, Context context, String permissionAction) {
    }

    public boolean UsbFeatureSupported() {
        return usbHost;
    }

    public boolean ResumeUsbList() {
        open = attached;
        return attached;
    }

    public boolean UartInit() {
        return open && initOk;
    }

    public boolean SetConfig(int baud, byte data, byte stop, byte parity, byte flow) {
        if (!open) return false;
        config = new int[]{baud, data, stop, parity, flow};
        return true;
    }

    /** Bytes written, -1 when the port is closed. */
    public int WriteData(byte[] buf, int len) {
        if (!open) return -1;
        synchronized (sent) {
            sent.write(buf, 0, len);
        }
        return len;
    }

    /** Bytes read into buf, 0 when none are waiting, -1 when the port is closed. */
    public int ReadData(byte[] buf, int len) {
        if (!open) return -1;
        synchronized (incoming) {
            byte[] all = incoming.toByteArray();
            int n = Math.min(len, all.length);
            System.arraycopy(all, 0, buf, 0, n);
            incoming.reset();
            incoming.write(all, n, all.length - n);
            return n;
        }
    }

    public void CloseDevice() {
        open = false;
    }
}
