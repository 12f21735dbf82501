/*
 * Drives the terminal's display, LEDs, keypad and buzzer in two ways. The first group calls native
 * JFun functions directly, adding a NUL terminator to any string argument. The second group builds
 * a payload in a send buffer and frames it with ExComm.MakeRs232SendPack under a command code. It
 * then writes the packet with Rs232Write and waits in Rs232Read for the reply tagged with the same
 * code. Those methods return 255 when the write fails, 254 when the read fails, and otherwise the
 * first reply byte.
 */
package com.melmerio.trans.api;

import com.melmerio.trans.api.jni.C;
import com.melmerio.trans.api.jni.JFun;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;

public class LcdExApi {
    public static void ScrClsEx_Api()
    {
    	JFun.ScrClsEx_jni();
    }
    
    public static void ScrClrLineEx_Api(int startline,int endline)
    {
    	JFun.ScrClrLineEx_jni(startline, endline);
    }

    public static void ScrGrayEx_Api(int Mode)
    {
    	JFun.ScrGrayEx_jni(Mode);
    }

    public static void ScrBackLightEx_Api(int Time)
    {
    	JFun.ScrBackLightEx_jni(Time);
    }

    public static void ScrFontSetEx_Api(int FontSize)
    {
    	JFun.ScrFontSetEx_jni(FontSize);
    }

    public static void ScrDispEx_Api(int row, int col, String str, int atr)
    {
    	// The appended "\0" makes the converted bytes end in a C-style terminator, so the native
    	// side can find the end of the text.
    	JFun.ScrDispEx_jni(row, col,CommonConvert.StringToBytes(str+"\0"), atr);
    }
    
    public static int LedLightOnEx_Api(int LedNum)
    {
    	return JFun.LedLightOnEx_jni(LedNum);
    }
    
    public static int LedLightOffEx_Api(int LedNum)
    {
    	return JFun.LedLightOffEx_jni(LedNum);
    }
    
    public static int ScrDispSetEx_Api(int Mode, String FileName, String ShowBuf)
    {
    	return JFun.ScrDispSetEx_jni(Mode, CommonConvert.StringToBytes(FileName+"\0"), CommonConvert.StringToBytes(ShowBuf+"\0"));
    }
    
    public static void ScrFrameSetColorEx_Api(int OutFrmColor, int InFrmColor, int FontColor)
    {
    	JFun.ScrFrameSetColorEx_jni(OutFrmColor,InFrmColor,FontColor);
    }
    
    public static void KBMuteEx_Api(int flag)
    {
    	// SendLen starts at 1 because the only payload byte is the flag at SendBuf[0]; the framing
    	// call replaces it with the full packet length.
    	int SendLen = 1;
		byte[] SendBuf = new byte[32];
		byte[] Recv = new byte[32];
		byte[] RecvdLen = new byte[4];
		ByteUtils.memset(SendBuf, (byte) 0x00, SendBuf.length);
		ByteUtils.memset(Recv, (byte) 0x00, Recv.length);
		SendBuf[0] = (byte) flag;
		SendLen = ExComm.MakeRs232SendPack(0x29, SendBuf, SendLen);
		if (ExComm.Rs232Write(SendBuf, SendLen) != 0) {
			return;
		}
		// The reply is read only to consume it, and failure and success both end the same way, so
		// the caller gets no status.
		if (ExComm.Rs232Read(0x29, Recv, RecvdLen, 2000) != 0) {
			return;
		}
		return;
    }
    
