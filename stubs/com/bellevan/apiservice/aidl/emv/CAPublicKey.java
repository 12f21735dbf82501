// Stand-in for the EMV kernel's certification authority public key parcel.
package com.bellevan.apiservice.aidl.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes three ints, then five byte arrays, to a parcel; it has no CREATOR, so the platform cannot
 * read one back into it.
 */
public class CAPublicKey implements Parcelable {
    public int alg, digestFlag, index;
    public byte[] digest, expDate, exponent, pubKey, rid;

    public void setAlg(int alg) { this.alg = alg; }
    public void setDigest(byte[] digest) { this.digest = digest; }
    public void setDigestFlag(int digestFlag) { this.digestFlag = digestFlag; }
    public void setExpDate(byte[] expDate) { this.expDate = expDate; }
    public void setExponent(byte[] exponent) { this.exponent = exponent; }
    public void setIndex(int index) { this.index = index; }
    public void setPubKey(byte[] pubKey) { this.pubKey = pubKey; }
    public void setRid(byte[] rid) { this.rid = rid; }

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel p, int flags) {
        p.writeInt(alg); p.writeInt(digestFlag); p.writeInt(index);
        for (byte[] b : new byte[][] {digest, expDate, exponent, pubKey, rid}) p.writeByteArray(b);
    }
}
