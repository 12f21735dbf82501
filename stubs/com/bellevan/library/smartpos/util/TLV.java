// SDK helper: one tag with its value bytes (already encoded, copied as they are).
package com.bellevan.library.smartpos.util;

public class TLV {
    final ITag tag;
    final byte[] value;

    public TLV(ITag tag, byte[] value) {
        this.tag = tag;
        this.value = value == null ? new byte[0] : value.clone();
    }
}
