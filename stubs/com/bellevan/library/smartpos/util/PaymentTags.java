// SDK helper: the EMV tags the SDK sends to the kernel when a transaction starts.
package com.bellevan.library.smartpos.util;

public enum PaymentTags implements ITag {
    AMOUNT_AUTHORIZED_NUMERIC("9F02"),
    AMOUNT_OTHER_NUMERIC("9F03"),
    TRANSACTION_TYPE("9C"),
    TRANSACTION_CURRENCY_CODE("5F2A"),
    // Kernel-private flags. The vendor's numbers for these are not known from the sources; the
    // values here are proprietary 1Fxx tags (the class the kernel's other private tags, 1F11 and
    // 1F66, belong to) and must match the kernel in use.
    FT_MAG_TRAMS_FALLBACK_FLAG("1F60"),
    FT_MAG_QUICK_PASS("1F61"),
    FT_VERIFY_PIN_SKIP("1F62"),
    FT_AMEX_SEE_PHONE_FLAG("1F63");

    private final byte[] bytes;

    PaymentTags(String hex) { bytes = BytesUtils.hexStringToBytes(hex); }

    @Override public byte[] getBytes() { return bytes.clone(); }
}
