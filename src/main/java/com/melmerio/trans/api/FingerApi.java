/*
 * Wraps each fingerprint-module operation as a static method that gets the finger handler from the
 * SdkApi singleton and forwards its arguments to the matching handler call. A RemoteException is
 * printed and swallowed, so the caller gets a default instead: -1 for int methods, false for
 * FingerIsHas_Api, and null for FingerGetBmp_Api. Methods that report progress wrap the caller's
 * listener in a new AIDL Stub whose callbacks forward to it and do nothing when the listener is
 * null. Enrollment failures arrive with an int stage that is turned into an FType by ordinal. The
 * class keeps no fields, so no state is held between calls.
 */
package com.melmerio.trans.api;

import android.os.RemoteException;

import com.melmerio.appsdk.api.interfaces.IFingerEntryProcessAIDL;
import com.melmerio.appsdk.api.interfaces.IFingerGetProcessAIDL;
import com.melmerio.appsdk.api.interfaces.IFingerGrapImgProcessAIDL;
import com.melmerio.appsdk.client.SdkApi;

/**
 * 指纹接口
 */
public class FingerApi {

	/**
	 * 抓图回调接口
	 */
	public interface IFingerGrapImgProcess{
		/**
		 * 抓图时，用户放手指回调
		 */
		public void putFinger();

	}

	/**
	 * Listener for FingerGetFp_Api. Besides putFinger, it receives upImg, the extracted data with
	 * its length on success, or an error code on failure, each forwarded unchanged from the
	 * handler's IFingerGetProcessAIDL callbacks.
	 */
	public interface IFingerGetProcess extends IFingerGrapImgProcess{
		public void upImg();
		public void success(byte[] fpData,int fpLen);
		public void failed(int errCode);

	}

	/**
	 * Stage reported in IFingerEntryProcess.failed. The handler sends the stage as an int that is
	 * decoded with FType.values()[type], so declaration order is the mapping: 0 is GRAB_IMG, 1
	 * GENERATE_CHAR, 2 MERGE_CHAR and 3 STORE_CHAR. Reordering or inserting constants changes how
	 * existing codes are read.
	 */
	public enum FType{
		GRAB_IMG,
		GENERATE_CHAR,
		MERGE_CHAR,
		STORE_CHAR
	}

	/**
	 * Listener for both FingerEnterFp_Api overloads. entryFinger, success and failed carry the
	 * index passed by the handler, and failed also gets the stage as an FType and the handler's
	 * error code.
	 */
	public interface IFingerEntryProcess extends IFingerGrapImgProcess{
		public void upImg();
		public void entryFinger(int index);
		public void removeFinger();
		public void failed(int index,FType type,int errCode);
		public void success(int index);
	}

