/*
 * Wraps a remote serial-port service in one process-wide object: each operation asks
 * ServiceManager for the bound service interface, fetches the ISerialPort binder from it and makes
 * one call. Failures come back as IllegalArgumentException, built from a nonzero or negative
 * result code, a missing interface or a RemoteException. getInstance returns the object only once
 * the service interface is available, and callers then open the port before reading or writing and
 * close it when done. On the F100 device model, open and close throw and the ByteBuffer read and
 * write return 21; the byte[] variants skip that model check. getPortPath picks a device node path
 * from the chip platform property, for use with the path-based open.
 */
package com.bellevan.library.smartpos.serialport;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.bellevan.apiservice.aidl.IServiceManager;
import com.bellevan.apiservice.aidl.data.BytesValue;
import com.bellevan.apiservice.aidl.serialport.ISerialPort;
import com.bellevan.library.smartpos.servicemanager.ServiceManager;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;

/**
 * 串口操作封装类
 */
public class SerialPort {
    /**
     * Shared singleton, built with the context of the first successful getInstance call; later
     * contexts are not stored.
     */
    private static SerialPort instance = null;
    private static final String TAG = SerialPort.class.getSimpleName();
    /**
     * Context passed to ServiceManager on every call to look up the service interface or to start
     * a bind.
     */
    private Context context = null;

    private SerialPort(Context context) {
        this.context = context;
    }

    /**
     * 获取实例的方法
     *
     * @return 串口实例, 服务未连接时返回 null
     */
    public static SerialPort getInstance(Context context) {
        // The lock makes the check-and-create atomic, so concurrent callers get the same object.
        // checkServiceManager starts a bind when no interface is cached, and binding completes
        // asynchronously, so this returns null until the connection callback has run. A later call
        // then succeeds.
        synchronized (SerialPort.class) {
            boolean bIsServiceManager = ServiceManager.checkServiceManager(context);
            if (false == bIsServiceManager) {
                return null;
            }
            if (instance == null) {
                instance = new SerialPort(context);
            }
            return instance;
        }
    }

    /**
     * 弃用
     */
    @Deprecated
    public void open(int bps) throws Exception {
        // Sets up the port with the given rate and the fixed values 78 and 8, then opens it in a
        // second call. A nonzero code from either step is reported in hex, so a result of 26 gives
        // "init error 1a".
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {                                                                                                                 ///< 如果是F100, 抛出异常提示不支持
            throw new IllegalArgumentException("error=21");
        } else {
            try {
                IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
                if (iServiceManager == null) {
                    throw new IllegalArgumentException("Service not connected");
                }

                ISerialPort iSerialPort = ISerialPort.Stub.asInterface(iServiceManager.getSerialPort());
                if (iSerialPort == null) {
                    throw new IllegalArgumentException("Service not connected");
                }
                int result = iSerialPort.init(bps, 78, 8);
                if (result != 0) {
                    throw new IllegalArgumentException(String.format("init error %x", result));
                }
                result = iSerialPort.open();
                if (result != 0) {
                    throw new IllegalArgumentException(String.format("open error %x", result));
                }

            } catch (RemoteException e) {
                // Remote failures are rethrown with only their message, so callers deal with a
                // single exception type.
                throw new IllegalArgumentException(e.getMessage());
            }
        }
    }

    /**
     * 串口初始化
     *
     * @param port 端口号 0 或 1 (1 时波特率按 -1 传入)
     * @param bps  波特率
     * @throws Exception 初始化异常
     */
    public void open(int port, int bps) throws Exception {
        // Only ports 0 and 1 are accepted. Port 1 replaces the rate with -1 before delegating:
        // open(1, 115200) ends in init(-1, 78, 8), while open(0, 9600) ends in init(9600, 78, 8).
        if (port != 0 && port != 1) {
            throw new IllegalArgumentException("port error ");
        }
        open(port == 1 ? -1 : bps);
    }

