/*
 * Gives static access to an external PIN pad through two routes: some methods forward straight to
 * JFun native calls, and the rest build a request payload in a byte array themselves. Those
 * methods frame the payload with ExComm.MakeRs232SendPack under a command code, send it with
 * Rs232Write, then call Rs232Read with the same code and a timeout and return the reply's first
 * byte as the status. A failed write returns 255; a failed read returns 3, 254 or 255 depending on
 * the method. The DUKPT methods copy the 10-byte KSN and result bytes out of the reply only when
 * that status byte is 0. There is no shared state, so calls depend on one another only through the
 * device.
 */
package com.melmerio.trans.api;

import android.content.Context;
import android.util.Log;

import com.melmerio.emvcb.EmvCallBackImpl;
import com.melmerio.trans.api.jni.C;
import com.melmerio.trans.api.jni.JFun;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.PPUpdate;
import com.melmerio.utils.PinpadFace;

import java.util.List;

/**
 * Every member is static and there are no fields, so each call builds its own buffers and nothing
 * carries over between calls.
 */
public class PinpadApi {

    public static void PPPowerOn_Api()
	{
    	JFun.PPPowerOn_jni();
	}
    public static void PPPowerOff_Api()
	{
    	JFun.PPPowerOff_jni();
	}
    
    public static void PPScrCls_Api()
    {
    	JFun.PPScrCls_jni();
    }
	public static int CoveDispAmt(byte[] AscAmt,byte[] Out)
	{
		return JFun.CoveDispAmt(AscAmt,Out);
	}
	
	public static int PPDisAmt_Api(byte[] AmtBcd,int Mode)
	{
		return JFun.PPDisAmt_jni(AmtBcd,Mode);
	}
	public static int PPPreGetPwd_Api(byte[] IndexS,int IndexLen,byte[] TlvBuf,int TlvLen)
	{
		return JFun.PPPreGetPwd_jni(IndexS,IndexLen,TlvBuf,TlvLen);
	}
	/**
	 * Range checks run before any native call: a minimum above the maximum, or a maximum above 12,
	 * returns 237. For example, min 4 and max 13 returns 237, while 4 and 12 go through to the
	 * native call.
	 */
	public static int PPGetPwd_Api(int AKeyIndex,int PinLenMin,int PinLenMax,byte[] PinLimitLenS,byte[] PinBlockOut,int Mode) {
		if((PinLenMin>PinLenMax)||(PinLenMax>12)){
			return 237;
		}else{
			// copy with one extra zero byte as terminator for the native side
			byte[] PinLimitLenSafe=new byte[PinLimitLenS.length+1];
			System.arraycopy(PinLimitLenS, 0, PinLimitLenSafe, 0, PinLimitLenS.length);
			return JFun.PPGetPwd_jni(AKeyIndex, PinLenMin, PinLenMax, PinLimitLenSafe, PinBlockOut, Mode);
		}
	}
	public static int PPGetExpress_Api(byte[] ExPressPinOut) {
		return JFun.PPGetExpress_jni(ExPressPinOut);
	}
	public static int PPGetExpress_Api(){
		int Ret=3;
		byte[] ExPressPinOut = new byte[16];
		if(Ret==0){
			EmvCallBackImpl.setOfflinePin(ExPressPinOut);
		}
		return Ret;
	}

	/**
	 * A null DataIn returns 6 and the native call is skipped; PPWriteKey_Api returns the same 6
	 * for a null key, while PPWriteWKey_Api returns 7.
	 */
	public static int PPWriteMKey_Api(int AKeyIndex,int Mode,byte[] DataIn) {
		if(DataIn==null){
			return 6;
		}
		return JFun.PPWriteMKey_jni(AKeyIndex, Mode, DataIn);
	}
	public static int PPWriteWKey_Api(int MkeyIndex,int WkeyIndex ,int Mode,byte[] DataIn){
		if(DataIn==null){
			return 7;
		}
		return JFun.PPWriteWKey_jni(MkeyIndex, WkeyIndex, Mode, DataIn);
	}
	public static int PPMac_Api(int AKeyIndex,int Mode,byte[] DataIn,int DatalenMax,byte[] MacOut,int MacLen) {
		return JFun.PPMac_jni(AKeyIndex, Mode, DataIn, DatalenMax, MacOut, MacLen);
	}
	public static int PPWriteIcBcKey_Api(byte[] Inbuf, int AKeyIndes, int MasteKeyIndes, int MacKeyIndes, int PinKeyIndes, int Flag28,byte[] BitMap){
		return JFun.PPWriteIcBcKey_jni(Inbuf,AKeyIndes,MasteKeyIndes,MacKeyIndes,PinKeyIndes,Flag28,BitMap);
	}
	public static int PPDes_Api(int KeyIndex,int Mode,int MorWFlag,byte[] DataIn,int Len,byte[] DataOut)
	{
		return JFun.PPDes_jni(KeyIndex, Mode, MorWFlag, DataIn, Len, DataOut);
	}

