// SDK callback (internal): what the PIN pad reports to Emv's PIN entry.
package com.bellevan.library.smartpos.emv;

interface OnPinEntryCallback {
    void onCancel();
    void onConfirm(byte[] result);
    void onError(int errorCode);
    void onKeyDown(int length, int key);
}
