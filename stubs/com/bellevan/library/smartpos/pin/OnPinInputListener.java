// SDK callback: outcome of Emv.StartPinInput and each key press (digits entered so far).
package com.bellevan.library.smartpos.pin;

public interface OnPinInputListener {
    void onSuccess(byte[] pinBlock);
    void onError(int errorCode);
    void onCancel();
    void onTimeout();
    void onDispalyPin(int length, int key);
}