	public static int PPSavePinPadSn_Api(byte[] Sn)
	{
		return JFun.PPSavePinPadSn_jni(Sn);
	}
	/**
	 * A null Sn returns -1 without calling the native layer; otherwise the native status is
	 * returned as is.
	 */
	public static int PPReadPinPadSn_Api(byte[] Sn)
	{
		 if(Sn !=null)
		{
		 	return JFun.PPReadPinPadSn_jni(Sn);
		}
		 return -1;
	}
/**
 * 读取版本信息
 * @param lpOut
 * @param VersionNum
 * @return
 */
	public static int PPGetVersion_Api(byte[] lpOut, byte[] VersionNum)
	{
		return JFun.PPGetVersion_jni(lpOut, VersionNum);
	}

	public static int PPWriteKey_Api(int SKeyIndex, int DKeyIndex, byte[] DKey, int DKeyType, int mode, byte[] KVRData)
	{
		if (DKey == null)
		{
			return 6;
		}
		
		return JFun.PPWriteKey_jni(SKeyIndex, DKeyIndex, DKey, DKeyType, mode, KVRData);
	}
	public static int PPSetBaude_Api(int Boude)
	{
		return JFun.PPSetBaude_jni(Boude);
	}
	/**
	 * @param min
	 * @param max
	 * @param strTime
	 * @return
	 */
	public static int PPGetEMVOfflinePin_Api(int min,int max,int strTime){
		// A zeroed 12-byte buffer receives the PIN from the native call. It is passed to
		// EmvCallBackImpl.setOfflinePin only when the call returns 0, and the status is returned
		// in every case.
		byte[] pinOut=new byte[8+4];
		ByteUtils.memset(pinOut, (byte)0x00, pinOut.length);

		int Ret=PPGetExpress_Api(pinOut);
		if(Ret==0){
			EmvCallBackImpl.setOfflinePin(pinOut);
		}

		return Ret;
    }
	
	/**
	 * 自动更新PINPAD程序  ---自动解压更新包文件并更新PINPAD程序
	 * @return
	 */
	public static int PPUpdateAutoFromOTA_Api(PPUpdate.IUpdatePinPadListener Listner){
		// No Context is given here, and the no-argument PPAutoUpdate is used; its result is
		// returned unchanged.
		PPUpdate PPUpdateInstance = new PPUpdate(null, Listner);
		return PPUpdateInstance.PPAutoUpdate();
	}

	/**
	 * 传入更新包ZIP文件，自动解压更新包文件并更新PINPAD程序
	 * @param MyContext 
	 * @param UpdateZipFile
	 * @return
	 */
	public static int PPUpdateAssetZipFiles_Api(Context MyContext,String UpdateZipFile,PPUpdate.IUpdatePinPadListener Listner) {
		// Unlike the OTA path, this passes a Context and the named zip file to PPAutoUpdate.
		PPUpdate PPUpdateInstance = new PPUpdate(MyContext, Listner);
		return PPUpdateInstance.PPAutoUpdate(UpdateZipFile);
	}

