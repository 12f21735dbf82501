/*
 * Binds to a remote POS service and caches its binder interface in static fields shared across the
 * process. Which of two interface types is used depends on a device model read once from system
 * properties. The getters return the cached interface; when it is null they start an asynchronous
 * bind and return null. The interface appears only after serviceConnection.onServiceConnected
 * runs, which registers a Binder token, notifies an optional callback and sends a success or
 * failure broadcast. Disconnection and unbindPosServer clear the cached interfaces and the
 * callback.
 */
package com.bellevan.library.smartpos.servicemanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.bellevan.apiservice.aidl.IServiceManager;
import com.bellevan.apiservice.aidl.IServiceManagerF100;

import java.lang.reflect.Method;

public class ServiceManager {
    public static final int DEVICE_MODE_F200 = 0;
    public static final int DEVICE_MODE_F100 = 1;
    public static final int DEVICE_MODE_F600_300 = 2;
    public static final int DEVICE_MODE_F210 = 3;
    public static final int DEVICE_MODE_M200 = 4;
    public static final int DEVICE_MODE_UNKOWN = -1;
    /**
     * Filled by onServiceConnected only on models other than F100; null before connection and
     * after a disconnect or unbind.
     */
    private static IServiceManager iServiceManager = null;
    /**
     * Filled by onServiceConnected only on the F100 model; otherwise stays null.
     */
    private static IServiceManagerF100 iServiceManagerF100 = null;
    /**
     * Set after every bindService call and checked by unbindPosServer, so it skips unbinding when
     * no bind was made.
     */
    private static boolean mIsBound = false;
    /**
     * Latest context passed to any method; used for broadcasts and for unbinding.
     */
    private static Context aCtx;
    /**
     * Cache for getDeviceModel; once resolved it is never reset.
     */
    private static int mDeviceModel = DEVICE_MODE_UNKOWN;

    private static OnServiceConnectCallback mOnServiceConnectCallback;

    public static int getDeviceModel() {
        // Resolved on the first call. F100, or the listed Build.MODEL, gives F100; F300 and F600
        // share one value; F210 and M200 each get their own. Every other string falls to F200, so
        // UNKOWN is never returned.
        if (ServiceManager.mDeviceModel == DEVICE_MODE_UNKOWN) {
            String deviceModel = getSystemProperty();
            if (deviceModel.equals("F100") || Build.MODEL.equals("full_k61v1_32_bsp_1g")) {
                ServiceManager.mDeviceModel = DEVICE_MODE_F100;
            } else if (deviceModel.equals("F300") || deviceModel.equals("F600")) {
                ServiceManager.mDeviceModel = DEVICE_MODE_F600_300;
            } else if (deviceModel.equals("F210")) {
                ServiceManager.mDeviceModel = DEVICE_MODE_F210;
            } else if (deviceModel.equals("M200")) {
                ServiceManager.mDeviceModel = DEVICE_MODE_M200;
            } else {
                ServiceManager.mDeviceModel = DEVICE_MODE_F200;
            }
        }

        return ServiceManager.mDeviceModel;
    }

    /**
     * Reads ro.ft.product.model, then ro.product.model, through the hidden SystemProperties class
     * by reflection. Falls back to Build.MODEL when both are empty or reflection fails.
     */
    private static String getSystemProperty() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getter = clazz.getDeclaredMethod("get", new Class<?>[] { String.class });
            String value = (String) getter.invoke(null, new Object[] { "ro.ft.product.model" });
            if (!TextUtils.isEmpty(value)) {
                return value;
            } else {
                value = (String) getter.invoke(null, new Object[] { "ro.product.model" });
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        } catch (Exception e) {
            Log.e("SDK", "getSystemProperty: Unable to read system properties");
        }

