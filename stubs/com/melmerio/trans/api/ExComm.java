// Stand-in for the serial link to the PIN pad and peripherals: frames payloads, keeps every frame written, and answers a read only when the last frame was well formed and for that command.
package com.melmerio.trans.api;

import com.melmerio.trans.api.jni.C;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExComm {
    /** Every frame written, in order. */
    public static final List<byte[]> sent = new ArrayList<>();
    /** What the far device answers to each command: status byte, then data. No entry: it stays silent. */
    public static final Map<Integer, byte[]> replies = new HashMap<>();
    /** What Rs232Write and Rs232Read answer when not 0 (-2 on a read: not connected). */
    public static int writeStatus = 0, readStatus = 0;

    /** Frames buf[0..len) in place as STX, command, length (big-endian), payload, ETX, LRC (XOR of command..ETX); returns the frame length. */
    public static int MakeRs232SendPack(int cmd, byte[] buf, int len) {
        System.arraycopy(buf, 0, buf, 4, len);
        buf[0] = 0x02;
        buf[1] = (byte) cmd;
        buf[2] = (byte) (len >> 8);
        buf[3] = (byte) len;
        buf[len + 4] = 0x03;
        buf[len + 5] = lrc(buf, len + 5);
        return len + 6;
    }

    private static byte lrc(byte[] f, int end) {
        byte x = 0;
        for (int i = 1; i < end; i++) x ^= f[i];
        return x;
    }

    public static int Rs232Write(byte[] buf, int len) {
        if (writeStatus != 0) return writeStatus;
        sent.add(Arrays.copyOf(buf, len));
        return 0;
    }

    /** 0 and the reply in recv, its length in recvdLen4; -3 (timeout) when the device does not answer. */
    public static int Rs232Read(int cmd, byte[] recv, byte[] recvdLen4, int timeoutMs) {
        if (readStatus != 0) return readStatus;
        byte[] f = sent.isEmpty() ? new byte[0] : sent.get(sent.size() - 1);
        int n = f.length - 6;
        boolean ok = n >= 0 && f[0] == 0x02 && (f[1] & 0xff) == cmd && ((f[2] & 0xff) << 8 | (f[3] & 0xff)) == n
                && f[n + 4] == 0x03 && f[n + 5] == lrc(f, n + 5);
        byte[] r = replies.get(cmd);
        if (!ok || r == null) return -3;
        System.arraycopy(r, 0, recv, 0, r.length);
        C.U32ToU8Arr(recvdLen4, r.length);
        return 0;
    }
}