    /** 
     * 获取回显密码(连续运行)
     * @return 0=成功, 
     * 	  其它=失败
     */
	public static int PPGetScanfEx_Api(int RealScreen,int ValMin,int ValMax,byte[] NumBuf,int TimeMs,int StChar,int EndChar,int FontSize,int Align)
	{
		// The range checks come before the null check, so an inverted range returns 237 even when
		// NumBuf is null; only a valid range with a null NumBuf returns 238.
		if((ValMax<ValMin)||(EndChar<StChar))
			return 237;
		byte[] SendBuf=new byte[0x258];// 600
		byte[] RecvBuf=new byte[0x258];// 600
		byte[] RecvdLen=new byte[4];
		int	  i=0;
		int SendLen=0;
		
		RecvdLen[0]= 0;
		if( NumBuf==null)
			return 238;

		// The status byte is preset so a reply that leaves it untouched reads as (byte)0xFF, which
		// the final return sign-extends to -1.
		RecvBuf[0] = (byte)0xFF;

		// Each parameter is packed twice: first as eight single bytes that keep only the low 8
		// bits (a TimeMs of 80000, 0x13880, becomes 0x80), then as wider fields.
		SendBuf[i++] = (byte)RealScreen;
		SendBuf[i++] = (byte)ValMin;
		SendBuf[i++] = (byte)ValMax;
		SendBuf[i++] = (byte)TimeMs;
		SendBuf[i++] = (byte)StChar;
		SendBuf[i++] = (byte)EndChar;
		SendBuf[i++] = (byte)FontSize;
		SendBuf[i++] = (byte)Align;

		// Temp is cleared before each use so no bytes from the previous value stay behind; each
		// value fills 4 bytes at the current offset.
		byte[] Temp=new byte[4];
		ByteUtils.memset(Temp, (byte)0x00, Temp.length);
		C.U32ToU8Arr(Temp, RealScreen);
		ByteUtils.memcpy(SendBuf,i, Temp, 0, Temp.length);
		i += 4;
		
		ByteUtils.memset(Temp, (byte)0x00, Temp.length);
		C.U32ToU8Arr(Temp, ValMin);
		ByteUtils.memcpy(SendBuf,i, Temp, 0, Temp.length);
		i += 4;
		
		
		ByteUtils.memset(Temp, (byte)0x00, Temp.length);
		C.U32ToU8Arr(Temp, ValMax);
		ByteUtils.memcpy(SendBuf,i, Temp, 0, Temp.length);
		i += 4;
		
		ByteUtils.memset(Temp, (byte)0x00, Temp.length);
		C.U32ToU8Arr(Temp, TimeMs);
		ByteUtils.memcpy(SendBuf,i, Temp, 0, Temp.length);
		i += 4;
		
		// StChar and EndChar stay single bytes in the second section. This makes the payload 8 +
		// 4*4 + 2 + 4*2 = 34 bytes before framing.
		SendBuf[i++] = (byte)StChar;
		SendBuf[i++] = (byte)EndChar;
		
		ByteUtils.memset(Temp, (byte)0x00, Temp.length);
		C.U32ToU8Arr(Temp, FontSize);
		ByteUtils.memcpy(SendBuf,i, Temp, 0, Temp.length);
		i += 4;
		
		ByteUtils.memset(Temp, (byte)0x00, Temp.length);
		C.U32ToU8Arr(Temp, Align);
		ByteUtils.memcpy(SendBuf,i, Temp, 0, Temp.length);
		i += 4;
		
		SendLen = i;
		// The length that MakeRs232SendPack returns replaces SendLen, so Rs232Write sends the
		// framed buffer rather than the 34 raw bytes.
		SendLen = ExComm.MakeRs232SendPack(44,SendBuf,SendLen);
		i = ExComm.Rs232Write(SendBuf, SendLen);
		if (i!= 0)
			return 255;
		
		// This uses the same command code as the send and a timeout of 80000; a failed read
		// returns 3 rather than 255.
		i=ExComm.Rs232Read(44,RecvBuf,RecvdLen,80000);
		if (i!= 0)
			return 3;

		// The copy runs from RecvBuf[0] for the length held in RecvdLen, so NumBuf[0] receives the
		// status byte ahead of the data. NumBuf must be at least that long.
		ByteUtils.memcpy(NumBuf, RecvBuf, C.lArry2int(RecvdLen));
		return RecvBuf[0];
	}
	
