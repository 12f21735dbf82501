// Stand-in for the PIN pad's on-screen keyboard layout parcel (only passed through).
package com.bellevan.apiservice.aidl.emv;

import android.os.Parcel;
import android.os.Parcelable;

public class PinpadRegion implements Parcelable {
    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel p, int flags) { }
}
