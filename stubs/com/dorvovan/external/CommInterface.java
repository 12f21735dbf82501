// Stand-in for the pad SDK's transport contract, implemented by the caller (serial, USB, Bluetooth ...).
package com.dorvovan.external;

public interface CommInterface {
    /** 0 when open; anything else is handed back to the caller. */
    int commOpen();

    /** Returns len when all was written. */
    int commWrite(byte[] buf, int len);

    /** Bytes read into buf (at most len), 0 when nothing came yet, -1 on error. */
    int commRead(byte[] buf, int len);
}