    /** 
     * 读取状态
     * @return 
     */ 
	public static int PPPInitEx_Api()
	{
		byte[] SendBuf=new byte[0x258];
		byte[] Recv=new byte[0x258];
		int SendLen=0;
		byte[] RecvdLen=new byte[4];
		int Status;
		// The request has an empty payload (SendLen 0), so only the frame built for command 72 is
		// sent.
		ByteUtils.memset(SendBuf, (byte)0x00, SendBuf.length);
		ByteUtils.memset(Recv, (byte)0x00, Recv.length);		
		SendLen = ExComm.MakeRs232SendPack(72,SendBuf,SendLen);
		Status = ExComm.Rs232Write(SendBuf, SendLen);
		if (Status != 0)
			return 255;
		
		// The timeout here is 2000, and a failed read returns 254, which separates it from a
		// failed write at 255.
		Status = ExComm.Rs232Read(72,Recv,RecvdLen,2000);
		if (Status != 0)
			return 254;
		
		return Recv[0];
	}
	
	public static int PPCheckState_Api(int timeout){
		  byte[] SendBuf = new byte[32];
		  byte[] RecvBuf = new byte[32];
		  byte[] RecvdLen = new byte[4];
		  int ln = 0;

		  int ret = 0;
		  // Timeouts of 100 or less are raised to 100; for example, 50 becomes 100 and 250 stays
		  // 250.
		  if(timeout<=100){
		    timeout = 100;
		  }
		  // A zero-length request is framed under command 0xFF, and the reply's contents are never
		  // inspected; only the read result matters.
		  ln = ExComm.MakeRs232SendPack(0xFF,SendBuf,ln);
		  ret = ExComm.Rs232Write(SendBuf,ln);
		  if(ret!=0){
		    return -1;
		  }
		  ret = ExComm.Rs232Read(0xFF,RecvBuf,RecvdLen,timeout);
		  Log.d("PPCheckState_Api", "result:"+ret);
		  // Rs232Read results map to three states: -2 becomes 1, 0 becomes 0 and any other value
		  // becomes 2. A failed write returns -1 instead.
		  if(ret==(-2)){
		    return 1;// 未连接
		  }else if (ret==0){
		    return 0; //正常
		  }else{
		    return 2;//忙
		  }
	}




	/**
     * 读取设备信息
     * @param InforOut
     * @param InBufSize
     * @return
     */
    public static int GetTermInforEx_Api(byte[] InforOut,int InBufSize){
    	
    	
		
		byte[] SendBuf=new byte[0x258];
		byte[] Recv=new byte[0x258];
		int SendLen=0;
		byte[] RecvdLen=new byte[4];
		int Status;

		
		
		// The payload is a single byte holding the requested size.
		SendLen=1;
		if(InforOut==null)
			return 238;
		// The size is capped at 255 so it fits that one byte; a request of 300 asks for and copies
		// 255 bytes.
		if(InBufSize>0xFF)
			InBufSize = 0xFF;

		SendBuf[0] = (byte)InBufSize;
		Recv[0] = (byte)0xFF;
		SendLen = ExComm.MakeRs232SendPack(45, SendBuf, SendLen);
		Status=ExComm.Rs232Write(SendBuf, SendLen);
		if(Status!=0)
			return 255;
		Status=ExComm.Rs232Read(45,Recv,RecvdLen,2000);
		if(Status!=0)
			return 254;
		// The copy starts at Recv[1], skipping the status byte, and runs whatever that status is.
		// InforOut must hold InBufSize bytes.
		ByteUtils.memcpy(InforOut, 0, Recv, 1, InBufSize);
		return Recv[0];
    }


	/**单自定义菜单*/
	public static int ScrPinpadFaceEx_Api(List<PinpadFace> Faces,int NumLine)
	{
		byte[] SendBuf=new byte[0x400];
		byte[] Recv=new byte[0x400];
		int SendLen=0;
		byte[] RecvdLen=new byte[4];
		int Status;
		int i;
					
		// The count byte is capped at 10; a list of 12 faces sends a count of 10 and only the
		// first 10 faces.
		SendBuf[SendLen++]=(byte)(Faces.size()>=10?10:Faces.size());
		// At most 10 faces are copied, and the count byte above carries that number. Each face is
		// placed at a stride of its own size, while the total length uses the size of the first
		// face, so all faces are expected to share one size.
		for(i=0;i<(Faces.size()>=10?10:Faces.size());i++){
			System.arraycopy(Faces.get(i).getDatas(), 0, SendBuf, SendLen+i*Faces.get(i).getSize(), Faces.get(i).getSize());
		}
		// With an empty list the payload is just a count byte of 0, and Faces.get(0) is never
		// reached.
		if(i>0)
			SendLen+=i*Faces.get(0).getSize();
		SendLen=ExComm.MakeRs232SendPack(79, SendBuf, SendLen);
		Status=ExComm.Rs232Write(SendBuf, SendLen);
		if(Status!=0)
			return 255;
		
		// This read waits 5000 and, unlike most methods here, a failed read also returns 255.
		Status=ExComm.Rs232Read(79,Recv,RecvdLen,5000);
		if(Status!=0)
			return 255;
		
		return Recv[0];
		
	}
	
