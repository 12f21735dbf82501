// Stand-in for the terminal SDK's binder to its printer service: answers the bind on the calling thread.
package com.sunmi.peripheral.printer;

import android.content.Context;

public class InnerPrinterManager {
    /** The service a bind connects to; null makes the bind report disconnected. */
    public static SunmiPrinterService service = new SunmiPrinterService();

    private static final InnerPrinterManager instance = new InnerPrinterManager();

    public static InnerPrinterManager getInstance() {
        return instance;
    }

    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (service != null) callback.onConnected(service);
        else callback.onDisconnected();
        return service != null;
    }
}
