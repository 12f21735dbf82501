// Stand-in for the EMV kernel's terminal capability (ICS) parcel.
package com.bellevan.apiservice.aidl.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Each setter fills one fixed slot of a 17-slot array, and the whole array is parcelled at once;
 * with no CREATOR, a parcel cannot be read back into it.
 */
public class ICS implements Parcelable {
    /** The 17 capability flags in setter order. */
    public final boolean[] flags = new boolean[17];

    public void setSupportPSESelection(boolean v) { flags[0] = v; }
    public void setSupportCardholderConfirm(boolean v) { flags[1] = v; }
    public void setSupportPartialAIDSelect(boolean v) { flags[2] = v; }
    public void setSupportMultiLanguage(boolean v) { flags[3] = v; }
    public void setSupportASRPD(boolean v) { flags[4] = v; }
    public void setSupportRevocationOfIssuerPubKeyCert(boolean v) { flags[5] = v; }
    public void setSupportDefaultDDOL(boolean v) { flags[6] = v; }
    public void setSupportPINBypass(boolean v) { flags[7] = v; }
    public void setSupportSubsequentPINBypass(boolean v) { flags[8] = v; }
    public void setSupportGetPINTryCounter(boolean v) { flags[9] = v; }
    public void setSupportExceptionFile(boolean v) { flags[10] = v; }
    public void setSupportDefaultActionCodeSkipped(boolean v) { flags[11] = v; }
    public void setSupportForcedOnline(boolean v) { flags[12] = v; }
    public void setSupportForcedAcceptance(boolean v) { flags[13] = v; }
    public void setSupportAdvice(boolean v) { flags[14] = v; }
    public void setSupportIssuerReferral(boolean v) { flags[15] = v; }
    public void setSupportDefaultTDOL(boolean v) { flags[16] = v; }

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel p, int flags) { p.writeBooleanArray(this.flags); }
}