	/****************************DUKPT   TDES 算法**********************************/
	
	/** 
     * 写入dukpt内部密钥
     * @param GroupIdx
     * @param SrcKeyIdx
     * @param KeyLen
     * @param KeyValueIn
     * @param KsnIn 密钥序列号，10个字节
     * @param Mode 写入模式
     * @return
     */ 
	public static int PPDukptWriteTIK_Api(int GroupIdx, int SrcKeyIdx, int KeyLen,byte[] KeyValueIn, byte[] KsnIn, int Mode)
	{
		byte[] SendBuf=new byte[0x258];//600
		byte[] Recv=new byte[0x258];//600
		int SendLen;
		byte[] RecvdLen=new byte[4];
		int Status;
		int KsnInLen=10;
		int Point=0;
		ByteUtils.memset(SendBuf, (byte)0x00, SendBuf.length);
		ByteUtils.memset(SendBuf, (byte)0x00, SendBuf.length);
		// A null key or KSN returns 238 before anything is sent.
		if((KeyValueIn==null)||(KsnIn==null))
			return 238;
		// The layout is GroupIdx, SrcKeyIdx, KeyLen, then KeyLen key bytes, 10 KSN bytes and Mode.
		// A 16-byte key gives 1+1+1+16+10+1 = 30 bytes, and KsnIn must hold at least 10 bytes.
		SendBuf[Point] = (byte)GroupIdx;
		Point++;
		SendBuf[Point] = (byte) SrcKeyIdx;
		Point++;
		SendBuf[Point] = (byte) KeyLen;
		Point++;
		ByteUtils.memcpy(SendBuf,Point, KeyValueIn, 0, KeyLen);
		Point += KeyLen;
		ByteUtils.memcpy(SendBuf, Point, KsnIn, 0, KsnInLen);
		Point += KsnInLen;
		SendBuf[Point] = (byte)Mode;
		Point++;
		SendLen = Point;
		SendLen=ExComm.MakeRs232SendPack(100, SendBuf, SendLen);
		Status=ExComm.Rs232Write(SendBuf, SendLen);
		if(Status!=0)
			return 255;
				
		Status=ExComm.Rs232Read(100,Recv,RecvdLen,80000);
		if(Status!=0)
			return 3;
		return Recv[0];
	}
	
	 /** 
     * 读取pinpad中DUKPT的信息
     * @param GroupIdx
     * @param KsnOut
     * @return
     */ 
	public static int PPGetDukptKSN_Api(int GroupIdx, byte[] KsnOut)
	{
		byte[] SendBuf=new byte[0x258];// 600
		byte[] Recv=new byte[0x258];//600
		int SendLen=1;
		int KsnInLen=10;
		byte[] RecvdLen=new byte[4];
		int Status;
		ByteUtils.memset(SendBuf, (byte)0x00, SendBuf.length);
		ByteUtils.memset(Recv, (byte)0x00, Recv.length);
		if(KsnOut==null)
			return 238;
		// The payload is only the group index, which is why SendLen starts at 1.
		SendBuf[0] = (byte)GroupIdx;
		SendLen = ExComm.MakeRs232SendPack(101, SendBuf, SendLen);
		Status=ExComm.Rs232Write(SendBuf, SendLen);
		if(Status!=0)
			return 255;
		
		Status=ExComm.Rs232Read(101,Recv,RecvdLen,80000);
		if(Status!=0)
			return 3;
		// Only a 0 status copies the 10 KSN bytes after the status byte, so on failure KsnOut
		// keeps whatever it held before.
		if(Recv[0]==0)
			ByteUtils.memcpy(KsnOut, 0, Recv, 1, KsnInLen);
		return Recv[0];
	}
	
