// Stand-in for the printer service's status parcel (a device fills it in).
package com.bellevan.apiservice.aidl.printer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Has no CREATOR as a real Parcelable must, so Android cannot unparcel it.
 */
public class StatusPrinter implements Parcelable {
    public int mGray;
    public boolean mIsHavePaper;
    public int mTemperature;
    public boolean mIsLowBaterry;

    public int getmGray() { return mGray; }
    public boolean getmIsHavePaper() { return mIsHavePaper; }
    public int getmTemperature() { return mTemperature; }
    public boolean getmIsLowBaterry() { return mIsLowBaterry; }

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel p, int flags) {
        p.writeInt(mGray); p.writeInt(mIsHavePaper ? 1 : 0); p.writeInt(mTemperature); p.writeInt(mIsLowBaterry ? 1 : 0);
    }
}
