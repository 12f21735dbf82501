/*
 * Checks the Bluetooth printer API under Robolectric by comparing every byte written to the shadow
 * socket with an expected stream. Before each test a printer connection is opened to a fixed
 * address, and the shadow is taken from the API's static socket field. Each test queues alignment,
 * text, a picture, codes or a feed, then starts printing. Closing after each test ends that static
 * connection before the next open.
 */
package com.melmerio.trans.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class BtPrinterApiTest {
    /**
     * Shadow of the socket the API opened. Its sink holds what the printer was sent.
     */
    private ShadowBluetoothSocket socket;

    @Before
    public void open() {
        // The adapter is switched on through its shadow before the open call, which must return 0.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertEquals(0, BtPrinterApi.PrnOpen_Api("00:11:22:33:44:55"));
        socket = Shadow.extract(BtPrinterApi.blueSocket);
    }

    @After
    public void close() {
        BtPrinterApi.PrnClose_Api();
    }

    /** All the bytes the printer received so far. */
    private byte[] received() throws Exception {
        // Reading drains the sink, so each call returns only the bytes written since the previous
        // call.
        InputStream in = socket.getOutputStreamSink();
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        while (in.available() > 0) all.write(in.read());
        return all.toByteArray();
    }

    /**
     * Strings are encoded as GBK, and int arrays add the low byte of each value. Any other part
     * type fails with ClassCastException.
     */
    private static byte[] bytes(Object... parts) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (Object p : parts) {
            if (p instanceof String) b.write(((String) p).getBytes("GBK"));
            else for (int x : (int[]) p) b.write(x);
        }
        return b.toByteArray();
    }

    @Test
    public void printsTextPictureAndCodes() throws Exception {
        // The picture packs one byte per column, with the top dot in the high bit. Column 0 is all
        // black, giving 0xFF, and column 1 has only its bottom dot, giving 0x01. The expected
        // stream then has six zero columns.
        Bitmap logo = Bitmap.createBitmap(2, 8, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 8; y++) {
            logo.setPixel(0, y, Color.BLACK);
            logo.setPixel(1, y, y == 7 ? Color.BLACK : Color.WHITE);
        }
        BtPrinterApi.PrnAlignSet_Api(1);
        BtPrinterApi.PrnStr_Api("合计 12.50");
        assertEquals(0, BtPrinterApi.PrnLogo_Api(logo));
        BtPrinterApi.PrnBarcode_Api("123456");
        BtPrinterApi.PrnQrcode_Api("ABC");
        assertEquals(0, BtPrinterApi.PrnStart_Api());
        assertArrayEquals(bytes(new int[]{0x1B, 0x40, 0x1B, 0x61, 1}, "合计 12.50\n",
                new int[]{0x1D, 0x2A, 1, 1, 0xFF, 0x01, 0, 0, 0, 0, 0, 0, 0x1D, 0x2F, 0},
                new int[]{0x1D, 0x68, 40, 0x1D, 0x77, 2, 0x1D, 0x48, 2, 0x1D, 0x66, 0, 0x1D, 0x6B, 4}, "123456", new int[]{0},
                new int[]{0x1D, 0x6B, 32, 1, 2}, "ABC", new int[]{0}), received());
        // A second start with nothing newly queued is expected to return 8, not 0.
        assertEquals(8, BtPrinterApi.PrnStart_Api());

        // The fed byte becomes the status result, and the status request is the only output since
        // the last drain.
        socket.getInputStreamFeeder().write(1);
        assertEquals(1, BtPrinterApi.PrnStatus_Api());
        assertArrayEquals(new byte[]{0x1B, 0x76}, received());
    }

    @Test
    public void logoLeavesTransparentDotsWhite() throws Exception {
        // A new ARGB_8888 bitmap starts fully transparent with zero colour bits, so only the
        // top-left dot prints, giving 0x80.
        Bitmap logo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        logo.setPixel(0, 0, Color.BLACK);
        assertEquals(0, BtPrinterApi.PrnLogo_Api(logo));
        assertEquals(0, BtPrinterApi.PrnStart_Api());
        assertArrayEquals(bytes(new int[]{0x1B, 0x40, 0x1D, 0x2A, 1, 1, 0x80, 0, 0, 0, 0, 0, 0, 0, 0x1D, 0x2F, 0}), received());
    }

    @Test
    public void stepFeedsTheDotsAskedFor() throws Exception {
        // A negative step is rejected with 1 and queues nothing: only the 24-dot feed follows the
        // reset bytes.
        assertEquals(1, BtPrinterApi.PrnStep_Api(-1));
        assertEquals(0, BtPrinterApi.PrnStep_Api(24));
        assertEquals(0, BtPrinterApi.PrnStart_Api());
        assertArrayEquals(new byte[]{0x1B, 0x40, 0x1B, 0x4A, 24}, received());
    }
}
