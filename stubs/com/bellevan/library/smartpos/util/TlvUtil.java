// SDK helper: encodes TLVs as BER-TLV upper-case hex text.
package com.bellevan.library.smartpos.util;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public class TlvUtil {
    /** Tag, length (1 byte under 128, then 81 xx, then 82 xx xx) and value of each entry, in map order. */
    public static String getTlvString(Map<ITag, TLV> tlvs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (TLV tlv : tlvs.values()) {
            byte[] tag = tlv.tag.getBytes();
            int n = tlv.value.length;
            out.write(tag, 0, tag.length);
            if (n >= 256) {
                out.write(0x82);
                out.write(n >> 8);
            } else if (n >= 128) {
                out.write(0x81);
            }
            out.write(n & 0xFF);
            out.write(tlv.value, 0, n);
        }
        return BytesUtils.bytesToString(out.toByteArray());
    }
}
