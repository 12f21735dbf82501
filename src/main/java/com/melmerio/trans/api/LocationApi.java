/*
 * Exposes the SDK's location service as static calls. Every method fetches the handler afresh
 * through SdkApi.getInstance().getLocationHandler() and forwards its arguments. The code doesn't
 * impose an order on start, locate, result and getter calls; whatever order the service needs is
 * left to the caller. getLocationInfo is the one asynchronous path. It adapts the caller's
 * AidlLocationCallback into an AIDL stub that the service invokes with the outcome.
 */
package com.melmerio.trans.api;

import android.os.Bundle;
import android.os.RemoteException;

import com.melmerio.appsdk.api.interfaces.IAidlLocationCallbackAIDL;
import com.melmerio.appsdk.client.SdkApi;

/**
 * Static wrappers over the SDK location handler. Every RemoteException is printed and swallowed,
 * and the method returns its initial value instead; getLocationInfo reports it to onError.
 */
public class LocationApi {
	public static final String LOCINFO_PROVINCE = "province";
	public static final String LOCINFO_CITY = "city";
	public static final String LOCINFO_DISTRICT = "district";
	/**
	 * 获取地理坐标回调处理接口
	 */
	public interface AidlLocationCallback {
		/**
		 * 处理成功
		 * @param finish
		 */
		void onSuccess(Bundle finish);

		/**
		 * 处理失败
		 * @param error_code
		 * @param error_msg
		 */
		void onError(int error_code, String error_msg);
	}

	/**
	 * 开始位置定位
	 * @return 处理结果， 0：成功， 其他：失败
	 */
	public static int LocationStart_Api() {
		// -1 is kept when the remote call throws, which the doc comment treats as failure.
		int Ret = -1;
		try {
			Ret = SdkApi.getInstance().getLocationHandler().LocationStart_Api();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return Ret;
	}

	/**
	 * 停止位置定位
	 */
	public static void LocationStop_Api() {
		try {
			SdkApi.getInstance().getLocationHandler().LocationStop_Api();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 位置定位结果
	 * @return 处理结果， 0：成功， -1：失败
	 */
	public static int LocationResult_Api() {
		int Ret = -1;
		try {
			Ret = SdkApi.getInstance().getLocationHandler().LocationResult_Api();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return Ret;
	}

	/**
	 * 位置定位获取纬度坐标
	 * @return 纬度坐标
	 */
	public static double LocationGetLat_Api() {
		// On a RemoteException the result stays -1; the longitude getter does the same.
		double Lat = -1;
		try {
			Lat = SdkApi.getInstance().getLocationHandler().LocationGetLat_Api();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return Lat;
	}

	/**
	 * 位置定位获取经度坐标
	 * @return 经度坐标
	 */
	public static double LocationGetLng_Api() {
		double Lng = -1;
		try {
			Lng = SdkApi.getInstance().getLocationHandler().LocationGetLng_Api();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return Lng;
	}

	/**
	 * 位置定位获取地址名称
	 * @return 地址名称
	 */
	public static String LocationGetAddress_Api() {
		// The failure defaults differ between getters: address and error text fall back to "",
		// while coordinate type, province, city and district fall back to null. Callers need to
		// handle both.
		String address = "";
		try {
			address = SdkApi.getInstance().getLocationHandler().LocationGetAddress_Api();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return address;
	}

	/**
	 * 位置定位获取错误信息
	 * @return 错误信息消息
	 */
	public static String LocationGetErrInfo_Api() {
		String errInfo = "";
		try {
			errInfo = SdkApi.getInstance().getLocationHandler().LocationGetErrInfo_Api();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return errInfo;
	}

	/**
	 * 计算两点间直线距离
	 * @param startLat 开始点纬度坐标
	 * @param startLng 开始点经度坐标
	 * @param endLat 终点点纬度坐标
	 * @param endLng 终点点经度坐标
	 * @return 距离
	 */
	public static double LocationCalDistance_Api(double startLat, double startLng, double endLat, double endLng) {
		// A failed call yields 0, the same value as the distance between two identical points.
		double distance = 0;
		try {
			distance = SdkApi.getInstance().getLocationHandler().LocationCalDistance_Api(startLat,startLng,endLat,endLng);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return distance;
	}

	/**
	 * 获取位置定位结果
	 * @param timeOut 超时时间
	 * @return 地理坐标定位结果， true：成功， false：失败
	 */
	public static boolean LocationLoc_Api( int  timeOut)
	{
		// false here covers both a failed location attempt and an IPC failure.
		boolean locFlag = false;
		try {
			locFlag = SdkApi.getInstance().getLocationHandler().LocationLoc_Api(timeOut);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return locFlag;
	}

	/**
	 * 获取已设置坐标类型
	 * @return 已设置坐标类型
	 */
	public static String LocationGetCoorType_Api( )
	{
		String coorType = null;
		try {
			coorType = SdkApi.getInstance().getLocationHandler().LocationGetCoorType_Api();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return coorType;
	}

	/**
	 * 设置坐标类型
	 * @param coorType 坐标类型
	 */
	public static void LocationSetCoorType_Api( String  coorType)
	{
		try {
			SdkApi.getInstance().getLocationHandler().LocationSetCoorType_Api(coorType);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取定位省份信息
	 * @return 省份名称
	 */
	public static String LocationGetProvince_Api()
	{
		String  province = null;
		try {
			province = SdkApi.getInstance().getLocationHandler().LocationGetProvince_Api();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return province;
	}

	/**
	 * 获取定位城市信息
	 * @return 城市名称
	 */
	public static String LocationGetCity_Api()
	{
		String  city = null;
		try {
			city = SdkApi.getInstance().getLocationHandler().LocationGetCity_Api();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return city;
	}

	/**
	 * 获取定位区县信息
	 * @return 区县名称
	 */
	public static String LocationGetDistrict_Api()
	{
		String  district = null;
		try {
			district = SdkApi.getInstance().getLocationHandler().LocationGetDistrict_Api();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return district;
	}

	/**
	 * 获取定位相关信息
	 * @param jsonLocation 相关信息
	 */
	public static void LocationGetLocInfo_Api(Bundle jsonLocation)
	{
		try {
			SdkApi.getInstance().getLocationHandler().LocationGetLocInfo_Api(jsonLocation);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除位置定位结果
	 */
	public static void LocationClrBuff_Api()
	{
		try {
			SdkApi.getInstance().getLocationHandler().LocationClrBuff_Api();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取地理坐标
	 * @param params 位置定位相关信息
	 * @param callback 回调处理
	 */
	public static void getLocationInfo(Bundle params, AidlLocationCallback callback)
	{
		// A null callback returns at once without contacting the service, so no location request
		// is made.
		if(callback==null){return;}
		try {
			// The anonymous stub forwards both outcomes unchanged to the caller's callback, so the
			// Bundle and error values are exactly what the service sent.
			SdkApi.getInstance().getLocationHandler().getLocationInfo(params, new IAidlLocationCallbackAIDL.Stub() {
				@Override
				public void onSuccess(Bundle finish) throws RemoteException {
					callback.onSuccess(finish);
				}

				@Override
				public void onError(int error_code, String error_msg) throws RemoteException {
					callback.onError(error_code, error_msg);
				}
			});
		} catch (RemoteException e) {
			e.printStackTrace();
			// An IPC failure reaches the caller through the same onError path as a service-side
			// error, with code -1 and the exception text.
			callback.onError(-1, e.toString());
		}
	}

}
