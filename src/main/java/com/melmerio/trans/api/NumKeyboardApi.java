/*
 * Connects app-side listener interfaces to the SDK's numeric-keyboard handler over AIDL. The
 * registration methods wrap the caller's listener in Stub objects that forward each remote
 * callback unchanged. Incoming remote pay requests are wrapped the other way, into
 * NumKeyPayRequest objects whose methods make the remote call and absorb RemoteException. The
 * remaining methods forward open, close, text, signal and reset commands through a freshly fetched
 * handler. Any RemoteException is printed and dropped, and the method falls back to its default
 * result. No order between registering listeners and opening the keyboard is enforced here.
 */
package com.melmerio.trans.api;

import android.os.Bundle;
import android.os.RemoteException;

import com.melmerio.appsdk.api.interfaces.INumKeyBoardCheckAIDL;
import com.melmerio.appsdk.api.interfaces.INumKeyBoardListener;
import com.melmerio.appsdk.api.interfaces.INumKeyPayRequest;
import com.melmerio.appsdk.client.SdkApi;

public class NumKeyboardApi {
    /**
     * 保持通讯回调处理接口
     */
    public interface NumKeyCheckListener {
        /**
         * 在与平板蓝牙共享重连接时回调，
         * 数字键盘不需处理。
         */
        void onAttach();
    }
    /**
     * 蓝牙数字键盘操作回调接口
     */
    public interface NumKeyListener {
        /**
         * 数字键盘可用
         */
        void onAvailable();

        /**
         * 数字键盘不可用
         */
        void onRelease();

        /**
         * 发起交易请求的回调函数
         * @param request 交易请求信息
         */
        void onPayRequest(NumKeyPayRequest request);

        /**
         * onKeyUp
         * @param keyCode 释放按键的code值
         * @param keyName 释放按键的名字
         */
        void onKeyUp(int keyCode, String keyName);

        /**
         * onKeyDown
         * @param keyCode 按下按键的code值
         * @param keyName 按下按键的名字
         */
        void onKeyDown(int keyCode, String keyName);

        /**
         * 异常回调函数
         * @param exception 异常信息
         */
        void onException(String exception);

        /**
         * 需要显示的交易信息
         * @param text 显示信息
         */
        void onDisplayUpdate(String text);
    }

    /**
     * 交易请求接口
     */
    public interface NumKeyPayRequest {
        /**
         * 获取交易金额
         * @return 金额信息
         */
        double getAmount();

        /**
         * 显示交易结果
         * @param success 交易是否成功
         */
        void displayTransResult(boolean success);
    }

    /**
     * 保持通讯回调函数注册
     * @param listener 回调处理
     */
    public static void NumKeySetCheckListener_Api(NumKeyCheckListener listener)
    {
        // A null listener returns without any remote call, so passing null can't clear an earlier
        // registration through this method.
        if(listener==null){return;}
        try {
            // Each call hands the service a new binder stub that holds this listener. The stub
            // forwards onAttach on every reconnection callback.
            SdkApi.getInstance().getNumKeyBoardHandler().NumKeySetCheckListener_Api(new INumKeyBoardCheckAIDL.Stub() {
                @Override
                public void onAttach() throws RemoteException {
                    listener.onAttach();
                }
            });
        } catch (RemoteException e) {
            // When registration fails, the error is only printed and the listener is never called.
            e.printStackTrace();
        }
    }

