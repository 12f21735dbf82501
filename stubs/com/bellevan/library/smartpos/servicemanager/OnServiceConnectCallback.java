// SDK callback: result of binding the terminal service (onFail gets -536674303 when no service answered).
package com.bellevan.library.smartpos.servicemanager;

public interface OnServiceConnectCallback {
    void onSuccess();
    void onFail(int errorCode);
}
