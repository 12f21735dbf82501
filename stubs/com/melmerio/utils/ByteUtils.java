// Stand-in for the SDK's byte helpers: C-style memcpy/memset/memcmp/strlen/strcmp/strcpy on byte arrays (unsigned compares, NUL or array end stops a string).
package com.melmerio.utils;

public class ByteUtils {
    public static void memset(byte[] dst, byte v, int len) {
        java.util.Arrays.fill(dst, 0, len, v);
    }

    public static void memcpy(byte[] dst, int dstPos, byte[] src, int srcPos, int len) {
        System.arraycopy(src, srcPos, dst, dstPos, len);
    }

    /** Copies the string's characters as single bytes. */
    public static void memcpy(byte[] dst, int dstPos, String src, int srcPos, int len) {
        for (int i = 0; i < len; i++) dst[dstPos + i] = (byte) src.charAt(srcPos + i);
    }

    public static void memcpy(byte[] dst, byte[] src, int len) {
        memcpy(dst, 0, src, 0, len);
    }

    public static void memcpy(byte[] dst, String src, int len) {
        memcpy(dst, 0, src, 0, len);
    }

    /** 0 when the first len bytes agree; a len past either array counts as a mismatch. */
    public static int memcmp(byte[] a, byte[] b, int len) {
        if (len > a.length || len > b.length) return a.length < b.length ? -1 : 1;
        for (int i = 0; i < len; i++) {
            int d = (a[i] & 0xff) - (b[i] & 0xff);
            if (d != 0) return d;
        }
        return 0;
    }

    public static int strlen(byte[] s) {
        int i = 0;
        while (i < s.length && s[i] != 0) i++;
        return i;
    }

    public static int strcmp(byte[] a, byte[] b) {
        for (int i = 0; ; i++) {
            int x = i < a.length ? a[i] & 0xff : 0, y = i < b.length ? b[i] & 0xff : 0;
            if (x != y || x == 0) return x - y;
        }
    }

    public static int strcmp(byte[] a, String b) {
        byte[] bb = new byte[b.length()];
        memcpy(bb, b, bb.length);
        return strcmp(a, bb);
    }

    public static void strcpy(byte[] dst, byte[] src) {
        int n = strlen(src);
        System.arraycopy(src, 0, dst, 0, n);
        if (n < dst.length) dst[n] = 0;
    }
}
