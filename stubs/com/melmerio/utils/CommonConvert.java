// Stand-in for the SDK's conversion helpers: hex text to bytes and back, and text to GBK bytes (nothing added or stripped).
package com.melmerio.utils;

import java.nio.charset.Charset;

public class CommonConvert {
    public static byte[] hexStringToByte(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++)
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return out;
    }

    public static String bytesToHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) sb.append(String.format("%02X", x & 0xff));
        return sb.toString();
    }

    public static byte[] StringToBytes(String s) {
        return s.getBytes(Charset.forName("GBK"));
    }
}
