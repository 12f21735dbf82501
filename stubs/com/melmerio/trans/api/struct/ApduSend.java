// Stand-in for the SDK's APDU command struct; toBytes packs it like the native C struct: Command[4], Lc u16, DataIn[512], Le u16, EnableCancel u8 (little-endian).
package com.melmerio.trans.api.struct;

public class ApduSend {
    public byte[] Command = new byte[4];
    public int Lc;
    public byte[] DataIn = new byte[512];
    public int Le;
    public byte EnableCancel;

    public byte[] toBytes() {
        byte[] b = new byte[521];
        System.arraycopy(Command, 0, b, 0, Math.min(4, Command.length));
        b[4] = (byte) Lc;
        b[5] = (byte) (Lc >> 8);
        if (DataIn != null) System.arraycopy(DataIn, 0, b, 6, Math.min(512, DataIn.length));
        b[518] = (byte) Le;
        b[519] = (byte) (Le >> 8);
        b[520] = EnableCancel;
        return b;
    }
}
