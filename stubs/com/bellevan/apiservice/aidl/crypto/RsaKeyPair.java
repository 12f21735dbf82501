// Stand-in for the key manager's RSA public key out parcel (the service fills it in).
package com.bellevan.apiservice.aidl.crypto;

import android.os.Parcel;
import android.os.Parcelable;

public class RsaKeyPair implements Parcelable {
    public int mBits;
    public byte[] mModulus;
    public int mPubExp;

    public int getmBits() { return mBits; }
    public byte[] getmModulus() { return mModulus; }
    public int getmPubExp() { return mPubExp; }

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel p, int flags) { p.writeInt(mBits); p.writeByteArray(mModulus); p.writeInt(mPubExp); }
}
