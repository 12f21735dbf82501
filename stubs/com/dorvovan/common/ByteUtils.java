// Stand-in for the pad SDK's byte helper: bytes as hex text for logs.
package com.dorvovan.common;

public class ByteUtils {
    public static String byteArray2HexString(byte[] b) {
        if (b == null) return "";
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) sb.append(String.format("%02X", x & 0xff));
        return sb.toString();
    }
}