	/**
	 * 指纹设备上电并初始化，上电是否成功，请使用{@link #FingerIsHas_Api()}来判断<br/>
	 * 该接口执行有耗时<br/>
	 * 建议在app启动时，静默调用
	 * @return
	 */
	public static int FingerOpen_Api()
	{
		// This stays the result if the remote call throws. Every int-returning method here starts
		// from the same default, so a -1 may come either from the handler or from a failed binder
		// call.
		int Ret = -1;
		try
		{
			Ret = SdkApi.getInstance().getFingerHandler().FingerOpen_Api();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return Ret;
	}

	/**
	 * 指纹设备断电并关闭，指纹设备过热保护，注意使用
	 * @return
	 */
	public static int FingerClose_Api()
	{
		int Ret = -1;
		try
		{
			Ret = SdkApi.getInstance().getFingerHandler().FingerClose_Api();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return Ret;
	}
	
	/**
	 * 删除指定模板
	 * @param fingerIndex
	 * 			指纹库内存储模板编号
	 * @return
	 */
	public static int FingerDelete_Api(int fingerIndex)
	{
		int Ret = -1;
		try
		{
			Ret = SdkApi.getInstance().getFingerHandler().FingerDelete_Api(fingerIndex);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return Ret;
	}
	
	/**
	 * 删除指纹库所有模板
	 * @return
	 */
	public static int FingerDeleteAll_Api()
	{
		int Ret = -1;
		try
		{
			Ret = SdkApi.getInstance().getFingerHandler().FingerDeleteAll_Api();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return Ret;
	}
	
	/**
	 *  获取指纹库模板数量
	 * @return 模板数量
	 */
	public static int FingerGetCount_Api()
	{
		int Ret = -1;
		try
		{
			Ret = SdkApi.getInstance().getFingerHandler().FingerGetCount_Api();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return Ret;
	}
	
	/**
	 * 获取指纹库下一个空闲的指纹ID
	 * @return 空闲指纹ID
	 */
	public static int FingerGetNextEmptyID_Api()
	{
		int Ret = -1;
		try
		{
			Ret = SdkApi.getInstance().getFingerHandler().FingerGetNextEmptyID_Api();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return Ret;
	}
	
	/**
	 * 检测ID是否已经被占用
	 * @param fingerID
	 * 			需要检测的指纹模板ID
	 * @return 已占用
	 */
	public static int FingerCheckIDTemplate_Api(int fingerID)
	{
		int Ret = -1;
		try
		{
			Ret = SdkApi.getInstance().getFingerHandler().FingerCheckIDTemplate_Api(fingerID);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return Ret;
	}
	
	/**
	 * 根据指定模板ID进行指纹认证
	 * @param fingerID
	 * 			模板ID
	 * @return {@link com.melmerio.appsdk.client.ApiConst}
	 * /{@link #FingerVerifyAll_Api(IFingerGrapImgProcess)}
	 */
	public static int FingerVerify_Api(int fingerID,IFingerGrapImgProcess listener)
	{
		int Ret = -1;
		try
		{
			// A new Stub is built for each call and passed even when the listener is null, because
			// the null check sits inside the callback. putFinger is the only callback forwarded,
			// and the result comes from the handler's return value.
			Ret = SdkApi.getInstance().getFingerHandler().FingerVerify_Api(fingerID,new IFingerGrapImgProcessAIDL.Stub(){

				@Override
				public void putFinger() throws RemoteException
				{
					if(listener != null)
						listener.putFinger();
				}
			});
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return Ret;
	}
	
	/**
	 * 全模板认证
	 * @param listener
	 * @return 已匹配到模板ID<p>
	 * {@link com.melmerio.appsdk.client.ApiConst}
	 */
	public static int FingerVerifyAll_Api(IFingerGrapImgProcess listener)
	{
		int Ret = -1;
		try
		{
			Ret = SdkApi.getInstance().getFingerHandler().FingerVerifyAll_Api(new IFingerGrapImgProcessAIDL.Stub(){

				@Override
				public void putFinger() throws RemoteException
				{
					if(listener != null)
						listener.putFinger();
				}
			});
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return Ret;
	}
	
	/**
	 * 获取指定缓存区指纹图片
	 * @param imageData
	 * 			指纹图片缓存区，缓存区大小：<br>
	 * 			<b>128*128字节=16384字节</b><br>
	 * 			表示含义：<br>
	 * 			每字节表示图像的一个像素灰度值，为128*128矩阵；
	 * @return
	 */
	public static int FingerUpImage_Api(byte[] imageData)
	{
		int Ret = -1;
		try
		{
			// imageData is handed to the handler as the image buffer, and the 16384-byte size in
			// the javadoc is not checked here.
			Ret = SdkApi.getInstance().getFingerHandler().FingerUpImage_Api(imageData);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return Ret;
	}

	/**
	 * 获取指纹信息
	 * @param devInfo<br>
	 *             指纹信息字符串，含义如下：<br />
	 *             Byte 0~1：分辨率，单位：DPI；<br />
	 *             Byte 2~3：最大可保存指纹数量；<br />
	 *             Byte 4~5：空闲指纹位置；<br />
	 *              Byte 6~7：保存的模板数量；<br />
	 * 			   Byte 8：最大比对出错次数；<br />
	 * 			   Byte 9：安全等级；<br />
	 * 			   Byte 10~11：设备地址；<br />
	 * 			   Byte 12~13：数据包大小；<br />
	 * 			   Byte 14~15：波特率；<br />
	 * 			   Byte 16~45：产品信息；<br />
	 * 			   Byte 46~63：厂商名称；<br />
	 * @return
	 */
	public static int FingerGetDevInfo_Api(byte[] devInfo)
	{

		int Ret = -1;
		if(devInfo == null){
			// A null buffer is rejected with -240 before any remote call, a code distinct from the
			// -1 remote-failure default. The buffer length is not checked here against the 64-byte
			// layout described above.
			return -240;
		}
		try
		{
			Ret = SdkApi.getInstance().getFingerHandler().FingerGetDevInfo_Api(devInfo);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return Ret;
	}

	/**
	 * 获取指纹模块SN号
	 * @param sn 序列号
	 * @return
	 */
	public static int FingerGetDevSN_Api(byte[] sn){
		int Ret = -1;

		if(sn == null){
			// This gives the same early -240 for a null buffer as FingerGetDevInfo_Api. No length
			// check is made before the call.
			return -240;
		}

		try
		{
			Ret = SdkApi.getInstance().getFingerHandler().FingerGetDevSN_Api(sn);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return Ret;
	}
	
	/**
	 * 抓取一幅指纹图像
	 * @param timeOutMs<br>
	 * 			ms单位
	 * @param listener
	 * @return
	 */
	public static int FingerGrabImg_Api(int timeOutMs,IFingerGrapImgProcess listener){
		int Ret = -1;

		try
		{
			// timeOutMs is forwarded unchanged, and zero or negative values are not screened here.
			Ret = SdkApi.getInstance().getFingerHandler().FingerGrabImg_Api(timeOutMs,new IFingerGrapImgProcessAIDL.Stub(){

				@Override
				public void putFinger() throws RemoteException
				{
					if(listener != null)
						listener.putFinger();
				}

			});
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return Ret;
	}

	/**
	 * 抓图+特征提取
	 * @param featureType
	 * {@link com.melmerio.appsdk.client.ApiConst#FINGER_FTYPE_TEMP}/{@link com.melmerio.appsdk.client.ApiConst#FINGER_FTYPE_FEATURE}
	 * @param timeOutMs
	 * @param listener
	 * @return
	 */
	public static int FingerGetFp_Api(int featureType,int timeOutMs,IFingerGetProcess listener){
		int Ret = -1;

		try
		{
			// This four-callback Stub forwards putFinger, upImg, success and failed with their
			// arguments unchanged, skipping each call when the listener is null. featureType is
			// passed through without validation.
			Ret = SdkApi.getInstance().getFingerHandler().FingerGetFp_Api(featureType,timeOutMs,new IFingerGetProcessAIDL.Stub(){

				@Override
				public void putFinger() throws RemoteException
				{
					if(listener != null)
						listener.putFinger();
				}

				@Override
				public void upImg() throws RemoteException {
					if(listener!=null)
						listener.upImg();
				}

				@Override
				public void success(byte[] fpData, int fpLen) throws RemoteException {
					if(listener!=null)
						listener.success(fpData,fpLen);
				}

				@Override
				public void failed(int errorCode) throws RemoteException {
					if(listener!=null)
						listener.failed(errorCode);
				}

			});
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return Ret;
	}

	/**
	 * 录入指定ID模板数据<br>
	 * @param fingerID
	 * @param entryCount
	 * @param timeOutMs
	 * @param listener
	 * @return
	 */
	public static int FingerEnterFp_Api(int fingerID, int entryCount, int timeOutMs, final IFingerEntryProcess listener){
		int Ret = -1;

		try
		{
			// This uses the same forwarding Stub as the featureType overload below but is sent to
			// the handler's FingerEnterFp_Api. fingerID and entryCount are passed unchecked.
			// FingerGetNextEmptyID_Api and FingerCheckIDTemplate_Api are the methods in this class
			// that query template IDs.
			Ret = SdkApi.getInstance().getFingerHandler().FingerEnterFp_Api(fingerID, entryCount, timeOutMs, new IFingerEntryProcessAIDL.Stub() {
				@Override
				public void upImg() throws RemoteException {
					if(listener!=null)
						listener.upImg();
				}

				@Override
				public void success(int index) throws RemoteException {
					if(listener!=null)
						listener.success(index);
				}

				@Override
				public void removeFinger() throws RemoteException {
					if(listener!=null)
						listener.removeFinger();
				}

				@Override
				public void putFinger() throws RemoteException {
					if(listener!=null)
						listener.putFinger();
				}

				@Override
				public void failed(int index, int type, int errCode) throws RemoteException {
					// The int stage is decoded by ordinal, so a handler type of 2 reaches the
					// listener as FType.MERGE_CHAR.
					if(listener!=null)
						listener.failed(index,FType.values()[type],errCode);
				}

				@Override
				public void entryFinger(int index) throws RemoteException {
					if(listener!=null)
						listener.entryFinger(index);
				}
			});

		}catch (RemoteException e){
			e.printStackTrace();
		}

		return Ret;

	}

	/**
	 * 导出缓存区内指纹模板数据
	 * @param slotId<br>
	 * 			模板缓存区
	 * <li>{@link com.melmerio.appsdk.client.ApiConst#FINGER_BUFFER_0}缓存区</li>
	 * <li>{@link com.melmerio.appsdk.client.ApiConst#FINGER_BUFFER_1}缓存区</li>
	 * @param buf<br>
	 * 			模板出参<br>
	 * 			缓存区大小：<b>{@link com.melmerio.appsdk.client.ApiConst#FINGER_FEATURE_MODEL_LENGTH}</b>
	 * @return
	 */
	public static int FingerExportChar_Api(int slotId, byte[] buf)
	{
		int Ret = -1;
		try
		{
			// The two-argument overload calls FingerExportChar_Api on the handler. The
			// three-argument overload below instead calls FingerECharFType_Api and adds
			// featureType.
			Ret = SdkApi.getInstance().getFingerHandler().FingerExportChar_Api(slotId, buf);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return Ret;
	}

	/**
	 * 导出指定格式缓存区内指纹模板数据
	 * @param slotId<br>
	 * 			模板缓存区
	 * <li>{@link com.melmerio.appsdk.client.ApiConst#FINGER_BUFFER_0}缓存区</li>
	 * <li>{@link com.melmerio.appsdk.client.ApiConst#FINGER_BUFFER_1}缓存区</li>
	 * <li>{@link com.melmerio.appsdk.client.ApiConst#FINGER_BUFFER_2}缓存区</li>
	 * <li>{@link com.melmerio.appsdk.client.ApiConst#FINGER_BUFFER_3}缓存区</li>
	 * <li>{@link com.melmerio.appsdk.client.ApiConst#FINGER_BUFFER_4}缓存区</li>
	 * <li>{@link com.melmerio.appsdk.client.ApiConst#FINGER_BUFFER_5}缓存区</li>
	 * <li>{@link com.melmerio.appsdk.client.ApiConst#FINGER_BUFFER_6}缓存区</li>
	 * <li>{@link com.melmerio.appsdk.client.ApiConst#FINGER_BUFFER_7}缓存区</li>
	 * <li>{@link com.melmerio.appsdk.client.ApiConst#FINGER_BUFFER_8}缓存区</li>
	 * <li>{@link com.melmerio.appsdk.client.ApiConst#FINGER_BUFFER_9}缓存区</li>
	 * <li>{@link com.melmerio.appsdk.client.ApiConst#FINGER_BUFFER_10}缓存区</li>
	 * <li>{@link com.melmerio.appsdk.client.ApiConst#FINGER_BUFFER_11}缓存区</li>
	 * <li>{@link com.melmerio.appsdk.client.ApiConst#FINGER_BUFFER_12}缓存区</li>
	 * <li>{@link com.melmerio.appsdk.client.ApiConst#FINGER_BUFFER_13}缓存区</li>
	 * <li>{@link com.melmerio.appsdk.client.ApiConst#FINGER_BUFFER_14}缓存区</li>
	 * <li>{@link com.melmerio.appsdk.client.ApiConst#FINGER_BUFFER_15}缓存区</li>
	 * <li>{@link com.melmerio.appsdk.client.ApiConst#FINGER_BUFFER_ALL}缓存区</li>
	 * @param buf<br>
	 * 			模板出参<br>
	 *              缓存区大小：<b>{@link com.melmerio.appsdk.client.ApiConst#FINGER_FEATURE_MODEL_LENGTH}</b>
	 * @param featureType
	 *          <li>{@link com.melmerio.appsdk.client.ApiConst#FINGER_FTYPE_TEMP}</li>
	 *          <li>{@link com.melmerio.appsdk.client.ApiConst#FINGER_FTYPE_FEATURE}</li>
	 * @return
	 */
	public static int FingerExportChar_Api(int slotId, byte[] buf, int featureType)
	{
		int Ret = -1;
		try
		{
			Ret = SdkApi.getInstance().getFingerHandler().FingerECharFType_Api(slotId, buf, featureType);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return Ret;
	}

	/**
	 * 获取指纹图片
	 * @param imageData
	 * 			指纹数据源，应该和{@link #FingerUpImage_Api(byte[])}接口出参一致，
	 * 			目前来说，可以直接使用进参
	 * @return BMP格式指纹图片数据<br/>
	 *         注：主要用于将指纹生成BMP格式便于显示,之后可以通过BitmapFactory.decodeByteArray接口来生成BMP图
	 */
	public static byte[] FingerGetBmp_Api(byte[] imageData)
	{
		// This is left null when the remote call throws, so the result needs a null check before
		// it is decoded into a bitmap.
		byte[] bmpData = null;
		try
		{
			bmpData = SdkApi.getInstance().getFingerHandler().FingerGetBmp_Api(imageData);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return bmpData;
	}

	/**
	 * 判断是否是指纹机，并且指纹模块上电是否成功<br>
	 * 同时每次抓图前，判断下指纹模块是否出现异常，异常时需要重新上电，即先调用{@link #FingerClose_Api()},再调用{@link #FingerOpen_Api()} <br>
	 * <li><b>返回true，进入主页面测试界面</b></li>
	 * <li><b>返回false，提示：打开模块失败，请稍后重试</b></li>
	 * @return
	 */
	public static boolean FingerIsHas_Api()
	{
		// A failed remote call yields false. Callers cannot tell that apart from the handler
		// reporting no working module.
		boolean Ret = false;
		try
		{
			Ret = SdkApi.getInstance().getFingerHandler().FingerIsHas_Api();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return Ret;
	}

	/**
	 * 清除底层缓存以及过滤异常情况<br>
	 */
	public static void FingerClearCache_Api()
	{
		try
		{
			// This method returns nothing, so a RemoteException is only printed and the caller
			// gets no sign that clearing failed.
			SdkApi.getInstance().getFingerHandler().FingerClearCache_Api();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 指纹验证设置超时
	 * @param fingerID
	 * @param timeout
	 * @param listener
	 * @return
	 */
	public static int FingerVerifySetTimeout_Api(int fingerID, int timeout, IFingerGrapImgProcess listener){

		int Ret = -1;
		try
		{
			// Like FingerVerify_Api, but with an extra timeout handed to the handler unchanged.
			// Only putFinger is forwarded.
			Ret = SdkApi.getInstance().getFingerHandler().FingerVerifySetTimeout_Api(fingerID, timeout,new IFingerGrapImgProcessAIDL.Stub(){

				@Override
				public void putFinger() throws RemoteException
				{
					if(listener != null)
						listener.putFinger();
				}

			});
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return Ret;


	}

	/**
	 * 指定类型录入指定ID模板数据
	 * @param fingerID
	 * @param entryCount
	 * @param featureType
	 * <li>{@link com.melmerio.appsdk.client.ApiConst#FINGER_FTYPE_TEMP_NEW}</li>
	 * <li>{@link com.melmerio.appsdk.client.ApiConst#FINGER_FTYPE_FEATURE_NEW}</li>
	 * <li>{@link com.melmerio.appsdk.client.ApiConst#FINGER_NONE_FEATURE}</li>
	 * @param timeOutMs
	 * @param listener
	 * @return
	 */
	public static int FingerEnterFp_Api(int fingerID, int entryCount, int featureType, int timeOutMs, final IFingerEntryProcess listener){
		int Ret = -1;

		try
		{
			// This Stub is identical to the older overload's but is routed to the handler's
			// FingerEnterFType_Api, so featureType reaches the device.
			Ret = SdkApi.getInstance().getFingerHandler().FingerEnterFType_Api(fingerID, entryCount, featureType, timeOutMs, new IFingerEntryProcessAIDL.Stub() {
				@Override
				public void upImg() throws RemoteException {
					if(listener!=null)
						listener.upImg();
				}

				@Override
				public void success(int index) throws RemoteException {
					if(listener!=null)
						listener.success(index);
				}

				@Override
				public void removeFinger() throws RemoteException {
					if(listener!=null)
						listener.removeFinger();
				}

				@Override
				public void putFinger() throws RemoteException {
					if(listener!=null)
						listener.putFinger();
				}

				@Override
				public void failed(int index, int type, int errCode) throws RemoteException {
					// The stage is decoded the same way as in the other overload, so type 0
					// arrives as FType.GRAB_IMG.
					if(listener!=null)
						listener.failed(index,FType.values()[type],errCode);
				}

				@Override
				public void entryFinger(int index) throws RemoteException {
					if(listener!=null)
						listener.entryFinger(index);
				}
			});

		}catch (RemoteException e){
			e.printStackTrace();
		}

		return Ret;

	}

}