    /**
     * 串口初始化
     *
     * @param portPath 端口号路径
     * @param bps      波特率
     * @throws Exception 初始化异常
     */
    public void open(String portPath, int bps) throws Exception {
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {                                                                                                                 ///< 如果是F100, 抛出异常提示不支持
            throw new IllegalArgumentException("error=21");
        } else {
            try {
                IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
                if (iServiceManager == null) {
                    throw new IllegalArgumentException("Service not connected");
                }

                ISerialPort iSerialPort = ISerialPort.Stub.asInterface(iServiceManager.getSerialPort());
                if (iSerialPort == null) {
                    throw new IllegalArgumentException("Service not connected");
                }
                // openEx opens by device path in a single call instead of the init-then-open pair;
                // getPortPath supplies a path suited to this chip.
                int result = iSerialPort.openEx(portPath, bps, 78, 8);
                if (result != 0) {
                    throw new IllegalArgumentException(String.format("openEx error %x", result));
                }
            } catch (RemoteException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
    }

    /**
     * 关闭串口
     *
     * @throws Exception 抛出异常
     */
    public void close() throws Exception {
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {                                                                                                                 ///< 如果是F100, 抛出异常提示不支持
            throw new IllegalArgumentException("error=21");
        }
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                throw new IllegalArgumentException("Service not connected");
            }

            ISerialPort iSerialPort = ISerialPort.Stub.asInterface(iServiceManager.getSerialPort());
            if (iSerialPort == null) {
                throw new IllegalArgumentException("Service not connected");
            }
            int result = iSerialPort.close();
            if (result != 0) {
                throw new IllegalArgumentException(String.format("error %x", result));
            }
        } catch (Exception e) {
            // This catch takes every Exception, so the "Service not connected" errors thrown above
            // are wrapped again with the same message.
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * 串口读数据
     *
     * @param buff    数据
     * @param timeout 超时时间（ms）
     * @return 实际被读到的数据长度
     * @throws Exception 抛出异常
     */
    public int read(ByteBuffer buff, int timeout) throws Exception {
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {                                                                                                                 ///< 如果是F100, 返回不支持
            // On the F100 model the method returns 21 without calling the service.
            return 21;
        }
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                throw new IllegalArgumentException("Service not connected");
            }

            ISerialPort iSerialPort = ISerialPort.Stub.asInterface(iServiceManager.getSerialPort());
            if (iSerialPort == null) {
                throw new IllegalArgumentException("Service not connected");
            }
            BytesValue dataOut = new BytesValue();
            int result = iSerialPort.read(dataOut, timeout);
            // A result of -1000 throws. Any other negative result is reported as 0 bytes read.
            if (result < 0) {
                if (result == -1000) {
                    throw new IllegalArgumentException("SerialPort is error");
                } else {
                    return 0;
                }

            } else {
                // The buffer is checked only after data has arrived. put copies at the buffer's
                // current position and throws BufferOverflowException when fewer bytes remain than
                // were received; the outer catch rewraps that exception.
                if (!(buff.isDirect() || buff.hasArray())) {
                    throw new IllegalArgumentException("buffer is not direct and has no array");
                } else {
                    buff.put(dataOut.getData());
                }
                // Returns the length of the received data, not the buffer's new position.
                return dataOut.getData().length;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /***
     * 串口读数据
     * @param buff 数据缓存
     * @param timeout 超时时间（ms）
     * @return 实际读到的数据长度
     * @throws Exception
     */
    public int read(byte[] buff, int timeout) throws Exception {
        // This overload has no F100 check. On that model the connection callback fills only the
        // F100 interface, so getServiceManager returns null and this throws "Service not
        // connected".
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                throw new IllegalArgumentException("Service not connected");
            }

            ISerialPort iSerialPort = ISerialPort.Stub.asInterface(iServiceManager.getSerialPort());
            if (iSerialPort == null) {
                throw new IllegalArgumentException("Service not connected");
            }
            BytesValue dataOut = new BytesValue();
            int result = iSerialPort.read(dataOut, timeout);
            if (result < 0) {
                if (result == -1000) {
                    throw new IllegalArgumentException("SerialPort is error");
                } else {
                    return 0;
                }

            } else {
                // Copies the whole reply to the start of buff. A 10-byte reply into an 8-byte
                // array makes arraycopy throw IndexOutOfBoundsException, which the catch rewraps.
                System.arraycopy(dataOut.getData(), 0, buff, 0, dataOut.getData().length);
                return dataOut.getData().length;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * 串口写数据
     *
     * @param buffer
     *            数据
     * @param length
     *            数据长度
     * @return >=0,实际写入长度
     */
    public int write(ByteBuffer buffer, int length) throws Exception {
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {                                                                                                                 ///< 如果是F100, 返回不支持
            return 21;
        } else {

            try {
                IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
                if (iServiceManager == null) {
                    throw new IllegalArgumentException("Service not connected");
                }

                ISerialPort iSerialPort = ISerialPort.Stub.asInterface(iServiceManager.getSerialPort());
                if (iSerialPort == null) {
                    throw new IllegalArgumentException("Service not connected");
                }
                // Exactly length bytes are taken from the buffer's current position, which
                // advances. Fewer remaining bytes cause a BufferUnderflowException; it is not a
                // RemoteException, so it leaves this method unwrapped.
                if (!(buffer.isDirect() || buffer.hasArray())) {
                    throw new IllegalArgumentException("buffer is not direct and has no array");
                }
                byte[] tempBuf = new byte[length];
                buffer.get(tempBuf);
                int result = iSerialPort.write(tempBuf, length);
                // Every negative result throws: -1000 with one message, any other value with
                // "write error". Otherwise the service's own count is returned.
                if (result < 0) {
                    if (result == -1000) {
                        throw new IllegalArgumentException("SerialPort is error");
                    } else {
                        throw new IllegalArgumentException("write error");
                    }
                }
                return result;
            } catch (RemoteException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
    }

    /**
     * 串口写数据
     *
     * @param buffer
     *              数据
     * @param length
     *              数据长度
     * @return >=0,实际写入长度
     */
    public int write(byte[] buffer, int length) throws Exception {
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                throw new IllegalArgumentException("Service not connected");
            }

            ISerialPort iSerialPort = ISerialPort.Stub.asInterface(iServiceManager.getSerialPort());
            if (iSerialPort == null) {
                throw new IllegalArgumentException("Service not connected");
            }
            // The array and length go to the service unchanged, with no copy and no model check.
            int result = iSerialPort.write(buffer, length);
            if (result < 0) {
                if (result == -1000) {
                    throw new IllegalArgumentException("SerialPort is error");
                } else {
                    throw new IllegalArgumentException("write error");
                }
            }
            return result;
        } catch (RemoteException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * 返回串口在本设备上对应的串口路径
     * @return 串口路径, 读取系统属性失败时返回 null
     */
    public String getPortPath() {
        // Default kept when the property is empty or matches none of the patterns below.
        String strPortPath = "/dev/ttyGS0";

        // 根据芯片平台查找对应的串口
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getter = clazz.getDeclaredMethod("get", new Class<?>[]{String.class});
            String value = (String) getter.invoke(null, new Object[]{"ro.hardware"});
            if (!TextUtils.isEmpty(value)) {
                // matches requires the whole value to match. "qcom" matches only exactly, and
                // "mt6765" matches "mt[0-9]*" but "mt6765v" does not. Values starting with sl8541e
                // select ttyGS8.
                if (value.matches("qcom")) {
                    strPortPath = "/dev/ttyGS0";
                } else if (value.startsWith("sl8541e")) {
                    strPortPath = "/dev/ttyGS8";
                } else if (value.matches("mt[0-9]*")) {
                    strPortPath = "/dev/ttyGS0";
                }
            }
        } catch (Exception e) {
            // Any reflection failure returns null rather than the default path, so callers must
            // handle null.
            Log.e("SDK", "getChipModel: Unable to read system properties");
            return null;
        }

        return strPortPath;

    }
}