    /**
     * 数字键盘操作回调函数注册
     * @param listener 回调处理
     */
    public static void NumKeySetKeyboardListener_Api(NumKeyListener listener)
    {
        // The same null rule applies: nothing is registered and no error is reported.
        if(listener==null){return;}
        try {
            SdkApi.getInstance().getNumKeyBoardHandler().NumKeySetKeyboardListener_Api(new INumKeyBoardListener.Stub() {
                @Override
                public void onAvailable() throws RemoteException {
                    listener.onAvailable();
                }

                @Override
                public void onRelease() throws RemoteException {
                    listener.onRelease();
                }

                /**
                 * 发起交易请求的回调函数
                 * @param request 交易请求信息
                 */
                @Override
                public void onPayRequest(INumKeyPayRequest request) throws RemoteException {
                    // A null remote request is passed on as null rather than wrapped, so listener
                    // implementations must handle null.
                    if(request==null){
                        listener.onPayRequest(null);
                        return;
                    }
                    // The adapter keeps a reference to the remote request, and every call on it
                    // becomes a separate IPC. A request whose remote side has gone away therefore
                    // fails per call rather than up front.
                    NumKeyPayRequest tmpNumKeyPayRequest = new NumKeyPayRequest() {
                        @Override
                        public double getAmount() {
                            // If the remote call throws, the amount reads as 0, which looks the
                            // same as a zero-value request.
                            double amount = 0;
                            try {
                                amount = request.getAmount();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            return amount;
                        }

                        @Override
                        public void displayTransResult(boolean success) {
                            // A failed result display is printed and dropped, so the app can't
                            // tell whether the keyboard showed the outcome.
                            try {
                                request.displayTransResult(success);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    listener.onPayRequest(tmpNumKeyPayRequest);
                }

                /**
                 * onKeyUp
                 * @param keyCode 释放按键的code值
                 * @param keyName 释放按键的名字
                 */
                @Override
                public void onKeyUp(int keyCode, String keyName) throws RemoteException {
                    // Key codes and names arrive exactly as the service sends them, with no
                    // translation or filtering.
                    listener.onKeyUp(keyCode, keyName);
                }

                /**
                 * onKeyDown
                 * @param keyCode 按下按键的code值
                 * @param keyName 按下按键的名字
                 */
                @Override
                public void onKeyDown(int keyCode, String keyName) throws RemoteException {
                    listener.onKeyDown(keyCode, keyName);
                }

                @Override
                public void onException(String exception) throws RemoteException {
                    // Exception text from the service is passed through as a plain string.
                    // RemoteExceptions raised in this process never reach onException.
                    listener.onException(exception);
                }

                @Override
                public void onDisplayUpdate(String text) throws RemoteException {
                    listener.onDisplayUpdate(text);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开数字键盘
     * @param jsonConfig 参数配置信息
     *                      AppKeyHashmap：app键盘信息，
     *                      [{"lod":"","cod":00,"sin":"","ain":"","ind":0}...]
     *                      lod：标签名称
     *                      cod：标签编码
     *                      sin：故障标签名称
     *                      ain：故障标签编码
     *                      ind：otp密钥的偏移量
     *           PayHashmap：支付信息，
     *                      [{"lod":"","cod":0,"key":""},..]
     *                      lod：标签名称
     *                      cod：标签编码
     *                      key：支付凭证
     */
    public static void NumKeyOpen_Api(Bundle jsonConfig)
    {
        try {
            // jsonConfig goes to the service as given. The keys described in the doc comment are
            // not checked here.
            SdkApi.getInstance().getNumKeyBoardHandler().NumKeyOpen_Api(jsonConfig);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭数字键盘
     */
    public static void NumKeyClose_Api()
    {
        try {
            SdkApi.getInstance().getNumKeyBoardHandler().NumKeyClose_Api();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新键盘网络、信号强度显示
     * @param status 键盘网络状态
     * @param signalLevel 信号强度级别
     * @return 是否显示成功， true：成功， false：失败
     */
    public static boolean NumKeyUpdateKeyboardSignal_Api(int status,int signalLevel)
    {
        try {
            // false covers both a refusal from the service and an IPC failure caught below.
            return SdkApi.getInstance().getNumKeyBoardHandler().NumKeyUpdateKeyboardSignal_Api(status, signalLevel);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 显示键盘信息
     * @param text 需显示信息
     */
    public static void NumKeyDisplayText_Api( String text){
        try {
            SdkApi.getInstance().getNumKeyBoardHandler().NumKeyDisplayText_Api(text);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 恢复通讯
     */
    public static void NumKeyReset_Api(){
        try {
            // Like the other commands, a reset that fails over IPC is only printed, so the caller
            // gets no signal that communication wasn't restored.
            SdkApi.getInstance().getNumKeyBoardHandler().NumKeyReset_Api();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


}