	/**
     * 设置DUKPT计数
     * @param GroupIdx
     * @return
     */
	public static int PPDukptIncreaseKsn_Api(int GroupIdx)
	{
		byte[] SendBuf=new byte[0x258];
		byte[] Recv=new byte[0x258];
		int SendLen=1;
		byte[] RecvdLen=new byte[4];
		int Status;
		ByteUtils.memset(SendBuf, (byte)0x00, SendBuf.length);
		ByteUtils.memset(Recv, (byte)0x00, Recv.length);
		// The payload is the one-byte group index, and nothing comes back but the status byte.
		SendBuf[0] = (byte)GroupIdx;
		SendLen = ExComm.MakeRs232SendPack(102, SendBuf, SendLen);
		Status=ExComm.Rs232Write(SendBuf, SendLen);
		if(Status!=0)
			return 255;
		
		Status=ExComm.Rs232Read(102,Recv,RecvdLen,80000);
		if(Status!=0)
			return 3;
		
		return Recv[0];
	}
	
	/**
     * DUKPT方式获取pin
     * @param GroupIdx
     * @param NeedWriteKsn
     * @param PinLenMin
     * @param PinLenMax
     * @param CardNo
     * @param KsnIn
     * @param pinout
     * @return
     */
	public static int PPGetPinDukpt_Api(int GroupIdx, int NeedWriteKsn,int PinLenMin,int PinLenMax,byte[] CardNo,byte[] KsnIn,byte[] pinout)
	{
		byte[] SendBuf=new byte[0x258];//600
		byte[] Recv=new byte[0x258];//600
		int SendLen;
		byte[] RecvdLen=new byte[4];
		int i=0;
		int KsnInLen=10;
		int Status;
		ByteUtils.memset(SendBuf, (byte)0x00, SendBuf.length);
		ByteUtils.memset(Recv, (byte)0x00, Recv.length);
		// KsnIn is an output here as well: a successful reply overwrites it with the device's KSN.
		if((CardNo==null)||(KsnIn==null)||(pinout==null))
			return 238;
		// The layout is four single-byte parameters, the card number length, then the card bytes;
		// a 16-byte card number gives 5 + 16 = 21 bytes.
		SendBuf[i++] = (byte)GroupIdx;
		SendBuf[i++] = (byte)NeedWriteKsn;
		SendBuf[i++] = (byte)PinLenMin;
		SendBuf[i++] = (byte)PinLenMax;
		SendBuf[i++] = (byte)CardNo.length;
		ByteUtils.memcpy(SendBuf, i, CardNo, 0, (byte)CardNo.length);
		i += (byte)CardNo.length;
		SendLen = i;
		SendLen=ExComm.MakeRs232SendPack(103, SendBuf, SendLen);
		Status=ExComm.Rs232Write(SendBuf, SendLen);
		if(Status!=0)
			return 255;
		
		Status=ExComm.Rs232Read(103,Recv,RecvdLen,80000);
		if(Status!=0)
			return 3;
		// A successful reply holds the status, a 10-byte KSN at offset 1, and 8 bytes for pinout
		// at offset 11.
		if(Recv[0]==0){
			ByteUtils.memcpy(KsnIn, 0, Recv, 1, KsnInLen);
			ByteUtils.memcpy(pinout, 0, Recv, 1+KsnInLen, 8);
		}
		return Recv[0];
	}
	
