package com.melmerio.trans.api;

import android.os.RemoteException;

import com.melmerio.appsdk.api.struct.Apdu;
import com.melmerio.appsdk.client.SdkApi;
import com.melmerio.trans.api.struct.ApduResp;
import com.melmerio.trans.api.struct.ApduSend;
import com.melmerio.trans.api.struct.MemCardInfo;
import com.melmerio.trans.api.struct.MemCardOut;
import com.melmerio.trans.api.struct.MemCardPwd;

/**
 * Thin wrapper over the SdkApi IC handler. A RemoteException is printed and the method returns a
 * fixed fallback value instead of throwing.
 */
public class IcApi {
	/**
	 * These codes run from 1 to 9. They differ from the card type codes listed for
	 * MemIccCheck_Api's output: AT88SC102 is 4 here but 0x03 there.
	 */
	public static final int AT24C02 = 1;	//at24c02
	public static final int AT24C08 = 2;	//at24c08
	public static final int AT24C16 = 3;	//at24c16
	public static final int AT88SC102 = 4;  //AT88SC102
	public static final int AT88SC1604 = 5; //AT88SC1604
	public static final int AT88C1608 = 6;	//at88c1608
	public static final int CPUCARD = 7;	//cpu card
	public static final int SLE44X2 = 8;	//sle44x2
	public static final int SLE44X8 = 9;	//sle44x8 

