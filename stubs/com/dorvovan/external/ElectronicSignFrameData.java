// Stand-in for the signature pad's frame: STX, length (2 bytes big-endian, counting CMD..ETX), CMD, data, ETX, LRC (XOR of the length bytes through ETX).
package com.dorvovan.external;

import java.util.Arrays;

public class ElectronicSignFrameData {
    private byte stx, commandId, etx;
    private byte[] data;
    /** The whole frame when parsed from bytes; the LRC is computed over it. */
    private byte[] frame;

    public ElectronicSignFrameData() {
    }

    public ElectronicSignFrameData(byte[] f) {
        frame = f;
        stx = f[0];
        if (f.length >= 6) {
            commandId = f[3];
            data = Arrays.copyOfRange(f, 4, f.length - 2);
            etx = f[f.length - 2];
        }
    }

    public byte getStx() {
        return stx;
    }

    public void setStx(byte stx) {
        this.stx = stx;
    }

    public byte getCommandId() {
        return commandId;
    }

    public void setCommandId(byte commandId) {
        this.commandId = commandId;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte getEtx() {
        return etx;
    }

    public void setEtx(byte etx) {
        this.etx = etx;
    }

    /** The LRC the frame's contents call for (its last byte should equal it). */
    public byte getLrc() {
        byte[] f = frame != null ? frame : toByteArray();
        byte x = 0;
        for (int i = 1; i < f.length - 1; i++) x ^= f[i];
        return x;
    }

    public byte[] toByteArray() {
        int n = data == null ? 0 : data.length;
        byte[] f = new byte[n + 6];
        f[0] = stx;
        f[1] = (byte) ((n + 2) >> 8);
        f[2] = (byte) (n + 2);
        f[3] = commandId;
        if (n > 0) System.arraycopy(data, 0, f, 4, n);
        f[n + 4] = etx;
        byte x = 0;
        for (int i = 1; i < n + 5; i++) x ^= f[i];
        f[n + 5] = x;
        return f;
    }
}
