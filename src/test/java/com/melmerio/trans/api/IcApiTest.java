/*
 * Tests the contact card APIs by two routes. IcApi goes through the CardReaderService double and
 * covers a CPU card and a password-protected memory card. IcExApi goes straight to the JFun native
 * double, which logs each call as a string. Both doubles keep static state, reset before each test
 * to an inserted card answering with the same ATR. The power-off and removal checks show how
 * results change once the card is unpowered or gone.
 */
package com.melmerio.trans.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.melmerio.appsdk.client.CardReaderService;
import com.melmerio.appsdk.client.SdkApi;
import com.melmerio.trans.api.jni.JFun;
import com.melmerio.trans.api.struct.ApduResp;
import com.melmerio.trans.api.struct.ApduSend;
import com.melmerio.trans.api.struct.MemCardInfo;
import com.melmerio.trans.api.struct.MemCardOut;
import com.melmerio.trans.api.struct.MemCardPwd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IcApiTest {
    /**
     * Answer-to-reset returned by both doubles and compared byte for byte.
     */
    private static final byte[] ATR = {0x3B, 0x65, 0x00, 0x00, (byte) 0x9C, 0x11, 0x01, 0x01, 0x03};

    @Before
    public void reset() {
        CardReaderService.cardIn = true;
        CardReaderService.atr = ATR;
        CardReaderService.apdus.clear();
        CardReaderService.memory = new byte[256];
        CardReaderService.psc = new byte[]{0x12, 0x34, 0x56};
        CardReaderService.pscTries = 3;
        CardReaderService.unlocked = false;
        JFun.calls.clear();
        JFun.cardIn = true;
        JFun.atr = ATR;
        SdkApi.serviceDied = false;
    }

    /**
     * Builds a command with a four-byte header, two data bytes, Lc 2 and Le 256.
     */
    private static ApduSend select() {
        ApduSend s = new ApduSend();
        s.Command = new byte[]{0x00, (byte) 0xA4, 0x04, 0x00};
        s.Lc = 2;
        s.DataIn = new byte[]{0x3F, 0x00};
        s.Le = 256;
        return s;
    }

    @Test
    public void cpuCardThroughTheService() {
        assertEquals(0, IcApi.IccDetect_Api(0));
        byte[] rst = new byte[32], rlen = new byte[1];
        assertEquals(0, IcApi.IccInit_Api(0, 1, rst, rlen));
        // rlen receives the ATR length in one byte, and rst receives the ATR itself.
        assertEquals(ATR.length, rlen[0]);
        assertArrayEquals(ATR, Arrays.copyOf(rst, ATR.length));

        // The last two reply bytes become sWA and sWB, and the first three become the data, so
        // lenOut is 3.
        CardReaderService.cardReply = new byte[]{0x6F, 0x01, 0x42, (byte) 0x90, 0x00};
        ApduResp resp = new ApduResp();
        IcApi.IccIsoCommand_Api(0, select(), resp);
        // The service receives the header followed by the Lc data bytes, with no Le byte appended.
        assertArrayEquals(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00, 0x3F, 0x00}, CardReaderService.apdus.get(0));
        assertEquals(1, resp.readCardDataOk);
        assertEquals(3, resp.lenOut);
        assertArrayEquals(new byte[]{0x6F, 0x01, 0x42}, Arrays.copyOf(resp.dataOut, 3));
        assertEquals((byte) 0x90, resp.sWA);
        assertEquals(0x00, resp.sWB);
        assertEquals(IcApi.CPUCARD, IcApi.IccGetCardType_Api());
        assertEquals(0, IcApi.IcCardSetAutoResp(0, 1));
        assertEquals(1, CardReaderService.autoResp);

        IcApi.IccPowerOff_Api(0);
        // After power-off, the same command is expected to fail with readCardDataOk 0.
        IcApi.IccIsoCommand_Api(0, select(), resp);
        assertEquals(0, resp.readCardDataOk);

        // With the card removed, detection and init both give 1, while the removal check gives 0.
        CardReaderService.cardIn = false;
        assertEquals(1, IcApi.IccDetect_Api(0));
        assertEquals(0, IcApi.IccDetectOut_Api(0));
        assertEquals(1, IcApi.IccInit_Api(0, 1, rst, rlen));
    }

    @Test
    public void memoryCardReadWriteAndPassword() {
        MemCardInfo card = new MemCardInfo(0, IcApi.SLE44X2);
        MemCardOut out = new MemCardOut();
        out.setOutBufHex(new byte[16]);
        assertEquals(0, IcApi.MemIccPowerOn_Api(card));
        // The check result is both returned and written to the first output byte.
        assertEquals(0x0B, IcApi.MemIccCheck_Api(card, 1, out));
        assertEquals(0x0B, out.getOutBufHex()[0]);

        byte[] data = {1, 2, 3, 4};
        // A write before the password fails with -2. A wrong password also gives -2 and lowers the
        // tries left from 3 to 2.
        assertEquals(-2, IcApi.MemIccWriteData_Api(card, data, 32, 4, out));
        assertEquals(-2, IcApi.MemIccPwdProc_Api(card, new MemCardPwd(1, new byte[]{0, 0, 0}, null), out));
        assertEquals(2, IcApi.Mem4442IccGetPwdCount_Api(out));
        assertEquals(2, out.getOutBufHex()[0]);
        // The right password restores the count to 3 and lets the write succeed.
        assertEquals(0, IcApi.MemIccPwdProc_Api(card, new MemCardPwd(1, new byte[]{0x12, 0x34, 0x56}, null), out));
        assertEquals(3, IcApi.Mem4442IccGetPwdCount_Api(out));
        assertEquals(0, IcApi.MemIccWriteData_Api(card, data, 32, 4, out));

        MemCardOut read = new MemCardOut();
        read.setOutBufHex(new byte[8]);
        // Reading 8 bytes from offset 30 covers 30 to 37. The four bytes written at 32 therefore
        // appear at indexes 2 to 5.
        assertEquals(0, IcApi.MemIccReadData_Api(card, 30, 8, read));
        assertEquals(8, read.getOutLen());
        assertArrayEquals(new byte[]{0, 0, 1, 2, 3, 4, 0, 0}, read.getOutBufHex());
        // Any error of the service reads as 1.
        assertEquals(1, IcApi.MemIccReadData_Api(card, 252, 8, read));
        // The read from 252 runs past the 256-byte memory, yet the output length is still expected
        // to read 8.
        assertEquals(8, read.getOutLen());
        assertEquals(0, IcApi.MemIccPowerOff_Api(card));
    }

    @Test
    public void memoryCardReadFailsWhenTheServiceIsGone() {
        MemCardOut read = new MemCardOut();
        read.setOutBufHex(new byte[8]);
        SdkApi.serviceDied = true;
        assertEquals(1, IcApi.MemIccReadData_Api(new MemCardInfo(0, IcApi.SLE44X2), 0, 8, read));
    }

    @Test
    public void cpuCardDirectThroughTheNativeLibrary() {
        assertEquals(0, IcExApi.IccDetectEx_Api(0));
        // The native variant takes a two-byte length buffer.
        byte[] rst = new byte[32], rlen = new byte[2];
        assertEquals(0, IcExApi.IccInitEx_Api(0, 1, rst, rlen));
        assertArrayEquals(ATR, Arrays.copyOf(rst, ATR.length));

        // The native output ends with the two status bytes, and the two bytes before them are the
        // data.
        JFun.output = new byte[]{0x01, 0x02, 0x61, 0x10};
        ApduResp resp = new ApduResp();
        IcExApi.IccIsoCommandEx_Api(0, select(), resp);
        // Calls are logged in order, so the exchange is entry 2 after detect and init. It shows
        // the slot, then the header and data in hex without Le.
        assertEquals("IccIsoCommandEx 0,00A404003F00", JFun.calls.get(2));
        assertEquals(1, resp.readCardDataOk);
        assertEquals(2, resp.lenOut);
        assertArrayEquals(new byte[]{1, 2}, Arrays.copyOf(resp.dataOut, 2));
        assertEquals(0x61, resp.sWA);
        assertEquals(0x10, resp.sWB);
        IcExApi.IccPowerOffEx_Api(0);
        assertEquals("IccPowerOffEx 0", JFun.calls.get(3));

        JFun.cardIn = false;
        assertEquals(1, IcExApi.IccDetectEx_Api(0));
    }
}
