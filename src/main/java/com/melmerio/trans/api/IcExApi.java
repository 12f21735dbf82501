/*
 * Sends IC card detect, power-up, power-off and ISO command calls straight to static JFun methods
 * and returns their results unchanged.
 */
package com.melmerio.trans.api;

import com.melmerio.trans.api.jni.JFun;
import com.melmerio.trans.api.struct.ApduResp;
import com.melmerio.trans.api.struct.ApduSend;

public class IcExApi
{
	public static int IccDetectEx_Api(int CardNo)
	{
		return JFun.IccDetectEx_jni(CardNo);
	}

	public static int IccInitEx_Api(int CardNo, int VccMode, byte[] RstBuf, byte[] Rlen)
	{
		return JFun.IccInitEx_jni(CardNo, VccMode, RstBuf, Rlen);
	}

	public static void IccPowerOffEx_Api(int CardNo)
	{
		JFun.IccPowerOffEx_jni(CardNo);
	}

	public static void IccIsoCommandEx_Api(int CardNo, ApduSend apduSend, ApduResp apduResp)
	{
		if(apduSend == null || apduResp == null)
			return;
		// The response buffer is sized by apduResp.size() and decoded back into apduResp by
		// toBean. A null apduSend or apduResp returns before any call is made.
		byte[] temp = new byte[apduResp.size()];
		JFun.IccIsoCommandEx_jni(CardNo, apduSend.toBytes(), temp);
		apduResp.toBean(temp);
		
	}
}
