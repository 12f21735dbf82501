package com.melmerio.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.wch.ch34xuartdriver.CH34xUARTDriver;

@RunWith(RobolectricTestRunner.class)
public class UpdatePPWithUartDriverTest {
    private Activity activity;

    @Before
    public void reset() {
        CH34xUARTDriver.usbHost = CH34xUARTDriver.attached = CH34xUARTDriver.initOk = true;
        CH34xUARTDriver.sent.reset();
        CH34xUARTDriver.incoming.reset();
        CH34xUARTDriver.config = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void openSendReceiveAndClose() {
        UpdatePPWithUartDriver port = new UpdatePPWithUartDriver(activity);
        // The first PortOpen opens the port and configures it as 38400 baud, 8 data bits, 1 stop
        // bit, no parity and no flow control.
        assertEquals(0, port.PortOpen());
        assertTrue(port.isUsbOpen());
        assertArrayEquals(new int[]{38400, 8, 1, 0, 0}, CH34xUARTDriver.config);

        // Only the given count is sent, here 3 of the 4 bytes.
        assertEquals(3, port.uartPortSend(new byte[]{1, 2, 3, 4}, 3));
        assertArrayEquals(new byte[]{1, 2, 3}, CH34xUARTDriver.sent.toByteArray());
        CH34xUARTDriver.incoming.write(0x06);
        byte[] in = new byte[8];
        assertEquals(1, port.uartPortRecv(in, 8));
        assertEquals(0x06, in[0]);
        assertEquals(0, port.uartPortRecv(in, 8));

        port.setBaudPort(115200);
        assertTrue(port.PortBaudSet().endsWith("串口设置成功\r\n"));
        assertEquals(115200, CH34xUARTDriver.config[0]);

        // A second PortOpen on an open port closes it and still returns 0; sends then fail with
        // -1.
        assertEquals(0, port.PortOpen());
        assertFalse(port.isUsbOpen());
        assertEquals(-1, port.uartPortSend(new byte[]{1}, 1));
    }

    @Test
    public void failedOpenLeavesThePortClosed() {
        CH34xUARTDriver.attached = false;
        UpdatePPWithUartDriver port = new UpdatePPWithUartDriver(activity);
        assertEquals(-1, port.PortOpen());
        assertFalse(port.isUsbOpen());
        assertTrue(port.PortParamsShowText().contains("打开设备失败"));

        CH34xUARTDriver.attached = true;
        CH34xUARTDriver.initOk = false;
        // The chip is attached but fails to initialise: PortOpen returns 0 yet the port stays
        // closed.
        assertEquals(0, port.PortOpen());
        assertFalse(port.isUsbOpen());

        // Without USB host support, the constructor shows a dialog.
        CH34xUARTDriver.usbHost = false;
        new UpdatePPWithUartDriver(activity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
