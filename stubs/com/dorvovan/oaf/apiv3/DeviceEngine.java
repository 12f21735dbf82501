// Stand-in for the terminal SDK's device engine (a device): gives its printer.
package com.dorvovan.oaf.apiv3;

import com.dorvovan.oaf.apiv3.device.printer.Printer;

public interface DeviceEngine {
    Printer getPrinter();
}
