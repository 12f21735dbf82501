// Stand-in for the EMV kernel's cardholder verification method parcel (1 offline plain PIN, 2 online PIN, 4 offline enciphered PIN).
package com.bellevan.apiservice.aidl.emv;

import android.os.Parcel;
import android.os.Parcelable;

public class CVMMethod implements Parcelable {
    private final int cvm;

    public CVMMethod(int cvm) { this.cvm = cvm; }

    public int getCVM() { return cvm; }

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel p, int flags) { p.writeInt(cvm); }
}
