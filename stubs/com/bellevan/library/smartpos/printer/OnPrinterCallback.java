// SDK callback: outcome of a print job (onError gets the printer service's error code).
package com.bellevan.library.smartpos.printer;

public interface OnPrinterCallback {
    void onSuccess();
    void onError(int errorCode);
}
