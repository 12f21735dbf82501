// Stand-in for the SDK's APDU response struct; toBean reads the native C struct: LenOut u16 (little-endian), DataOut[512], SWA, SWB, ReadCardDataOk.
package com.melmerio.trans.api.struct;

public class ApduResp {
    public byte readCardDataOk;
    public int lenOut;
    public byte[] dataOut = new byte[512];
    public byte sWA;
    public byte sWB;

    public int size() {
        return 517;
    }

    public void toBean(byte[] b) {
        lenOut = (b[0] & 0xff) | (b[1] & 0xff) << 8;
        dataOut = new byte[512];
        System.arraycopy(b, 2, dataOut, 0, 512);
        sWA = b[514];
        sWB = b[515];
        readCardDataOk = b[516];
    }
}
