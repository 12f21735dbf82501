/*
 * Exercises the PIN pad API by two routes. Key loading, PIN entry, MAC, DES, offline PIN and
 * serial number go through the JFun native double. State checks, terminal info, echoed entry,
 * screen faces and DUKPT go as frames over the ExComm serial double. The tests check argument
 * validation before anything is sent and the exact payload bytes. They also check that outputs are
 * filled from the reply after its status byte, and only on success. Both doubles hold static
 * state, reset before each test.
 */
package com.melmerio.trans.api;

import static com.melmerio.trans.api.LcdExApiTest.payload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melmerio.emvcb.EmvCallBackImpl;
import com.melmerio.trans.api.jni.JFun;
import com.melmerio.utils.PinpadFace;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PinpadApiTest {
    /**
     * KSN returned in replies and compared after DUKPT calls.
     */
    private static final byte[] KSN = {(byte) 0xFF, (byte) 0xFF, 0, 1, 2, 3, 4, 5, 6, 7};

    @Before
    public void reset() {
        JFun.calls.clear();
        JFun.status = 0;
        JFun.output = new byte[0];
        EmvCallBackImpl.offlinePin = null;
        ExComm.sent.clear();
        ExComm.replies.clear();
        ExComm.writeStatus = ExComm.readStatus = 0;
    }

    /**
     * Concatenates the parts, in order, into a new array.
     */
    private static byte[] cat(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] p : parts) {
            int n = all.length;
            all = Arrays.copyOf(all, n + p.length);
            System.arraycopy(p, 0, all, n, p.length);
        }
        return all;
    }

    @Test
    public void keysPinMacDesAndSerialThroughTheNativeLibrary() {
        byte[] key = new byte[16];
        Arrays.fill(key, (byte) 0x11);
        // Null keys are rejected with 6 or 7 before the native library is called, so the log stays
        // empty.
        assertEquals(6, PinpadApi.PPWriteMKey_Api(1, 0, null));
        assertEquals(7, PinpadApi.PPWriteWKey_Api(1, 2, 0, null));
        assertEquals(6, PinpadApi.PPWriteKey_Api(1, 2, null, 0, 0, null));
        assertEquals(0, JFun.calls.size());
        assertEquals(0, PinpadApi.PPWriteMKey_Api(1, 0, key));
        assertEquals("PPWriteMKey 1,0,11111111111111111111111111111111", JFun.calls.get(0));

        byte[] block = new byte[8];
        // A maximum of 13, or a minimum above the maximum, gives 237 with no native call. The
        // accepted call is therefore entry 1.
        assertEquals(237, PinpadApi.PPGetPwd_Api(1, 4, 13, "4".getBytes(), block, 0));
        assertEquals(237, PinpadApi.PPGetPwd_Api(1, 6, 4, "4".getBytes(), block, 0));
        JFun.output = new byte[]{1, 2, 3, 4, 5, 6, 7, 8};
        assertEquals(0, PinpadApi.PPGetPwd_Api(1, 4, 6, "0456".getBytes(), block, 0));
        // The card data goes out in hex with a zero byte appended, so "0456" becomes 3034353600.
        assertEquals("PPGetPwd 1,4,6,3034353600,0", JFun.calls.get(1));
        assertArrayEquals(JFun.output, block);
        byte[] mac = new byte[8], des = new byte[8];
        assertEquals(0, PinpadApi.PPMac_Api(2, 1, new byte[]{0x31, 0x32}, 2, mac, 8));
        assertArrayEquals(JFun.output, mac);
        assertEquals(0, PinpadApi.PPDes_Api(3, 1, 1, key, 8, des));
        assertArrayEquals(JFun.output, des);

        assertEquals(0, PinpadApi.PPGetEMVOfflinePin_Api(4, 12, 30));
        // The 12-byte offline PIN holds the 8 output bytes followed by zeros.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 0, 0, 0, 0}, EmvCallBackImpl.offlinePin);

        assertEquals(0, PinpadApi.PPSavePinPadSn_Api("SN0001\0".getBytes()));
        byte[] sn = new byte[16];
        assertEquals(0, PinpadApi.PPReadPinPadSn_Api(sn));
        assertEquals("SN0001", new String(sn, 0, 6));
        assertEquals(-1, PinpadApi.PPReadPinPadSn_Api(null));

        // A nonzero native status is returned, and the outputs are left unchanged.
        JFun.status = 3;
        byte[] untouched = new byte[8];
        assertEquals(3, PinpadApi.PPMac_Api(2, 1, new byte[]{0x31}, 1, untouched, 8));
        assertArrayEquals(new byte[8], untouched);
        EmvCallBackImpl.offlinePin = null;
        assertEquals(3, PinpadApi.PPGetEMVOfflinePin_Api(4, 12, 30));
        assertNull(EmvCallBackImpl.offlinePin);
    }

    @Test
    public void stateInfoEchoedEntryAndFacesOverTheSerialLink() {
        ExComm.replies.put(0xFF, new byte[]{0});
        // A reply gives 0, read status -2 gives 1, read status -3 gives 2, and a failed write
        // gives -1.
        assertEquals(0, PinpadApi.PPCheckState_Api(50));
        ExComm.readStatus = -2;
        assertEquals(1, PinpadApi.PPCheckState_Api(500));
        ExComm.readStatus = -3;
        assertEquals(2, PinpadApi.PPCheckState_Api(500));
        ExComm.readStatus = 0;
        ExComm.writeStatus = 9;
        assertEquals(-1, PinpadApi.PPCheckState_Api(500));
        ExComm.writeStatus = 0;
        ExComm.sent.clear();

        ExComm.replies.put(45, new byte[]{0, 'A', '9', '0'});
        byte[] info = new byte[300];
        assertEquals(0, PinpadApi.GetTermInforEx_Api(info, 300));
        // The request payload is the single byte FF, and the reply after its status byte fills
        // info.
        assertArrayEquals(new byte[]{(byte) 0xFF}, payload(0, 45));
        assertEquals("A90", new String(info, 0, 3));

        ExComm.replies.put(44, new byte[]{0, '1', '2', '3'});
        byte[] num = new byte[8];
        // A minimum above the maximum gives 237 and a null buffer gives 238. Nothing is sent, so
        // the accepted call is frame 1.
        assertEquals(237, PinpadApi.PPGetScanfEx_Api(1, 10, 5, num, 1000, '0', '9', 24, 1));
        assertEquals(238, PinpadApi.PPGetScanfEx_Api(1, 0, 5, null, 1000, '0', '9', 24, 1));
        assertEquals(0, PinpadApi.PPGetScanfEx_Api(1, 0, 9999, num, 80000, '0', '9', 24, 1));
        byte[] p = payload(1, 44);
        // The 34-byte payload holds only the low bytes of 9999 and 80000, 0F and 80, at offsets 2
        // and 3. The full timeout sits at offset 20, little-endian, as 80 38 01 00.
        assertEquals(34, p.length);
        assertArrayEquals(new byte[]{1, 0, 0x0F, (byte) 0x80, '0', '9', 24, 1}, Arrays.copyOf(p, 8));
        assertArrayEquals(new byte[]{(byte) 0x80, 0x38, 1, 0}, Arrays.copyOfRange(p, 20, 24));
        // Here the whole reply, status byte included, lands in num.
        assertArrayEquals(new byte[]{0, '1', '2', '3', 0, 0, 0, 0}, num);

        PinpadFace a = new PinpadFace(), b = new PinpadFace();
        a.setRow(0x0102);
        a.setCol(3);
        a.setScrBuf(Arrays.copyOf("PIN".getBytes(), 64));
        a.setAtr(1);
        b.setRow(2);
        ExComm.replies.put(79, new byte[]{0});
        // The count byte comes first, then 76 bytes per face. Each face has row and column as
        // 4-byte little-endian values, 64 screen bytes and 4 bytes from setAtr. Row 0x0102 becomes
        // 02 01 00 00.
        assertEquals(0, PinpadApi.ScrPinpadFaceEx_Api(Arrays.asList(a, b), 2));
        p = payload(2, 79);
        assertEquals(1 + 2 * 76, p.length);
        assertEquals(2, p[0]);
        assertArrayEquals(new byte[]{2, 1, 0, 0, 3, 0, 0, 0, 'P', 'I', 'N'}, Arrays.copyOfRange(p, 1, 12));
        // Bytes 73 to 76 hold face a's setAtr value, and bytes 77 to 80 hold face b's row.
        assertArrayEquals(new byte[]{1, 0, 0, 0, 2, 0, 0, 0}, Arrays.copyOfRange(p, 73, 81));
    }

    @Test
    public void dukptKeysPinMacAndTdes() {
        for (int cmd = 100; cmd <= 105; cmd++) ExComm.replies.put(cmd, new byte[]{0});
        byte[] key = new byte[16];
        assertEquals(0, PinpadApi.PPDukptWriteTIK_Api(1, 0, 16, key, KSN, 0));
        // The payload holds 1, 0, 16, the 16 key bytes, the KSN and a trailing 0.
        assertArrayEquals(cat(new byte[]{1, 0, 16}, key, KSN, new byte[]{0}), payload(0, 100));
        assertEquals(0, PinpadApi.PPDukptIncreaseKsn_Api(1));
        assertArrayEquals(new byte[]{1}, payload(1, 102));

        // A KSN reply is the status byte followed by the 10 KSN bytes.
        ExComm.replies.put(101, cat(new byte[]{0}, KSN));
        byte[] ksn = new byte[10];
        assertEquals(0, PinpadApi.PPGetDukptKSN_Api(1, ksn));
        assertArrayEquals(KSN, ksn);

        byte[] pinBlock = {8, 7, 6, 5, 4, 3, 2, 1};
        ExComm.replies.put(103, cat(new byte[]{0}, KSN, pinBlock));
        byte[] pin = new byte[8];
        ksn = new byte[10];
        assertEquals(0, PinpadApi.PPGetPinDukpt_Api(1, 1, 4, 6, "4000001234567899".getBytes(), ksn, pin));
        // The data follows its length byte, 16. The reply's KSN and 8-byte block fill ksn and pin.
        assertArrayEquals(cat(new byte[]{1, 1, 4, 6, 16}, "4000001234567899".getBytes()), payload(3, 103));
        assertArrayEquals(pinBlock, pin);
        assertArrayEquals(KSN, ksn);

        ExComm.replies.put(104, cat(new byte[]{0}, KSN, pinBlock));
        byte[] mac = new byte[8];
        assertEquals(0, PinpadApi.PPGetMacDukpt_Api(1, 0, new byte[300], 300, mac, new byte[10], 2));
        // The data length 300 is sent big-endian as 01 2C, after the last argument, 2.
        assertArrayEquals(new byte[]{1, 0, 2, 1, 0x2C}, Arrays.copyOf(payload(4, 104), 5));
        assertArrayEquals(pinBlock, mac);

        // A nonzero status is returned, and the KSN buffer stays zero.
        ExComm.replies.put(101, new byte[]{5});
        ksn = new byte[10];
        assertEquals(5, PinpadApi.PPGetDukptKSN_Api(1, ksn));
        assertArrayEquals(new byte[10], ksn);
    }

    /** The TDES request goes out as a whole frame, so the pad answers it. */
    @Test
    public void dukptTdesSendsTheFramedRequest() {
        byte[] out16 = new byte[16];
        Arrays.fill(out16, (byte) 0x5A);
        ExComm.replies.put(105, cat(new byte[]{0}, KSN, out16));
        byte[] data = new byte[16], out = new byte[16], ksn = new byte[10];
        Arrays.fill(data, (byte) 0x33);
        assertEquals(0, PinpadApi.PPDukptTdes_Api(1, 0, 1, null, data, 16, 1, out, ksn));
        // The payload is 1 0 1 1, eight zero bytes, the length 16 as 0 16, then the data. The
        // reply's 16 bytes after the status and KSN fill out.
        assertArrayEquals(cat(new byte[]{1, 0, 1, 1}, new byte[8], new byte[]{0, 16}, data), payload(0, 105));
        assertArrayEquals(out16, out);
        assertArrayEquals(KSN, ksn);
    }
}