    public static int WaitEnterAndEscKeyEx_Api(int TimeOut)
    {
    	int SendLen = 0;
		byte[] SendBuf = new byte[600];
		byte[] Recv = new byte[600];
		byte[] RecvdLen = new byte[4];
		ByteUtils.memset(SendBuf, (byte) 0x00, SendBuf.length);
		ByteUtils.memset(Recv, (byte) 0x00, Recv.length);
		// TimeOut fills the first four payload bytes, so SendLen becomes 4 before framing.
		C.U32ToU8Arr(SendBuf, TimeOut);
		SendLen += 4;
		SendLen = ExComm.MakeRs232SendPack(0x57, SendBuf, SendLen);
		if (ExComm.Rs232Write(SendBuf, SendLen) != 0) {
			return 255;
		}
		if (ExComm.Rs232Read(0x57, Recv, RecvdLen, 2000) != 0) {
			return 254;
		}
		// Recv[0] is a signed byte, so any device status lies in -128..127 and can never be
		// confused with the 255/254 transport codes.
		return Recv[0];
    }
    
    public static void BeefEx_Api(char ucMode, short DlyTime)
    {
    	int SendLen = 0;
		byte[] SendBuf = new byte[600];
		byte[] Recv = new byte[600];
		byte[] RecvdLen = new byte[4];
		ByteUtils.memset(SendBuf, (byte) 0x00, SendBuf.length);
		ByteUtils.memset(Recv, (byte) 0x00, Recv.length);
		// Payload layout is mode at byte 0, then DlyTime at bytes 1-2. temp holds four bytes, but
		// SendLen counts only two of them.
		SendBuf[0] = (byte) ucMode;
		SendLen++;
		byte[] temp = new byte[4];
		ByteUtils.memset(temp, (byte) 0x00, temp.length);
		C.U16ToU8Arr(temp, DlyTime);
		ByteUtils.memcpy(SendBuf, SendLen, temp, 0, temp.length);
		SendLen += 2;
		SendLen = ExComm.MakeRs232SendPack(0x4A, SendBuf, SendLen);
		if (ExComm.Rs232Write(SendBuf, SendLen) != 0) {
			return;
		}
		// The reply wait grows with the requested delay, for example DlyTime 1000 gives a read
		// timeout of 1500.
		if (ExComm.Rs232Read(0x4A, Recv, RecvdLen, DlyTime+500) != 0) {
			return;
		}
		return;
    }
    
    public static int ShowBmpFileEx_Api(String FileName, int xPos, int yPos)
    {
    	int SendLen = 0;
		byte[] SendBuf = new byte[600];
		byte[] Recv = new byte[600];
		byte[] RecvdLen = new byte[4];
		ByteUtils.memset(SendBuf, (byte) 0x00, SendBuf.length);
		ByteUtils.memset(Recv, (byte) 0x00, Recv.length);
		byte[] temp = new byte[4];
		ByteUtils.memset(temp, (byte) 0x00, temp.length);
		C.U32ToU8Arr(temp, xPos);
		ByteUtils.memcpy(SendBuf, SendLen, temp, 0, temp.length);
		SendLen += 4;
		ByteUtils.memset(temp, (byte) 0x00, temp.length);
		C.U32ToU8Arr(temp, yPos);
		ByteUtils.memcpy(SendBuf, SendLen, temp, 0, temp.length);
		SendLen += 4;
		// Layout is xPos at bytes 0-3, yPos at bytes 4-7, name length at byte 8 and name bytes
		// from 9. For example, "a.bmp" gives SendLen 14 before framing. The length counts encoded
		// bytes, not characters.
		SendBuf[SendLen] = (byte) FileName.getBytes().length;
		SendLen++;
		ByteUtils.memcpy(SendBuf, SendLen, FileName.getBytes(), 0, FileName.getBytes().length);
		SendLen += FileName.getBytes().length;
		SendLen = ExComm.MakeRs232SendPack(0x4E, SendBuf, SendLen);
		if (ExComm.Rs232Write(SendBuf, SendLen) != 0) {
			return 255;
		}
		// This read allows 10000 instead of the 2000 used elsewhere, to give the device time to
		// show the bitmap.
		if (ExComm.Rs232Read(0x4E, Recv, RecvdLen, 10000) != 0) {
			return 254;
		}
		return Recv[0];
    }
}
