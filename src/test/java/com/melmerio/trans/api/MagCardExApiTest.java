/*
 * Checks the magnetic card extension API over the ExComm serial double. One sequence opens,
 * swipes, reads and closes, then repeats with no replies and a failed write. Frames are counted in
 * call order, so open is frame 0 and close is frame 7.
 */
package com.melmerio.trans.api;

import static com.melmerio.trans.api.LcdExApiTest.payload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class MagCardExApiTest {
    @Before
    public void reset() {
        ExComm.sent.clear();
        ExComm.replies.clear();
        ExComm.writeStatus = ExComm.readStatus = 0;
    }

    @Test
    public void openSwipeAndReadTracks() {
        // Each command from 0x5A to 0x5F gets a status-only reply of 0.
        for (int cmd = 0x5A; cmd <= 0x5F; cmd++) ExComm.replies.put(cmd, new byte[]{0});
        assertEquals(0, MagCardExApi.MagOpenEx_Api());
        assertEquals(0, MagCardExApi.MagSetCheckLrcEx_Api(true));
        assertArrayEquals(new byte[]{0}, payload(1, 0x5F));
        assertEquals(0, MagCardExApi.MagSwipedEx_Api());

        // The reply is the status byte, a big-endian length of 0 5, then the track. The status is
        // returned, and len receives the length little-endian.
        ExComm.replies.put(0x5E, new byte[]{0x31, 0, 5, ';', '1', '2', '3', '?'});
        byte[] track = new byte[8], len = new byte[2];
        assertEquals(0x31, MagCardExApi.MagReadEx_Api(track, len));
        assertArrayEquals(new byte[]{';', '1', '2', '3', '?', 0, 0, 0}, track);
        assertArrayEquals(new byte[]{5, 0}, len);
        byte[] longReply = new byte[3 + 400], longTrack = new byte[400];
        // A length of 01 90 is 400, so the track fills all 400 bytes and len becomes 90 01.
        longReply[0] = 0x31; longReply[1] = 0x01; longReply[2] = (byte) 0x90; longReply[402] = '?';
        ExComm.replies.put(0x5E, longReply);
        assertEquals(0x31, MagCardExApi.MagReadEx_Api(longTrack, len));
        assertArrayEquals(new byte[]{(byte) 0x90, 0x01}, len);
        assertEquals('?', longTrack[399]);

        // A status of 0x30 leaves the track buffer untouched, even though the reply carries data.
        ExComm.replies.put(0x5E, new byte[]{0x30, 0, 2, 'x', 'y'});
        byte[] none = new byte[4];
        assertEquals(0x30, MagCardExApi.MagReadEx_Api(none, len));
        assertArrayEquals(new byte[4], none);

        MagCardExApi.MagResetEx_Api();
        assertEquals(0, MagCardExApi.MagCloseEx_Api());
        assertEquals(0, payload(7, 0x5B).length);

        ExComm.replies.clear();
        // Without replies, commands are still sent, with true as 0 and false as 1, and 254 is
        // returned.
        assertEquals(254, MagCardExApi.MagOpenEx_Api());
        assertEquals(254, MagCardExApi.MagSetCheckLrcEx_Api(false));
        assertArrayEquals(new byte[]{1}, payload(9, 0x5F));
        ExComm.writeStatus = -1;
        assertEquals(255, MagCardExApi.MagSwipedEx_Api());
    }
}
