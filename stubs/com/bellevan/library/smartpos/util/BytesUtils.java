// SDK helper: hex text to bytes and back.
package com.bellevan.library.smartpos.util;

public class BytesUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Upper-case hex of the bytes; "" for null. */
    public static String bytesToString(byte[] data) {
        if (data == null) return "";
        char[] c = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            c[2 * i] = HEX[(data[i] >> 4) & 0xF];
            c[2 * i + 1] = HEX[data[i] & 0xF];
        }
        return new String(c);
    }

    /** Bytes of an even-length hex text (either case); null for null. */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) return null;
        if (hex.length() % 2 != 0) throw new IllegalArgumentException("odd hex length: " + hex);
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16), lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) throw new IllegalArgumentException("not hex: " + hex);
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
