// SDK data holder: PIN entry settings for Emv.StartPinInput, plus the keyboard set-up it asks for.
package com.bellevan.library.smartpos.pin;

import com.bellevan.apiservice.aidl.emv.PinpadRegion;

public class PinSeting {
    public boolean onlinePinByPass;
    public int minPinLen = 4, maxPinLen = 12, timeout = 60;
    public byte workingKeyAlg;
    public int onlinePinBlockFormat, onlinePinKeyIndex = 1, onlinePinKeyType;
    public String pan;
    public int optionZeroPinLen, optionPinLenLessThanMinValue, optionFixedPinLen, optionAllowGreaterThanMaxValue;

    /** Sets the keyboard up for the listener; 0 when set up. */
    public int keyboardInit(OnPinInputListener listener) {
        return 0;
    }

    /** The on-screen keyboard region for a software PIN pad, or null (hardware keys) without a callback. */
    public PinpadRegion getSafeKeyboard(GetRegionCallBack callBack) {
        return callBack == null ? null : new PinpadRegion();
    }

    public boolean getOnlinePinByPass() { return onlinePinByPass; }
    public int getMinPinLen() { return minPinLen; }
    public int getMaxPinLen() { return maxPinLen; }
    public int getTimeout() { return timeout; }
    public byte getWorkingKeyAlg() { return workingKeyAlg; }
    public int getOnlinePinBlockFormat() { return onlinePinBlockFormat; }
    public int getOnlinePinKeyIndex() { return onlinePinKeyIndex; }
    public int getOnlinePinKeyType() { return onlinePinKeyType; }
    public String getPan() { return pan; }
    public int getOptionZeroPinLen() { return optionZeroPinLen; }
    public int getOptionPinLenLessThanMinValue() { return optionPinLenLessThanMinValue; }
    public int getOptionFixedPinLen() { return optionFixedPinLen; }
    public int getOptionAllowGreaterThanMaxValue() { return optionAllowGreaterThanMaxValue; }
}
