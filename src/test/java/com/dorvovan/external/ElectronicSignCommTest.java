/*
 * Tests ElectronicSignComm's framed request and reply exchange over a transport the caller
 * supplies. Pad records what is written and serves a prepared reply in chunks of limited size, and
 * frame builds the exact bytes expected on both sides. dealFrameData is tested in two forms: a
 * blocking form that returns a code and copies reply data into an array, and a listener form whose
 * outcome arrives at Result, which waits up to 5 seconds on a latch.
 */
package com.dorvovan.external;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ElectronicSignCommTest {

    /** The caller's transport to the pad: keeps what is written, hands out the pad's bytes in chunks of at most chunk. */
    static class Pad implements CommInterface {
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        /**
         * open is what commOpen returns, chunk caps the bytes handed out per read, and pos is the
         * read offset into reply.
         */
        int open = 0, chunk = Integer.MAX_VALUE, pos;
        byte[] reply = new byte[0];

        public int commOpen() {
            return open;
        }

        public int commWrite(byte[] buf, int len) {
            written.write(buf, 0, len);
            return len;
        }

        public synchronized int commRead(byte[] buf, int len) {
            // Once the reply is used up, each read returns 0. The timeout cases depend on this,
            // since an empty reply never completes.
            int n = Math.min(Math.min(len, chunk), reply.length - pos);
            System.arraycopy(reply, pos, buf, 0, n);
            pos += n;
            return n;
        }
    }

    /** STX, length of CMD..ETX (big-endian), CMD, data, ETX, LRC = XOR of the length bytes through ETX. */
    static byte[] frame(int cmd, int... data) {
        // Six bytes besides the data: STX, two length bytes, CMD, ETX and LRC. The high length
        // byte f[1] stays 0, so data must stay under 254 bytes.
        byte[] f = new byte[data.length + 6];
        f[0] = 2;
        f[2] = (byte) (data.length + 2);
        f[3] = (byte) cmd;
        for (int i = 0; i < data.length; i++) f[4 + i] = (byte) data[i];
        f[f.length - 2] = 3;
        // The XOR starts at f[1] and runs through ETX. For frame(0x81, 0x11, 0x22) that gives 02
        // 00 04 81 11 22 03 B5.
        for (int i = 1; i < f.length - 1; i++) f[f.length - 1] ^= f[i];
        return f;
    }

    static class Result implements OnFrameListener {
        final CountDownLatch done = new CountDownLatch(1);
        int ret;
        byte[] data;

        /**
         * Stores the outcome before counting down, so await sees both fields set.
         */
        public void onCommResult(int ret, byte[] data) {
            this.ret = ret;
            this.data = data;
            done.countDown();
        }

        Result await() throws InterruptedException {
            assertTrue(done.await(5, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void blockingExchangeSendsFrameAndParsesReply() {
        Pad pad = new Pad();
        pad.reply = frame(0x81, 0x11, 0x22);
        byte[] out = new byte[4];
        // The reply's data goes to the start of out and the rest of out is left as it was.
        int ret = new ElectronicSignComm(pad).dealFrameData((byte) 0x01, new byte[]{0x31, 0x32}, (byte) 0x81, out, 2);
        assertEquals(0, ret);
        assertArrayEquals(frame(0x01, 0x31, 0x32), pad.written.toByteArray());
        assertArrayEquals(new byte[]{0x11, 0x22, 0, 0}, out);
    }

    @Test
    public void blockingExchangeGathersReplyFromChunks() {
        Pad pad = new Pad();
        pad.chunk = 4;
        // A 13-byte frame arrives in reads of 4, 4, 4 and 1 bytes.
        pad.reply = frame(0x81, 1, 2, 3, 4, 5, 6, 7);
        byte[] out = new byte[7];
        assertEquals(0, new ElectronicSignComm(pad).dealFrameData((byte) 0x01, null, (byte) 0x81, out, 2));
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7}, out);
    }

    @Test
    public void blockingExchangeRejectsBadRepliesAndTimesOut() {
        Pad pad = new Pad();
        pad.open = 7;
        // A failing open is returned as is, and nothing is written.
        assertEquals(7, new ElectronicSignComm(pad).dealFrameData((byte) 1, null, (byte) 0x81, (byte[]) null, 1));
        assertEquals(0, pad.written.size());

        pad = new Pad();
        pad.reply = frame(0x81, 0x11);
        // A reply whose LRC does not match gives -1, and so does a reply with CMD 0x82 when 0x81
        // was expected.
        pad.reply[pad.reply.length - 1] ^= 0x40;
        assertEquals(-1, new ElectronicSignComm(pad).dealFrameData((byte) 1, null, (byte) 0x81, (byte[]) null, 1));

        pad = new Pad();
        pad.reply = frame(0x82, 0x11);
        assertEquals(-1, new ElectronicSignComm(pad).dealFrameData((byte) 1, null, (byte) 0x81, (byte[]) null, 1));

        pad = new Pad();
        long t = System.currentTimeMillis();
        assertEquals(-3, new ElectronicSignComm(pad).dealFrameData((byte) 1, null, (byte) 0x81, (byte[]) null, 1));
        // With a last argument of 1 and no reply, the call ran at least 1000 ms before returning
        // -3.
        assertTrue(System.currentTimeMillis() - t >= 1000);
    }

    @Test
    public void listenerGetsReplyGatheredFromChunksCancelAndTimeout() throws Exception {
        Pad pad = new Pad();
        pad.chunk = 4;
        pad.reply = frame(0x81, 1, 2, 3, 4, 5, 6, 7);
        Result r = new Result();
        // In listener form the call returns 0 at once, and the reply data arrives through the
        // callback.
        assertEquals(0, new ElectronicSignComm(pad).dealFrameData((byte) 0x01, new byte[]{9}, (byte) 0x81, r, 3));
        assertEquals(0, r.await().ret);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7}, r.data);

        pad = new Pad();
        pad.reply = frame(0xC2);
        r = new Result();
        new ElectronicSignComm(pad).dealFrameData((byte) 0x01, null, (byte) 0x81, r, 3);
        // A reply with CMD 0xC2 and no data gives the listener -6.
        assertEquals(-6, r.await().ret);

        r = new Result();
        new ElectronicSignComm(new Pad()).dealFrameData((byte) 0x01, null, (byte) 0x81, r, 1);
        assertEquals(-3, r.await().ret);
        // On timeout the listener gets -3 with no data.
        assertNull(r.data);
    }
}
