// Stand-in for the EMV kernel's callback glue: keeps the offline PIN handed to the kernel.
package com.melmerio.emvcb;

public class EmvCallBackImpl {
    /** The last offline PIN block handed over. */
    public static byte[] offlinePin;

    public static void setOfflinePin(byte[] pin) {
        offlinePin = pin.clone();
    }
}
