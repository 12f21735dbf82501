// Stand-in for the terminal service's int-array out parcel (the service fills it in).
package com.bellevan.apiservice.aidl.data;

import android.os.Parcel;
import android.os.Parcelable;

public class IntArrayValue implements Parcelable {
    private int[] mData;

    public int[] getmData() { return mData; }
    public void setmData(int[] data) { mData = data; }

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel p, int flags) { p.writeIntArray(mData); }
}
