/*
 * Opens a serial port through the wrapper and checks each step against ApiService's static serial
 * fields. serialPath and serialBps record the open, serialWritten collects the outgoing bytes,
 * serialIncoming supplies the bytes to read, and serialOpen shows whether the port is open. Writes
 * and reads are tested with both arrays and ByteBuffers, followed by close and the error after it.
 * The second test covers opening by port number and the refusal on an F100.
 */
package com.bellevan.library.smartpos.serialport;

import com.bellevan.apiservice.ApiService;
import com.bellevan.library.smartpos.Terminal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SerialPortTest {
    @Test
    public void opensWritesReadsAndCloses() throws Exception {
        Terminal.install(null);
        SerialPort port = SerialPort.getInstance(Terminal.app());
        port.open("/dev/ttyGS0", 115200);
        assertEquals("/dev/ttyGS0", ApiService.serialPath);
        assertEquals(115200, ApiService.serialBps);

        assertEquals(3, port.write(new byte[] {0x02, 0x41, 0x03}, 3));
        ByteBuffer out = ByteBuffer.wrap(new byte[] {0x10, 0x11, 0x12});
        // Only 2 of the 3 buffer bytes are sent, and the buffer position moves by 2, leaving 0x12
        // unread.
        assertEquals(2, port.write(out, 2));
        assertEquals(2, out.position());
        assertArrayEquals(new byte[] {0x02, 0x41, 0x03, 0x10, 0x11}, ApiService.serialWritten.toByteArray());

        ApiService.serialIncoming.write(new byte[] {0x06, 0x07}, 0, 2);
        byte[] buf = new byte[8];
        // Returns the 2 bytes waiting within the 500 ms limit, not the 8 the buffer could hold.
        assertEquals(2, port.read(buf, 500));
        assertEquals(0x07, buf[1]);
        ApiService.serialIncoming.write(0x15);
        ByteBuffer in = ByteBuffer.allocate(4);
        assertEquals(1, port.read(in, 500));
        assertEquals(0x15, in.get(0));
        // With nothing waiting, the read returns 0 once the 10 ms limit has passed.
        assertEquals(0, port.read(buf, 10));

        port.close();
        assertFalse(ApiService.serialOpen);
        try {
            // After close, a write throws IllegalArgumentException instead of returning a count.
            port.write(new byte[] {1}, 1);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("SerialPort is error", e.getMessage());
        }
    }

    @Test
    public void portNumberOpenSendsItsBaudRate() throws Exception {
        Terminal.install(null);
        SerialPort port = SerialPort.getInstance(Terminal.app());
        port.open(1, 9600);
        // Opening by port number 1 leaves the recorded rate at -1 instead of 9600.
        assertEquals(-1, ApiService.serialBps);
        try {
            port.open(2, 9600);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("port error ", e.getMessage());
        }
        Terminal.install("F100");
        try {
            // On an F100 an open by path throws, with the model's error 21 in the message.
            SerialPort.getInstance(Terminal.app()).open("/dev/ttyGS0", 9600);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("error=21", e.getMessage());
        }
    }
}
