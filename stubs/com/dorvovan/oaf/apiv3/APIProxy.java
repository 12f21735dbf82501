// Stand-in for the terminal SDK's entry point (a device): hands out the device engine.
package com.dorvovan.oaf.apiv3;

import android.content.Context;

import com.dorvovan.oaf.apiv3.device.printer.Printer;

public class APIProxy {
    public static DeviceEngine getDeviceEngine(Context context) {
        return Printer::new;
    }
}
