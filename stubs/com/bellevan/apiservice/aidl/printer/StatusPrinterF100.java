// Stand-in for the F100 printer service's status parcel (a device fills it in; no battery field).
package com.bellevan.apiservice.aidl.printer;

import android.os.Parcel;
import android.os.Parcelable;

public class StatusPrinterF100 implements Parcelable {
    public int mGray;
    public boolean mIsHavePaper;
    public int mTemperature;

    public int getmGray() { return mGray; }
    public boolean getmIsHavePaper() { return mIsHavePaper; }
    public int getmTemperature() { return mTemperature; }

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel p, int flags) {
        p.writeInt(mGray); p.writeInt(mIsHavePaper ? 1 : 0); p.writeInt(mTemperature);
    }
}
