// Stand-in for the vendor service's APDU parcel: command and response fields, written and read in one fixed order.
package com.melmerio.appsdk.api.struct;

import android.os.Parcel;
import android.os.Parcelable;

public class Apdu implements Parcelable {
    public byte[] Command;
    public int Lc;
    public byte[] DataIn;
    public int Le;
    public byte EnableCancel;
    public byte readCardDataOk;
    public int lenOut;
    public byte[] dataOut;
    public byte sWA;
    public byte sWB;

    public Apdu() {
    }

    public static final Parcelable.Creator<Apdu> CREATOR = new Parcelable.Creator<Apdu>() {
        public Apdu createFromParcel(Parcel p) {
            Apdu a = new Apdu();
            a.readFromParcel(p);
            return a;
        }

        public Apdu[] newArray(int n) {
            return new Apdu[n];
        }
    };

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeByteArray(Command);
        p.writeInt(Lc);
        p.writeByteArray(DataIn);
        p.writeInt(Le);
        p.writeByte(EnableCancel);
        p.writeByte(readCardDataOk);
        p.writeInt(lenOut);
        p.writeByteArray(dataOut);
        p.writeByte(sWA);
        p.writeByte(sWB);
    }

    public void readFromParcel(Parcel p) {
        Command = p.createByteArray();
        Lc = p.readInt();
        DataIn = p.createByteArray();
        Le = p.readInt();
        EnableCancel = p.readByte();
        readCardDataOk = p.readByte();
        lenOut = p.readInt();
        dataOut = p.createByteArray();
        sWA = p.readByte();
        sWB = p.readByte();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