	static final String TAG = "ICAPI";
	/**
	 * The purpose is to detect whether the card is in place and determine the type of sim card <br>
	 * <b>参数:</b>
	 * @param CardNo<br>
	 * 			ICCARD<br>
	 * 			SAM<br>
	 * 			MEM<br>
	 * @return<br>
	 * 			CARD_ABSENT<br>
	 * 			CARD_PRESENT<br>
	 */
	public static int IccDetect_Api(int CardNo){
		// The fallback is 1 here, not -1 as in most other methods. It is returned when the remote
		// call throws.
		int Ret = 1;
		try
		{
			Ret = SdkApi.getInstance().getIcHandler().IccDetect_Api(CardNo);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		
		return Ret;
	}

	/**
	 * detect the card is pulled out 
	 * @param CardNo
	 * @return
	 * 0<br>
	 * 1<br>
	 */
	public static int IccDetectOut_Api(int CardNo){

		int Ret = 1;
		try
		{
			Ret = SdkApi.getInstance().getIcHandler().IccDetectOut_Api(CardNo);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		
		return Ret;
	}

	/**
	 * IC card initialization <br>
	 * <b>参数:</b>
	 * @param CardNo<br>
	 * 			CARD_USER<br>
	 * 			CARD_SAM1<br>
	 * 			CARD_SAM2<br>
	 * @param VccMode<br>
	 * 			3,5 V<br>
	 * 			1,5 V<br>
	 * @param RstBuf<br>
	 * 			Reset the response<br>
	 * @param Rlen<br>
	 * 			Reset response length<br>
	 * @return<br>
	 * 			REMOVE<br>
	 * 			SUCCESS<br>
	 * 			FAILURE<br>
	 * 			PLEASEINSERTCARD<br>
	 * 			REMOVECARD<br>
	 */
	public static int IccInit_Api(int CardNo,int VccMode,byte[] RstBuf,byte[] Rlen){
		int Ret = 1;
		try
		{
			Ret = SdkApi.getInstance().getIcHandler().IccInit_Api(CardNo,VccMode,RstBuf,Rlen);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		
		return Ret;
	}
	
	/**
	 * IC card under the electric
	 * @param CardNo
	 */
	public static void IccPowerOff_Api(int CardNo){

		try
		{
			SdkApi.getInstance().getIcHandler().IccPowerOff_Api(CardNo);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}

	}
	
	/** 
	 * 功能   : 用来与IC卡通讯
	 * 参数   : 
	 *        1.CardNo    卡座号
	 *        2.ApduSend  apdu命令
	 *        3.ApduResp  返回的数据
	 */
	public static void IccIsoCommand_Api(int CardNo,  ApduSend apduSend,ApduResp apduResp)
	{
		// If either argument is null, no command is sent, apduResp stays untouched, and no error
		// is reported.
		if(apduSend == null || apduResp == null)
			return;

		try
		{
			// The fields are copied into the SDK's Apdu because the handler takes that type, not
			// ApduSend.
			Apdu apdu = new Apdu();
			apdu.Command = apduSend.Command;
			apdu.Lc = apduSend.Lc;
			apdu.DataIn = apduSend.DataIn;
			apdu.Le = apduSend.Le;
			apdu.EnableCancel = apduSend.EnableCancel;
			
			SdkApi.getInstance().getIcHandler().IccIsoCommand_Api(CardNo, apdu);
			
			// Results are copied back only after the remote call returns normally. If it throws,
			// apduResp keeps whatever it held before.
			apduResp.readCardDataOk = apdu.readCardDataOk;
			apduResp.lenOut = apdu.lenOut;
			apduResp.dataOut = apdu.dataOut;
			apduResp.sWA = apdu.sWA;
			apduResp.sWB = apdu.sWB;
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 功能    : 返回当前之前测试或操作的IC卡类型
	 * 参数    : 无
	 * 返回    : 见#define IC_CARD_XXX
	 */
	public static int IccGetCardType_Api(){
		int Ret = -1;
		try
		{
			Ret = SdkApi.getInstance().getIcHandler().IccGetCardType_Api();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}

		return Ret;
	}

	/**
	 * 功能    : 存储卡下电
	 * 参数    : CardInf
	 *             CardNo   卡座号, 见#define CARD_XXX
	 *             CardType 卡片类型, 见#define MEM_CARD_XXXX
	 * 返回值  :  0 --- 成功
	 *           <0x00 --- 见#define MEM_ERR_XXXX
	 */
	public static int MemIccPowerOff_Api(MemCardInfo CardInf){

		int Ret = -1;
		
		// CardInf must not be null. The getters run before the try block, so a null CardInf raises
		// NullPointerException to the caller. The other memory-card methods behave the same way.
		byte CardNo =  CardInf.getCardNo();
		byte CardType =  CardInf.getCardType();
		
		try
		{
			Ret = SdkApi.getInstance().getIcHandler().MemIccPowerOff_Api(CardNo,CardType);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		
		return Ret;
	}

	/**
	 * 功能    : 存储卡上电
	 * 参数    : CardInf
	 *             CardNo   卡座号, 见#define CARD_XXX
	 *             CardType 卡片类型, 见#define MEM_CARD_XXXX
	 * 返回值  :  0 --- 成功
	 *           <0x00 --- 见#define MEM_ERR_XXXX
	 */
	public static int MemIccPowerOn_Api(MemCardInfo CardInf){
		
		int Ret = -1;
		
		byte CardNo =  CardInf.getCardNo();
		byte CardType =  CardInf.getCardType();
		
		try
		{
			Ret = SdkApi.getInstance().getIcHandler().MemIccPowerOn_Api(CardNo,CardType);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		
		return Ret;
	}

	/**
	 * 功能    : 检查存储卡是否正确
	 * 参数    : CardInf
	 *             CardNo   卡座号, 见#define CARD_XXX
	 *             CardType 卡片类型, 见#define MEM_CARD_XXXX
	 *           InitFlag  1 --- 卡片上下电, 并检测
	 *                      0 --- 不进行卡片上下电, 只根据当前的
	 *                                 状态来检测
	 *         pMemDataOut  返回卡片类型:
	 *                            0x00，表示对于NULL型卡（空卡）；0x01，
	 *                                   表示对于Unknown型卡；0x02，表示对于AT24C02；
	 *                                   0x03，表示对于AT88SC102；0x04，表示
	 *                                  对于AT88SC1604；0x05，表示对于A TMEL1604；
	 *                                  0x06，表示对于AT88SC1608；0x07，表示对于
	 *                                   Infineon EE卡；0x08，表示对于SLE4418；0x09， 表示
	 *                                  对于SLE4428；0x0A，表示对于SLE4432；0x0B，
	 *                                  表示对于SLE4442；0x0C，表示对于CPU卡
	 *                                   0x0D，表示对于AT88C1608；0x0E，表示对于AT24C08；
	 *                                   0x0F，表示对于AT24C16；0x10，表示对于MT2503
	 *
	 * 返回值  >=0x00 --- 返回卡类型
	 *                  <0x00 --- 见#define MEM_ERR_XXXX
	 */
	public static int MemIccCheck_Api(MemCardInfo CardInf,int InitFlag,MemCardOut pMemDataOut){
		
		int Ret = -1;
		
		byte CardNo =  CardInf.getCardNo();
		byte CardType =  CardInf.getCardType();
		
		// OutLen is passed by value, so any length the service reports is not written back into
		// pMemDataOut here.
		byte[] OutBufHex = pMemDataOut.getOutBufHex();
		int OutLen = pMemDataOut.getOutLen();
		
		try
		{
			Ret = SdkApi.getInstance().getIcHandler().MemIccCheck_Api(CardNo,CardType,InitFlag,OutBufHex,OutLen);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		
		return Ret;
	}

	/**
	 * 功能    : 从存储卡中读取数据
	 * 参数    : CardInf
	 *             CardNo   卡座号, 见#define CARD_XXX
	 *             CardType 卡片类型, 见#define MEM_CARD_XXXX
	 *           StartAddr IC 卡片开始读取的地址
	 *           ReadLen 读取数据的长度（以Bytes 为单位）
	 
	 *         pMemDataOut.OutBufHex 输出数据缓冲区,类型为 HEX 码
	 *               pMemDataOut.OutLen 输出数据的长度（Bytes 为单位）
	 * 返回值  - 0x00 --- 成功
	 *           0x01 --- 失败
	 */
	public static int MemIccReadData_Api(MemCardInfo CardInf,int StartAddr,int ReadLen,MemCardOut pMemDataOut){

		
		int Ret = -1;
		
		try
		{
			byte CardNo =  CardInf.getCardNo();
			byte CardType =  CardInf.getCardType();
			
			byte[] OutBufHex = pMemDataOut.getOutBufHex();
			int OutLen = pMemDataOut.getOutLen();
			
			Ret = SdkApi.getInstance().getIcHandler().MemIccReadData_Api(CardNo,CardType,StartAddr,
					ReadLen,OutBufHex,OutLen);
			
			// Every negative service code becomes 1, the documented failure value, so the specific
			// MEM_ERR code does not reach the caller.
			if(Ret < 0)
				return 1;
			
			// a non-negative result is the number of bytes read
			OutLen = Ret;
			// The same array is stored back along with the new length. For example, a service
			// result of 16 sets OutLen to 16.
			pMemDataOut.setOutBufHex(OutBufHex);
			pMemDataOut.setOutLen(OutLen);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			return 1;
		}
		
		return 0;
	}

	/**
	 * 功能    : 将数据写到存储卡中
	 * 参数    : CardInf
	 *             CardNo   卡座号, 见#define CARD_XXX
	 *             CardType 卡片类型, 见#define MEM_CARD_XXXX
	 *         pWriteBuf 带写入数据的地址
	 *           StartAddr IC 卡片开始写入的地址
	 *           WriteLen 写入数据的长度（以Bytes 为单位）
	 *        pMemDataOut.OutBufHex  Byte Array输出数据缓冲区,类型为HEX码
	 *              pMemDataOut.OutLen 输出数据的长度（Bytes 为单位）
	 * 返回值  -  < 0 --- 见#define MEM_ERR_XXXX
	 *           >= 0 --- 见#define MEM_ERR_XXXX
	 */
	public static int MemIccWriteData_Api(MemCardInfo CardInf,byte[] WriteBuf,int StartAddr,
						   int WriteLen,MemCardOut pMemDataOut){
		
		int Ret = -1;
		
		byte CardNo =  CardInf.getCardNo();
		byte CardType =  CardInf.getCardType();
		
		byte[] OutBufHex = pMemDataOut.getOutBufHex();
		int OutLen = pMemDataOut.getOutLen();
		
		try
		{
			Ret = SdkApi.getInstance().getIcHandler().MemIccWriteData_Api(CardNo,CardType,WriteBuf,
					StartAddr,WriteLen,OutBufHex,OutLen);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		
		return Ret;
	}

	/**
	 * 功能    : 存储卡卡密码验证, 设置等功能
	 * 参数    : CardInf
	 *             CardNo   卡座号, 见#define CARD_XXX
	 *             CardType 卡片类型, 见#define MEM_CARD_XXXX
	 *        MemPwd.CheckOrModify   操作方式:
	 *                         0x00 --- 密码重试次数获取操作,pMemDataOut->OutBufHex获取密码重试此时
	 *                         0x01 --- 密码验证操作
	 *                         0x02 --- 密码更改操作
	 *        MemPwd.OldPwd  旧密码, 验证或修改操作的密码, "FF"为不检测密码(SLE4442/
	 *                                                            SLE4428 可以不检测密码进行读写)
	 *           NewPwd  新密码
	 *         pMemDataOut.OutBufHex  Byte Array输出数据缓冲区,类型为HEX码
	 *               pMemDataOut.OutLen 输出数据的长度（Bytes 为单位）
	 * 返回值  =0 --- 成功
	 *         <0 --- 见#define MEM_ERR_XXXX
	 */
	public static int MemIccPwdProc_Api(MemCardInfo CardInf,MemCardPwd MemPwd,MemCardOut pMemDataOut){
		int Ret = -1;
		
		byte CardNo =  CardInf.getCardNo();
		byte CardType =  CardInf.getCardType();
		
		byte[] OutBufHex = pMemDataOut.getOutBufHex();
		int OutLen = pMemDataOut.getOutLen();
		
		// The password arrays are passed as returned by MemPwd. Their lengths are not checked
		// before the call.
		int CheckOrModify = MemPwd.getCheckOrModify();
		byte[] OldPwd = MemPwd.getOldPwd();
		byte[] NewPwd = MemPwd.getNewPwd();
		try
		{
			Ret = SdkApi.getInstance().getIcHandler().MemIccPwdProc_Api(CardNo,CardType,CheckOrModify,
					OldPwd,NewPwd,OutBufHex,OutLen);
			
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		
		return Ret;
	}

	/**
	 * 功能    : 存储卡卡密码验证等获取密码错误计数
	 * 参数    :
	 *         pMemDataOut.OutBufHex  Byte Array输出数据缓冲区,类型为HEX码
	 *               pMemDataOut.OutLen 输出数据的长度（Bytes 为单位）
	 * 返回值  < 0 --- 见#define MEM_ERR_XXXX
	 *        >= 0 --- 密码错误计数
	 */
	public static int Mem4442IccGetPwdCount_Api(MemCardOut pMemDataOut){
		int Ret = -1;
		

		// This call takes no MemCardInfo, unlike the other memory-card methods. Only the output
		// buffer and its length are passed.
		byte[] OutBufHex = pMemDataOut.getOutBufHex();
		int OutLen = pMemDataOut.getOutLen();
		
		try
		{
			Ret = SdkApi.getInstance().getIcHandler().Mem4442IccGetPwdCount_Api(OutBufHex,OutLen);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		
		return Ret;
	}
	
	/**
	 * 设置是否自动返回卡片数据
	 * @param CardNo
	 * @param autoResp
	 * 		0:手动发送 \n
	 * 		1:自动发送 
	 * @return 0:正确设置  !=0 不支持自动答复
	 */
	public static int IcCardSetAutoResp(int CardNo,int autoResp){
		// Delegates unchanged to IcCardSetAutoResp_Api, so both names behave the same.
		return IcCardSetAutoResp_Api(CardNo, autoResp);
	}
	
	public static int IcCardSetAutoResp_Api(int CardNo,int autoResp){
		// -1 is returned when the remote call throws.
		int ret = -1;
		try {
			ret = SdkApi.getInstance().getIcHandler().IcCardSetAutoResp(CardNo, autoResp);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
