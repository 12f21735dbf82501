// Stand-in for the SDK's memory-card output: a buffer and the length of data in it.
package com.melmerio.trans.api.struct;

public class MemCardOut {
    private byte[] outBufHex;
    private int outLen;

    public byte[] getOutBufHex() {
        return outBufHex;
    }

    public void setOutBufHex(byte[] b) {
        outBufHex = b;
    }

    public int getOutLen() {
        return outLen;
    }

    public void setOutLen(int len) {
        outLen = len;
    }
}
