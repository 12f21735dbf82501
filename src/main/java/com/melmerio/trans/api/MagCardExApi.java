/*
 * Controls a magnetic card reader through framed serial commands. Each method sends a packet with
 * its own command code, from 0x5A to 0x5F, and reads the reply carrying that same code. A write
 * failure returns 255, a read failure 254, and otherwise the first reply byte is the status.
 * MagReadEx_Api also unpacks the card data from a 0x31 reply, while MagGetTradCodeEx_Api returns
 * -1 without touching the device.
 */
package com.melmerio.trans.api;

import com.melmerio.trans.api.jni.C;
import com.melmerio.utils.ByteUtils;

public class MagCardExApi {
	/**
	 * This is the buffer size for most commands here; MagSetCheckLrcEx_Api uses 600-byte buffers
	 * instead.
	 */
	private static final int MAXSENDRECVLEN = 2048;

    public static int MagOpenEx_Api()
    {
    	int SendLen = 0;
		byte[] SendBuf = new byte[MAXSENDRECVLEN];
		byte[] RecvdLen = new byte[4];
		byte[] RecvBuf = new byte[MAXSENDRECVLEN];
		// SendLen is 0, so the packet holds only the framing and the command code, with no
		// payload.
		SendLen = ExComm.MakeRs232SendPack(0x5A, SendBuf, SendLen);
		if (ExComm.Rs232Write(SendBuf, SendLen) != 0) {
			return 255;
		}
		if (ExComm.Rs232Read(0x5A, RecvBuf, RecvdLen, 2000) != 0) {
			return 254;
		}
		return RecvBuf[0];
    }

    public static int MagCloseEx_Api()
    {
    	int SendLen = 0;
		byte[] SendBuf = new byte[MAXSENDRECVLEN];
		byte[] recvBuf = new byte[MAXSENDRECVLEN];
		SendLen = ExComm.MakeRs232SendPack(0x5B, SendBuf, SendLen);
		if (ExComm.Rs232Write(SendBuf, SendLen) != 0) {
			return 255;
		}
		byte[] RecvdLen = new byte[4];
		if (ExComm.Rs232Read(0x5B, recvBuf, RecvdLen, 2000) != 0) {
			return 254;
		}
		return recvBuf[0];
    }

    public static void MagResetEx_Api()
    {
    	int SendLen = 0;
		byte[] SendBuf = new byte[MAXSENDRECVLEN];
		byte[] RecvBuf = new byte[MAXSENDRECVLEN];
		SendLen = ExComm.MakeRs232SendPack(0x5C, SendBuf, SendLen);
		if (ExComm.Rs232Write(SendBuf, SendLen) != 0) {
			return;
		}
		byte[] RecvdLen = new byte[4];
		// The read result is ignored, because the method reports nothing either way.
		ExComm.Rs232Read(0x5C, RecvBuf, RecvdLen, 2000);
    }

    public static int MagSwipedEx_Api()
    {
    	int SendLen = 0;
		byte[] SendBuf = new byte[MAXSENDRECVLEN];
		byte[] RecvBuf = new byte[MAXSENDRECVLEN];
		SendLen = ExComm.MakeRs232SendPack(0x5D, SendBuf, SendLen);
		if (ExComm.Rs232Write(SendBuf, SendLen) != 0) {
			return 255;
		}
		byte[] RecvdLen = new byte[4];
		if (ExComm.Rs232Read(0x5D, RecvBuf, RecvdLen, 2000) != 0) {
			return 254;
		}
		return RecvBuf[0];

    }

    public static int MagReadEx_Api(byte[] rbuf, byte[] rlen)
    {
    	int SendLen = 0;
		byte[] SendBuf = new byte[MAXSENDRECVLEN];
		byte[] RecvBuf = new byte[MAXSENDRECVLEN];
		SendLen = ExComm.MakeRs232SendPack(0x5E, SendBuf, SendLen);
		if (ExComm.Rs232Write(SendBuf, SendLen) != 0) {
			return 255;
		}
		byte[] RecvdLen = new byte[4];
		if (ExComm.Rs232Read(0x5E, RecvBuf, RecvdLen, 2000) != 0) {
			return 254;
		}
		// Data is copied only when the status is 0x31. Bytes 1-2 hold the length high byte first,
		// and the data starts at byte 3. For example, 0x01 and 0x2C give 300. rbuf must hold at
		// least that many bytes, or arraycopy throws.
		if (RecvBuf[0] == 0x31) {
			int TemLen = (RecvBuf[1] & 0xff) * 256
					+ (RecvBuf[2] & 0xff);
			C.short2lArry(rlen, (short) TemLen);
			System.arraycopy(RecvBuf, 3, rbuf, 0, TemLen);
		}
		return RecvBuf[0];

    }

    public static int MagSetCheckLrcEx_Api(boolean enable)
    {
    	int SendLen = 1;
		byte[] SendBuf = new byte[600];
		byte[] Recv = new byte[600];
		byte[] RecvdLen = new byte[4];
		ByteUtils.memset(SendBuf, (byte) 0x00, SendBuf.length);
		ByteUtils.memset(Recv, (byte) 0x00, Recv.length);
		if(enable)
		{
			// The mapping is inverted: enabling the check sends 0x00, and disabling it sends 0x01.
			SendBuf[0] = 0x00;
		}else
		{
			SendBuf[0] = 0x01;
		}
		SendLen = ExComm.MakeRs232SendPack(0x5F, SendBuf, SendLen);
		if (ExComm.Rs232Write(SendBuf, SendLen) != 0) {
			return 255;
		}
		if (ExComm.Rs232Read(0x5F, Recv, RecvdLen, 2000) != 0) {
			return 254;
		}
		return Recv[0];

    }

    public static int MagGetTradCodeEx_Api(int tradNo)
    {
    	return -1;
    }
}
