// SDK helper: a BER-TLV tag (its encoded bytes).
package com.bellevan.library.smartpos.util;

public interface ITag {
    byte[] getBytes();
}
