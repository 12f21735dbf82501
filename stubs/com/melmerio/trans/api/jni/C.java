// Stand-in for the native library's integer packing helpers: little-endian, from index 0, as the PIN pad and native code use.
package com.melmerio.trans.api.jni;

public class C {
    public static void U32ToU8Arr(byte[] dst, int v) {
        for (int i = 0; i < 4; i++) dst[i] = (byte) (v >> (8 * i));
    }

    public static void U16ToU8Arr(byte[] dst, short v) {
        dst[0] = (byte) v;
        dst[1] = (byte) (v >> 8);
    }

    public static void short2lArry(byte[] dst, short v) {
        U16ToU8Arr(dst, v);
    }

    public static int lArry2int(byte[] src) {
        int v = 0;
        for (int i = 3; i >= 0; i--) v = (v << 8) | (src[i] & 0xff);
        return v;
    }
}