        return Build.MODEL;
    }

    /**
     * 获得服务管理器
     *
     * @param aCtx 应用上下文
     * @return 服务管理器
     */
    public static IServiceManager getServiceManager(Context aCtx) {
        synchronized (ServiceManager.class)
        {
            // The latest context is stored even when an interface is already cached.
            ServiceManager.aCtx = aCtx;

            // Binding is asynchronous, so this returns null right after starting a bind. Each call
            // made before the connection arrives issues another bindService.
            if (iServiceManager == null) {
                bindPosServer(ServiceManager.aCtx);
            }
            return iServiceManager;
        }
    }

    /**
     * 获得服务管理器
     *
     * @param aCtx 应用上下文
     * @return 服务管理器
     */
    public static IServiceManagerF100 getServiceManagerF100(Context aCtx) {
        synchronized (ServiceManager.class)
        {
            ServiceManager.aCtx = aCtx;

            // Same pattern for the F100 interface. On other models this field is never filled, so
            // every call binds again and returns null.
            if (iServiceManagerF100 == null) {
                bindPosServer(ServiceManager.aCtx);
            }
            return iServiceManagerF100;
        }
    }

    /**
     * 判断服务管理器是否已连接
     * @param aCtx 应用上下文
     * @return 已连接返回 true
     */
    public static boolean checkServiceManager(Context aCtx) {
        boolean bIsServiceManager;
        // Checks only the interface that matches the model, so a call also starts a bind when that
        // interface is missing.
        if (getDeviceModel() == DEVICE_MODE_F100) {
            IServiceManagerF100 iServiceManager = ServiceManager.getServiceManagerF100(aCtx);
            if (iServiceManager == null) {
                bIsServiceManager = false;
            } else {
                bIsServiceManager = true;
            }
        } else {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(aCtx);
            if (iServiceManager == null) {
                bIsServiceManager = false;
            } else {
                bIsServiceManager = true;
            }
        }
        return bIsServiceManager;
    }


    public ServiceManager(Context context) {
        // Only overwrites the shared static context.
        this.aCtx = context;
    }

    public static void bindPosServer(Context aCtx) {
        Intent intent = new Intent();
        intent.setAction("com.pos.aidl.remote.service");
        intent.setPackage("com.bellevan.apiservice");
        ServiceManager.aCtx = aCtx;
        // Binds through the application context. BIND_AUTO_CREATE starts the service if it is not
        // running. The boolean returned by bindService is ignored, so mIsBound becomes true even
        // when binding fails.
        aCtx.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    public static void bindPosServer(Context aCtx, OnServiceConnectCallback onServiceConnectCallback) {
        // The callback is stored before anything else. onSuccess fires at once when the model's
        // interface is already cached, and bindService is still called afterwards.
        mOnServiceConnectCallback = onServiceConnectCallback;

        //if binding of service has done, call the connected function
        if (getDeviceModel() == DEVICE_MODE_F100) {
            if (iServiceManagerF100 != null && mOnServiceConnectCallback != null) mOnServiceConnectCallback.onSuccess();
        } else {
            if (iServiceManager != null && mOnServiceConnectCallback != null) mOnServiceConnectCallback.onSuccess();
        }

        Intent intent = new Intent();
        intent.setAction("com.pos.aidl.remote.service");
        intent.setPackage("com.bellevan.apiservice");
        ServiceManager.aCtx = aCtx;
        aCtx.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Drops both interfaces and the callback, so later getters bind again and any callback
            // must be registered again.
            iServiceManager = null;
            iServiceManagerF100 = null;
            mOnServiceConnectCallback = null;
            Log.e("FTSDK", "posserver is Disconnected!!!!!!!!!!!!!!");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("FTSDK", "posserver is connected!!!!!!!!!!!!!!");
            Log.e("FTSDK", "SDKVersion:" + "FTSDK_api_V1.0.0.84");
            try {
                // The model decides which stub wraps the binder, so only one of the two cached
                // fields is ever filled.
                if (getDeviceModel() == DEVICE_MODE_F100) {
                    iServiceManagerF100 = IServiceManagerF100.Stub.asInterface(service);
                    if (iServiceManagerF100 == null) {             ///< 服务绑定失败
                        if (ServiceManager.mOnServiceConnectCallback != null) {
                            // onFail receives the fixed code -536674303, and a failure broadcast
                            // follows through the stored context.
                            ServiceManager.mOnServiceConnectCallback.onFail(-536674303);
                        }
                        //发送服务绑定失败广播
                        Intent intent = new Intent();
                        intent.setAction("com.bellevan.library.smartpos.binding.fail");
                        aCtx.sendBroadcast(intent);
                    } else {
                        Binder binder = new Binder();
                        // A new Binder token is registered with the service before success is
                        // reported.
                        iServiceManagerF100.register(null, binder);
                        if (ServiceManager.mOnServiceConnectCallback != null) {
                            ServiceManager.mOnServiceConnectCallback.onSuccess();
                        }
                        //发送服务绑定成功广播
                        Intent intent = new Intent();
                        intent.setAction("com.bellevan.library.smartpos.binding.success");
                        aCtx.sendBroadcast(intent);
                    }
                } else {
                    iServiceManager = IServiceManager.Stub.asInterface(service);
                    if (iServiceManager == null) {             ///< 服务绑定失败
                        if (ServiceManager.mOnServiceConnectCallback != null) {
                            ServiceManager.mOnServiceConnectCallback.onFail(-536674303);
                        }
                        //发送服务绑定失败广播
                        Intent intent = new Intent();
                        intent.setAction("com.bellevan.library.smartpos.binding.fail");
                        aCtx.sendBroadcast(intent);
                    } else {
                        Binder binder = new Binder();
                        iServiceManager.register(null, binder);
                        if (ServiceManager.mOnServiceConnectCallback != null) {
                            ServiceManager.mOnServiceConnectCallback.onSuccess();
                        }
                        //发送服务绑定成功广播
                        Intent intent = new Intent();
                        intent.setAction("com.bellevan.library.smartpos.binding.success");
                        aCtx.sendBroadcast(intent);
                    }
                }

            } catch (Exception e) {
                // Exceptions are only printed. If register throws, the interface stays cached but
                // no success callback or broadcast is sent.
                e.printStackTrace();
            }
        }
    };

    /**
     * 解绑服务
     */
    public static void unbindPosServer() {
        // Nothing to undo when no bind was tried since the last unbind.
        if (aCtx == null || !mIsBound) {
            return;
        }
        // onServiceDisconnected is not called for an explicit unbind, so the cached state is
        // cleared here; otherwise the getters would keep returning the old interface.
        iServiceManager = null;
        iServiceManagerF100 = null;
        mOnServiceConnectCallback = null;
        mIsBound = false;
        aCtx.getApplicationContext().unbindService(serviceConnection);
    }
}
