// Stand-in for the vendor service's fingerprint module: keeps enrolled templates, matches the finger on the sensor against them, calls the listeners back.
package com.melmerio.appsdk.client;

import android.os.RemoteException;

import com.melmerio.appsdk.api.interfaces.IFingerEntryProcessAIDL;
import com.melmerio.appsdk.api.interfaces.IFingerGetProcessAIDL;
import com.melmerio.appsdk.api.interfaces.IFingerGrapImgProcessAIDL;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class FingerHandler {
    /** The module is fitted. */
    public static boolean present = true;
    /** The feature data of the finger on the sensor; null: no finger (the call times out, -2). */
    public static byte[] finger;
    /** The 128x128 grey image the sensor takes. */
    public static byte[] image = new byte[128 * 128];
    /** The module's serial number. */
    public static byte[] sn = new byte[0];
    /** Enrolled templates by ID. */
    public static final Map<Integer, byte[]> templates = new TreeMap<>();
    public static int capacity = 1000;
    private static boolean opened;
    private static byte[] last;

    public int FingerOpen_Api() throws RemoteException {
        opened = present;
        return present ? 0 : -1;
    }

    public int FingerClose_Api() throws RemoteException {
        opened = false;
        return 0;
    }

    public int FingerDelete_Api(int id) throws RemoteException {
        return templates.remove(id) != null ? 0 : -1;
    }

    public int FingerDeleteAll_Api() throws RemoteException {
        templates.clear();
        return 0;
    }

    public int FingerGetCount_Api() throws RemoteException {
        return templates.size();
    }

    public int FingerGetNextEmptyID_Api() throws RemoteException {
        int id = 0;
        while (templates.containsKey(id)) id++;
        return id < capacity ? id : -1;
    }

    /** 1 when the ID holds a template, else 0. */
    public int FingerCheckIDTemplate_Api(int id) throws RemoteException {
        return templates.containsKey(id) ? 1 : 0;
    }

    /** Asks for a finger and takes it: 0, or -2 when none comes, -1 when the module is closed. */
    private int grab(IFingerGrapImgProcessAIDL cb) throws RemoteException {
        if (!opened) return -1;
        if (cb != null) cb.putFinger();
        if (finger == null) return -2;
        last = finger.clone();
        return 0;
    }

    /** The ID whose template matches the finger, -1 when none does. */
    private int match() {
        for (Map.Entry<Integer, byte[]> e : templates.entrySet()) if (Arrays.equals(e.getValue(), last)) return e.getKey();
        return -1;
    }

    public int FingerVerify_Api(int id, IFingerGrapImgProcessAIDL cb) throws RemoteException {
        int ret = grab(cb);
        return ret != 0 ? ret : Arrays.equals(templates.get(id), last) ? 0 : -1;
    }

    public int FingerVerifySetTimeout_Api(int id, int timeout, IFingerGrapImgProcessAIDL cb) throws RemoteException {
        return FingerVerify_Api(id, cb);
    }

    public int FingerVerifyAll_Api(IFingerGrapImgProcessAIDL cb) throws RemoteException {
        int ret = grab(cb);
        return ret != 0 ? ret : match();
    }

    public int FingerGrabImg_Api(int timeoutMs, IFingerGrapImgProcessAIDL cb) throws RemoteException {
        return grab(cb);
    }

    public int FingerGetFp_Api(int featureType, int timeoutMs, final IFingerGetProcessAIDL cb) throws RemoteException {
        int ret = grab(new IFingerGrapImgProcessAIDL.Stub() {
            public void putFinger() throws RemoteException {
                cb.putFinger();
            }
        });
        if (ret != 0) {
            cb.failed(ret);
            return ret;
        }
        cb.upImg();
        cb.success(last.clone(), last.length);
        return 0;
    }

    public int FingerEnterFp_Api(int id, int count, int timeoutMs, IFingerEntryProcessAIDL cb) throws RemoteException {
        for (int i = 0; i < count; i++) {
            cb.entryFinger(i);
            int ret = grab(new IFingerGrapImgProcessAIDL.Stub() {
                public void putFinger() throws RemoteException {
                    cb.putFinger();
                }
            });
            if (ret != 0) {
                cb.failed(i, 0, ret);
                return ret;
            }
            cb.upImg();
            cb.removeFinger();
        }
        templates.put(id, last.clone());
        cb.success(id);
        return 0;
    }

    public int FingerEnterFType_Api(int id, int count, int featureType, int timeoutMs, IFingerEntryProcessAIDL cb) throws RemoteException {
        return FingerEnterFp_Api(id, count, timeoutMs, cb);
    }

    /** Copies the last taken template into buf; returns its length, -1 when there is none. */
    public int FingerExportChar_Api(int slot, byte[] buf) throws RemoteException {
        if (last == null) return -1;
        System.arraycopy(last, 0, buf, 0, Math.min(last.length, buf.length));
        return last.length;
    }

    public int FingerECharFType_Api(int slot, byte[] buf, int featureType) throws RemoteException {
        return FingerExportChar_Api(slot, buf);
    }

    public int FingerUpImage_Api(byte[] buf) throws RemoteException {
        if (!opened) return -1;
        System.arraycopy(image, 0, buf, 0, Math.min(image.length, buf.length));
        return 0;
    }

    /** Bytes 0-1 resolution (DPI), 2-3 capacity, 4-5 next free ID, 6-7 template count, big-endian. */
    public int FingerGetDevInfo_Api(byte[] info) throws RemoteException {
        int[] v = {508, capacity, FingerGetNextEmptyID_Api(), templates.size()};
        for (int i = 0; i < 4; i++) {
            info[2 * i] = (byte) (v[i] >> 8);
            info[2 * i + 1] = (byte) v[i];
        }
        return 0;
    }

    public int FingerGetDevSN_Api(byte[] buf) throws RemoteException {
        System.arraycopy(sn, 0, buf, 0, Math.min(sn.length, buf.length));
        return 0;
    }

    /** The 128x128 grey image as a 24-bit BMP file. */
    public byte[] FingerGetBmp_Api(byte[] img) throws RemoteException {
        int w = 128, h = 128, size = 54 + w * h * 3;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(size).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'B').put((byte) 'M').putInt(size).putInt(0).putInt(54)
                .putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24).putInt(0).putInt(w * h * 3)
                .putInt(2835).putInt(2835).putInt(0).putInt(0);
        for (int y = h - 1; y >= 0; y--)
            for (int x = 0; x < w; x++) {
                byte g = img[y * w + x];
                b.put(g).put(g).put(g);
            }
        return b.array();
    }

    public boolean FingerIsHas_Api() throws RemoteException {
        return present && opened;
    }

    public void FingerClearCache_Api() throws RemoteException {
        last = null;
    }
}
