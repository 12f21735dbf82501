// Stand-in for the EMV kernel's candidate application parcel (raw tag values from the card).
package com.bellevan.apiservice.aidl.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Has no setters or constructor, so callers fill the seven public arrays directly; with no
 * CREATOR, it can only be written to a parcel.
 */
public class CandidateAID implements Parcelable {
    public byte[] appName9F12, api87, ppseAsrpd9F0A, adfAsrpd, codeTableIndex9F11, label50, dfName84;

    public byte[] getAppname_tag9F12() { return appName9F12; }
    public byte[] getAPI_tag87() { return api87; }
    public byte[] getPpse_ASRPD_tag9F0A() { return ppseAsrpd9F0A; }
    public byte[] getADF_ASRPD_tagxxxx() { return adfAsrpd; }
    public byte[] getCodeTableIndex_tag9F11() { return codeTableIndex9F11; }
    public byte[] getApplicationLabel_tag50() { return label50; }
    public byte[] getDFName_tag84() { return dfName84; }

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel p, int flags) {
        for (byte[] b : new byte[][] {appName9F12, api87, ppseAsrpd9F0A, adfAsrpd, codeTableIndex9F11, label50, dfName84}) p.writeByteArray(b);
    }
}