	/**
     * DUKPT方式获得MAC
     * @param GroupIdx
     * @param NeedWriteKsn
     * @param DataIn
     * @param DataInLen
     * @param MacOut
     * @param KsnIn
     * @param Mode
     * @return
     */
	public static int PPGetMacDukpt_Api(int GroupIdx, int NeedWriteKsn,byte[] DataIn,int DataInLen, byte[] MacOut, byte[] KsnIn, int Mode)
	{
		byte[] SendBuf=new byte[0x800];
		byte[] Recv=new byte[0x258];
		int SendLen;
		int i=0;
		int KsnInLen=10;
		byte[] RecvdLen=new byte[4];
		int Status;
		ByteUtils.memset(SendBuf, (byte)0x00, SendBuf.length);
		ByteUtils.memset(Recv, (byte)0x00, Recv.length);
		if((DataIn==null)||(MacOut==null)||(KsnIn==null))
			return 238;
		// The layout is GroupIdx, NeedWriteKsn, Mode, a two-byte length with the high byte first,
		// then the data.
		SendBuf[i++] = (byte)GroupIdx;
		SendBuf[i++] = (byte)NeedWriteKsn;
		SendBuf[i++] = (byte)Mode;
		// The length is split into high and low bytes; for example, 300 becomes 1 and 44.
		SendBuf[i++] = (byte)(DataInLen/256);
		SendBuf[i++] = (byte)(DataInLen%256);
		ByteUtils.memcpy(SendBuf, i, DataIn, 0, DataInLen);
		i += DataInLen;
		SendLen = i;
		SendLen=ExComm.MakeRs232SendPack(104, SendBuf, SendLen);
		Status=ExComm.Rs232Write(SendBuf, SendLen);
		if(Status!=0)
			return 255;
		
		Status=ExComm.Rs232Read(104,Recv,RecvdLen,80000);
		if(Status!=0)
			return 3;
		// A successful reply fills KsnIn with the KSN and MacOut with the 8 bytes that follow it
		// at offset 11.
		if(Recv[0]==0){
			ByteUtils.memcpy(KsnIn, 0, Recv, 1, KsnInLen);
			ByteUtils.memcpy(MacOut, 0, Recv, 1+KsnInLen, 8);
		}
		return Recv[0];
	}

	/** 
     * DUKPT加解密
     * @param KeyNo
     * @param KeyType
     * @param Ksn_IncMode
     * @param IvDataIn
     * @param DataIn
     * @param DataInLen
     * @param Mode
     * @param DataOut
     * @param KsnIn
     * @return
     */
	public static int PPDukptTdes_Api(int KeyNo,int KeyType,int Ksn_IncMode,byte[] IvDataIn,
			byte[] DataIn,int DataInLen,int Mode,byte[]DataOut,byte[]KsnIn)
	{
		byte[] SendBuf=new byte[0x800];
		byte[] Recv=new byte[0x258];
		int SendLen;
		int i=0;
		byte[] RecvdLen=new byte[4];
		int KsnInLen=10,IvLen=8;
		int Status;
		byte[] IvDataInNew=new byte[4*3];
		ByteUtils.memset(SendBuf, (byte)0x00, SendBuf.length);
		ByteUtils.memset(Recv, (byte)0x00, Recv.length);
		ByteUtils.memset(IvDataInNew, (byte)0x00, IvDataInNew.length);
		if((DataIn==null)||(DataOut==null)||(KsnIn==null))
			return 238;
		// The request starts with four single-byte parameters, then an 8-byte IV, a two-byte
		// length with the high byte first, then the data. Sixteen data bytes give 4 + 8 + 2 + 16 =
		// 30 bytes.
		SendBuf[i++] = (byte)KeyNo;
		SendBuf[i++] = (byte)KeyType;
		SendBuf[i++] = (byte)Ksn_IncMode;
		SendBuf[i++] = (byte)Mode;
		
		// A null IV is replaced by the first 8 zero bytes of IvDataInNew, so the IV field is
		// always 8 bytes long.
		if(IvDataIn==null){
			ByteUtils.memcpy(SendBuf,i, IvDataInNew, 0, IvLen);
		}else{
			ByteUtils.memcpy(SendBuf,i, IvDataIn, 0, IvLen);
		}
		
		i+=IvLen;
		SendBuf[i++] = (byte)(DataInLen/256);
		SendBuf[i++] = (byte)(DataInLen%256);
		ByteUtils.memcpy(SendBuf,i, DataIn, 0, DataInLen);
		i += DataInLen;
		SendLen = i;
		SendLen=ExComm.MakeRs232SendPack(105, SendBuf, SendLen);
		Status=ExComm.Rs232Write(SendBuf, SendLen);
		if(Status!=0)
			return 255;
		Status=ExComm.Rs232Read(105,Recv,RecvdLen,80000);
		if(Status!=0)
			return 3;
		// On success, 16 bytes are copied into DataOut whatever DataInLen was, so DataOut must
		// hold at least 16 bytes.
		if(Recv[0]==0){
			ByteUtils.memcpy(KsnIn, 0, Recv, 1, KsnInLen);
			ByteUtils.memcpy(DataOut, 0, Recv, 1+KsnInLen, 16);
		}
		return Recv[0];
	}

}
