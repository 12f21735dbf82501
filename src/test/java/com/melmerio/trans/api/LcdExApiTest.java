/*
 * Checks the screen, LED, keypad and beeper extension API by two routes. Some calls go to the JFun
 * native double, whose call log and status are inspected. The rest go as frames over the ExComm
 * serial double, whose sent frames and per-command replies are inspected. Frames are indexed in
 * send order, so the payload indexes in each test follow its call order.
 */
package com.melmerio.trans.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.melmerio.trans.api.jni.JFun;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

public class LcdExApiTest {
    @Before
    public void reset() {
        JFun.calls.clear();
        JFun.status = 0;
        ExComm.sent.clear();
        ExComm.replies.clear();
        ExComm.writeStatus = ExComm.readStatus = 0;
    }

    /** The payload of the n-th frame sent, after checking its command. */
    public static byte[] payload(int n, int cmd) {
        byte[] f = ExComm.sent.get(n);
        assertEquals(cmd, f[1] & 0xff);
        return Arrays.copyOfRange(f, 4, f.length - 2);
    }

    @Test
    public void screenAndLedsThroughTheNativeLibrary() {
        LcdExApi.ScrClsEx_Api();
        LcdExApi.ScrDispEx_Api(1, 0, "金额 12.50", 0);
        assertEquals(0, LcdExApi.LedLightOnEx_Api(2));
        assertEquals(0, LcdExApi.ScrDispSetEx_Api(1, "logo.bmp", "Hi"));
        JFun.status = 5;
        assertEquals(5, LcdExApi.LedLightOffEx_Api(2));
        assertEquals(Arrays.asList("ScrClsEx", "ScrDispEx 1,0,金额 12.50,0", "LedLightOnEx 2", "ScrDispSetEx 1,logo.bmp,Hi",
                "LedLightOffEx 2"), JFun.calls);
    }

    @Test
    public void keypadBeeperAndPictureOverTheSerialLink() {
        ExComm.replies.put(0x57, new byte[]{0x1B});
        // The 3000 ms timeout is sent as four little-endian bytes, B8 0B 00 00, and the reply byte
        // is returned.
        assertEquals(0x1B, LcdExApi.WaitEnterAndEscKeyEx_Api(3000));
        assertArrayEquals(new byte[]{(byte) 0xB8, 0x0B, 0, 0}, payload(0, 0x57));

        LcdExApi.BeefEx_Api((char) 1, (short) 300);
        // The 300 ms duration follows the mode byte as two little-endian bytes, 2C 01.
        assertArrayEquals(new byte[]{1, 0x2C, 1}, payload(1, 0x4A));
        LcdExApi.KBMuteEx_Api(1);
        assertArrayEquals(new byte[]{1}, payload(2, 0x29));

        ExComm.replies.put(0x4E, new byte[]{0});
        assertEquals(0, LcdExApi.ShowBmpFileEx_Api("logo.bmp", 10, 20));
        // The position goes out as 10 and 20 in 4-byte little-endian form, then the name length 8
        // and the name.
        assertArrayEquals(new byte[]{10, 0, 0, 0, 20, 0, 0, 0, 8, 'l', 'o', 'g', 'o', '.', 'b', 'm', 'p'}, payload(3, 0x4E));

        ExComm.replies.clear();
        // A missing reply gives 254, and a failed write gives 255.
        assertEquals(254, LcdExApi.ShowBmpFileEx_Api("logo.bmp", 0, 0));
        ExComm.writeStatus = -1;
        assertEquals(255, LcdExApi.WaitEnterAndEscKeyEx_Api(3000));
    }
}
