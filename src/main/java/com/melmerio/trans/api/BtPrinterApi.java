/*
 * Queues printer command bytes in one static buffer and sends them to a printer over a Bluetooth
 * RFCOMM socket. PrnOpen_Api connects to a MAC address, first through the service-record socket
 * and then through a reflective channel-1 socket, and queues a reset through init. The formatting,
 * text, image, barcode and QR methods each append a short command at g_PrnMemBufLen and advance
 * it. PrnStart_Api writes the queued bytes in 1024-byte packets and empties the buffer. All
 * connection and buffer state is static, so every caller shares one printer link and one pending
 * job, and nothing reaches the printer until PrnStart_Api runs.
 */
package com.melmerio.trans.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;
import com.melmerio.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.UUID;

public class BtPrinterApi {
    /**
     * Capacity of g_PrnMemBuf, 102400 bytes. The append methods here compare nothing against this
     * size, so a job should be sent before its queued bytes reach it.
     */
    public final static int bufSize = 100*1024;
    public static final int LANG_CH = 0;
    public static final int LANG_PERSIAN = 1;
    /**
     * Charset names passed to String.getBytes; the encoding field picks which one PrnStr_Api uses.
     */
    public static final String ENCODING_GBK = "GBK";
    public static final String ENCODING_UTF8 = "UTF-8";
    /**
     * Pending job: bytes 0 to g_PrnMemBufLen-1 are valid, and each append writes at g_PrnMemBufLen
     * and then adds its own length. PrnStart_Api and PrnClrBuff_Api replace the array and set the
     * length back to 0.
     */
    public static  byte[]  g_PrnMemBuf = new byte[bufSize];
    public static  int  g_PrnMemBufLen = 0;
    /**
     * Last address given to PrnOpen_Api; PrnStart_Api reconnects to it when blueSocket is null.
     */
    public static String g_MacAddr = "";
    /**
     * Null means there is no open connection, which PrnStart_Api uses to decide whether to
     * reconnect.
     */
    public static BluetoothSocket blueSocket = null;
    private static OutputStream blueOut = null;
    private static InputStream     blueIn = null;
    /**
     * Set when the class loads and fetched again on each PrnOpen_Api call.
     */
    private static BluetoothAdapter mBluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
    //定义UUID
    public static String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    public static int lainjie=0;
    //停留时间
    public static  int stopTime=2000;
    public static String encoding = ENCODING_GBK;
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    public int errCode = 0;
    public String errMsg = "";

    public BtPrinterApi() {
    }

    /**
     * Changes the charset for every later PrnStr_Api call by any caller, since the field is
     * static; text already queued keeps the bytes it was encoded with.
     */
    public static void setEncoding(String coding) {
        encoding = coding;
    }

    /**
     * Returns 0 once a socket connects and 1 when both attempts fail. A malformed address makes
     * getRemoteDevice throw, so device stays null, the fallback fails as well and 1 is returned.
     * On success init runs, which first sends anything still queued and then queues the reset
     * command.
     */
    public static int PrnOpen_Api(String macAddr) {
        // A connection still open is closed before the new one replaces it.
        PrnClose_Api();
        // Stored before connecting, so a later reconnect from PrnStart_Api targets this address
        // even if this attempt fails.
        g_MacAddr = macAddr;
        BluetoothDevice device = null;
        try{
            mBluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
            //关闭搜索
            mBluetoothAdapter.cancelDiscovery();
            try {
                // Half-second pause after cancelling discovery, before the remote device is looked
                // up.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 得到远程的蓝牙设备句柄
            device = mBluetoothAdapter.getRemoteDevice(macAddr);
            // 通过SPP_UUID在远程蓝牙设备上获取到底层的套接字
            UUID MY_UUID = UUID.fromString(SPP_UUID);
            blueSocket = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
            //连接前关闭搜索
            mBluetoothAdapter.cancelDiscovery();
            // Busy-waits, calling cancelDiscovery until it reports success or 2 seconds pass; the
            // connect below runs in either case.
            if(mBluetoothAdapter.isDiscovering()){
                long TimeId = System.currentTimeMillis();
                long CurTimeId;
                //循环两秒, 直到关闭搜索.
                do {
                    CurTimeId = System.currentTimeMillis();
                } while (CurTimeId - TimeId <= 2000L && !mBluetoothAdapter.cancelDiscovery());
            }
            // 进行蓝牙连接
            blueSocket.connect();

            // 初始化
            init();
            return 0;
        }catch(Exception e){
            Log.writeLog(e); //防止有些手机第一次调用失败，需要重连一次
            // Releases the half-open socket from the first attempt before the fallback builds a
            // new one.
            PrnClose_Api();
        }

        //当上述方法连接失败时，采用备用方法，
        try{
            // Finds createRfcommSocket(int) by reflection and opens RFCOMM channel 1 directly,
            // without the UUID service lookup the first attempt relies on.
            Method m = device.getClass().getMethod("createRfcommSocket", new Class[] {int.class});
            blueSocket = (BluetoothSocket) m.invoke(device, 1);
            //连接前关闭搜索
            if(mBluetoothAdapter.isDiscovering()){
                long TimeId = System.currentTimeMillis();
                long CurTimeId;
                //循环两秒
                do {
                    CurTimeId = System.currentTimeMillis();
                } while (CurTimeId - TimeId <= 2000L && !mBluetoothAdapter.cancelDiscovery());
            }
            // 进行蓝牙连接
            blueSocket.connect();
            init();
            return 0;

        }catch (Exception e){
            Log.writeLog(e);
            // Clearing all three handles leaves blueSocket null, which sends the next PrnStart_Api
            // down its reconnect branch.
            blueIn = null;
            blueOut = null;
            blueSocket = null;
            return 1;
        }
    }



    /**
     * Closes input, then output (flushed first), then the socket, each in its own try so a failure
     * on one still lets the next be closed. Every handle ends up null, and a call with nothing
     * open does nothing.
     */
    public static void PrnClose_Api() {
        try {
            if(blueIn != null){
                blueIn.close();
                blueIn=null;
            }

        }catch(Exception e){
            blueIn = null;
            e.printStackTrace();
        }

        try{
            if(blueOut != null){
                blueOut.flush();
                blueOut.close();
                blueOut=null;
            }

        }catch(Exception e){
            blueOut = null;
            e.printStackTrace();
        }

        try{
            if(blueSocket != null){
                blueSocket.close();
                blueSocket=null;
            }
        }catch(Exception e){
            blueSocket = null;
            e.printStackTrace();
        }
    }

    /**
     * 初始化
     */
    private static void init() {

        byte[] sendbuf = new byte[2];

        // PrnStart_Api sends whatever is already queued and empties the buffer (returning 8 at
        // once when it is empty), so the two reset bytes become the first bytes of the next job.
        PrnStart_Api();
        sendbuf[0] = 0x1B; // 恢复成默认值
        sendbuf[1] = 0x40;
        ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, sendbuf, 0, 2);
        g_PrnMemBufLen += 2;
    }

    /**
     * 走纸
     *
     * @param sPixel 走纸点（>=0）
     * @return 0成功 1失败
     */
    public static int PrnStep_Api(int sPixel) {
        byte[] sendbuf = new byte[3];
        // Negative feeds are refused with 1. Only the low byte is sent, so 300 goes out as 44.
        if (sPixel < 0) {
            return 1;
        }
        // Sends the pending job first; the feed command itself waits in the fresh buffer for the
        // next PrnStart_Api.
        PrnStart_Api();
        sendbuf[0] = 0x1B;
        sendbuf[1] = 0x4A;
        sendbuf[2] = (byte) sPixel;
        ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, sendbuf, 0, 3);
        g_PrnMemBufLen += 3;

        return 0;
    }

    /**
     * 获取打印机状态
     *
     * @return 0 打印机正常 1 打印机缺纸 255 打印机错误
     */

    public static int PrnStatus_Api() {
        // The two-byte request is written straight to the socket, not through g_PrnMemBuf, so it
        // neither waits for nor disturbs a queued job.
        byte[] SendBuf = CommonConvert.hexStringToByte("1B76");
        try {
            // Needs an open connection; with blueSocket null the exception is caught and 255 is
            // returned.
            blueIn = blueSocket.getInputStream();
            blueOut = blueSocket.getOutputStream();
            blueOut.write(SendBuf);
            blueOut.flush();

            // 获取并处理数据
            long TimeId = System.currentTimeMillis();
            // Spins on available() without sleeping until bytes arrive or 30 seconds pass.
            while (true) {
                long CurTime = System.currentTimeMillis();
                if (CurTime - TimeId >= 30000)// 30 秒超时
                {
                    return 0xff;
                }
                int before = blueIn.available();
                if (before <= 0) {
                    continue;
                }
                // The whole available reply is read at once, turned into hex text and compared
                // with "00" and "01"; any other text returns 255.
                byte[] recvBuff = new byte[before];
                blueIn.read(recvBuff, 0, before);
                String temp = CommonConvert.bytesToHexString(recvBuff);
                if ("00".equals(temp)) {
                    return 0;
                } else if ("01".equals(temp))
                {
                    return 1;
                }
                return 0xff;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0xff;
        }
    }

    /**
     * 打印缓存清空
     */
    public static void PrnClrBuff_Api() {
        // Sends anything still queued before replacing the array, so a pending job reaches the
        // printer instead of being dropped.
        PrnStart_Api();
        g_PrnMemBuf = new byte[bufSize];
        g_PrnMemBufLen = 0;
    }

    /**
     * 设置打印左边空值 起点位置距离纸张左边缘的距离是ucTemp= nL + nH * 256 (单位0.125mm)
     *
     * @param usLeftIndent 左边空距
     * @return 0成功 1失败
     */
    public static int PrnLeftIndSet_Api(int usLeftIndent) {
        // Splits the indent into low and high bytes: 300 gives nH 1 and nL 44, so 1D 4C 2C 01 is
        // queued, an indent of 37.5 mm at 0.125 mm per unit. Values from 0 to 65535 fit in the two
        // bytes.
        int nH = usLeftIndent / 256;

        int nL = usLeftIndent % 256;
        byte[] sendbuf = { 0x1D, 0x4C, 0x69, 0x00 };
        sendbuf[2] = (byte) nL;
        sendbuf[3] = (byte) nH;
        ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, sendbuf, 0, 4);
        g_PrnMemBufLen += 4;
        return 0;
    }

    /**
     * 设置打印机行间距和字间距【公制单位】
     *
     * @param ucLineSpace 行间距(0-255) 单位为0.125mm 改变后的行间距对于汉字和字母一样有效
     * @param ucCharSpace 字间距(0-255)单位为0.125mm 字间距用于字母和汉字间
     */
    public static void PrnLineSpaceSet_Api(int ucLineSpace, int ucCharSpace) {
        // Queues two 3-byte commands, line spacing then character spacing, reusing one array; each
        // value keeps only its low byte, so 256 sends 0.
        byte[] sendbuf = { 0x1B, 0x33, 0x00 };
        sendbuf[2] = (byte) ucLineSpace;
        ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, sendbuf, 0, 3);
        g_PrnMemBufLen += 3;

        sendbuf[0] = 0x1B;
        sendbuf[1] = 0x20;
        sendbuf[2] = (byte) ucCharSpace;
        ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, sendbuf, 0, 3);
        g_PrnMemBufLen += 3;
    }

    /**
     * 打印字体选择
     *
     * @param Ascii 16 小字体 24 大字体
     * @param CFont 16 小字体 24 大字体
     * @param Zoom  DOT_ZOOM：倍宽 LINE_ZOOM：倍高
     */
    public static void PrnFontSet_Api(int Ascii, int CFont, int Zoom) {
        // Only the first three bytes are used, once per command.
        byte[] sendbuf = new byte[16];

        // Zoom is read as flags: bit 0 Wzoom, bit 1 Hzoom, bit 4 Bold, bit 5 UDL. For example Zoom
        // 0x13 gives Wzoom 1, Hzoom 1, Bold 1 and UDL 0.
        int Wzoom = Zoom & 0x0001;
        int Hzoom = (Zoom >> 1) & 0x0001;
        int Bold = (Zoom >> 4) & 0x0001;
        int UDL = (Zoom >> 5) & 0x0001;

        sendbuf[0] = 0x1B;
        sendbuf[1] = 0x4D;
        // 24 sends 0x00; 16 and any other value send 0x01.
        switch (Ascii) {
            case 24:
                sendbuf[2] = 0x00;
                break;
            case 16:
                sendbuf[2] = 0x01;
                break;
            default:
                sendbuf[2] = 0x01;
                break;
        }
        ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, sendbuf, 0, 3);
        g_PrnMemBufLen += 3;

        // Reuses the 1B 4D prefix still held in bytes 0 and 1; 16 sends 0x11, while 24 and any
        // other value send 0x10.
        switch (CFont) {
            case 24:
                sendbuf[2] = 0x10;
                break;
            case 16:
                sendbuf[2] = 0x11;
                break;
            default:
                sendbuf[2] = 0x10;
                break;
        }
        ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, sendbuf, 0, 3);
        g_PrnMemBufLen += 3;

        sendbuf[0] = 0x1D;
        sendbuf[1] = 0x21;
        sendbuf[2] = 0x00;
        // Wzoom and Bold both set 0x10, Hzoom and UDL both set 0x01, so Zoom 0x13 yields 0x11 and
        // Zoom 0x20 yields 0x01.
        if (Wzoom != 0 || Bold != 0) {
            sendbuf[2] = (byte) (sendbuf[2] | 0x10);
        }
        if (Hzoom != 0 || UDL != 0) {
            sendbuf[2] = (byte) (sendbuf[2] | 0x01);
        }
        ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, sendbuf, 0, 3);
        g_PrnMemBufLen += 3;

    }

    /**
     * 加粗
     *
     * @param flag true加粗 false不加粗
     */
    public static void PrnHTSet_Api(boolean flag) {
        // Queues 1B 45 followed by 01 or 00.
        byte[] sendbuf = new byte[3];

        sendbuf[0] = 0x1B;
        sendbuf[1] = 0x45;
        if (flag) {
            sendbuf[2] = 0x01;
        } else {
            sendbuf[2] = 0x00;
        }

        ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, sendbuf, 0, 3);
        g_PrnMemBufLen += 3;
    }

    /**
     * 打印位置选择 CENTER_ALIGN 居中 LEFT_ALIGN 靠左 RIGHT_ALIGN 靠右
     *
     * @param align 1 居中 0 靠左 2 靠右
     */
    public static void PrnAlignSet_Api(int align) {

        // The low byte of align is queued unchecked, so only the documented values 0, 1 and 2 have
        // a stated meaning.
        byte[] sendbuf = { 0x1B, 0x61, 0x00 };

        sendbuf[2] = (byte) align; // 打印位置选择
        ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, sendbuf, 0, 3);
        g_PrnMemBufLen += 3;
    }

    /**
     * 打印字符串
     *
     * @param data 打印文本
     * @return 0成功 1失败
     */
    public static int PrnStr_Api(String data) {
        // A newline is appended, so each call ends its own line.
        data += "\n";
        byte[] tempData = null;
        try {
            tempData = data.getBytes(encoding);
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The queued length is the encoded byte count, not the character count: a Chinese
        // character takes two bytes in GBK and three in UTF-8.
        ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, tempData, 0,tempData.length);

        g_PrnMemBufLen += tempData.length;
        return 0;
    }

    /**
     * 倍宽倍高打印
     *
     * @param flag true倍宽倍高打印 false取消倍宽倍高打印
     */
    public static void PrnZoom_Api(boolean flag) {
        // Queues the same 1D 21 command PrnFontSet_Api ends with, so whichever runs last wins:
        // 0x11 sets both bits, 0x00 clears them along with whatever PrnFontSet_Api set there.
        byte[] sendbuf = new byte[3];
        if (flag) {
            sendbuf[0] = 0x1D;
            sendbuf[1] = 0x21;
            sendbuf[2] = (byte) 0x11;
            ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, sendbuf, 0, 3);
            g_PrnMemBufLen += 3;
        } else {
            sendbuf[0] = 0x1D;
            sendbuf[1] = 0x21;
            sendbuf[2] = (byte) 0x00;
            ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, sendbuf, 0, 3);
            g_PrnMemBufLen += 3;
        }
    }

    /**
     * 字体变小
     *
     * @param flag true字体变小 false恢复
     */
    public static void PrnLessen_Api(boolean flag) {
        // Queues the 1B 4D command PrnFontSet_Api uses for CFont: true sends 0x11 as for 16, false
        // sends 0x10 as for 24.
        byte[] sendbuf = new byte[3];

        if (!flag) {
            sendbuf[0] = 0x1B;
            sendbuf[1] = 0x4D;
            sendbuf[2] = (byte) 0x10;
            ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, sendbuf, 0, 3);
            g_PrnMemBufLen += 3;
        } else {
            sendbuf[0] = 0x1B;
            sendbuf[1] = 0x4D;
            sendbuf[2] = (byte) 0x11;
            ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, sendbuf, 0, 3);
            g_PrnMemBufLen += 3;
        }
    }

    /**
     * 虚线
     *
     * @param flag true为点虚线，false 为实线
     */
    public static void PrnLine_Api(boolean flag) {
        // Queues 1B 2D followed by 02 when flag is true and 00 otherwise.
        byte[] sendbuf = new byte[3];
        byte align = 0;
        if (flag) {
            align = (byte) 0x02; // 点为2
        } else {
            align = 0; // 点是0，边框1
        }
        sendbuf[0] = 0x1B;
        sendbuf[1] = 0x2D;
        sendbuf[2] = align;
        ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, sendbuf, 0, 3);
        g_PrnMemBufLen += 3;
    }

    /**
     * 开始打印 不需要传打印包
     *
     * @return 0成功 1失败 8无打印数据
     */
    public static int PrnStart_Api() {
        // Returns 0 after every packet is written, 1 when connecting or writing fails, and 8 when
        // nothing is queued. The finally block runs on every path, including the early 8, so the
        // buffer is always emptied and each call pauses one second.
        try {
            if(g_PrnMemBufLen == 0)
            {
                return  8;
            }
            if(blueSocket == null) {
                // The result is not checked; if reconnecting fails blueSocket stays null, the next
                // line throws and 1 is returned. On success, init inside PrnOpen_Api sends the
                // queued job itself, so this loop then sends only the two reset bytes init
                // appended.
                PrnOpen_Api(g_MacAddr);
            }
            blueIn = blueSocket.getInputStream();
            blueOut = blueSocket.getOutputStream();
            int i;
            // 2500 queued bytes go out as packets of 1024, 1024 and 452, each flushed and followed
            // by a 500 ms pause.
            int len = g_PrnMemBufLen;
            int size = 1024;
            // 分包发送，每包之后暂停
            for (i = 0; i < len; i += size) {
                if (len - i < size) {
                    byte[] data = new byte[len - i];
                    System.arraycopy(g_PrnMemBuf, i, data, 0, len - i);
                    blueOut.write(data);
                    blueOut.flush();
                    Thread.sleep(500);
                } else {
                    byte[] data = new byte[size];
                    System.arraycopy(g_PrnMemBuf, i, data, 0, size);
                    blueOut.write(data);
                    blueOut.flush();
                    Thread.sleep(500);
                }
            }
        }
        catch(Exception e)
        {
            Log.writeLog(e);
            // Closing the link makes the next PrnStart_Api take the reconnect branch; the queued
            // job is still discarded in finally.
            PrnClose_Api(); //重新打开
            return  1;
        }
        finally
        {
            try {
                g_PrnMemBufLen = 0;
                g_PrnMemBuf = new byte[bufSize];
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  0;
    }
    public static int PrnLogo_Api(String hexData)
    {
        // The decoded hex bytes sit right after the 1D 2A prefix, where the Bitmap overload writes
        // its size bytes and column data, and the same 1D 2F 00 trailer follows. Returns 0 in
        // every case.
        byte[] temp = CommonConvert.hexStringToByte(hexData);
        byte[] sendbuf = new byte[temp.length + 2];
        sendbuf[0] = 0x1D;
        sendbuf[1] = 0x2A;
        ByteUtils.memcpy(sendbuf, 2,temp, 0,temp.length);
        ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, sendbuf, 0, sendbuf.length);
        g_PrnMemBufLen += sendbuf.length;

        sendbuf = new byte[3];
        sendbuf[0] = 0x1D;
        sendbuf[1] = 0x2F;
        sendbuf[2]=0;
        ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, sendbuf, 0, sendbuf.length);
        g_PrnMemBufLen += sendbuf.length;
        return  0;
    }

    public static int PrnLogo_Api(Bitmap bitmap)
    {
        // Returns 1 for a null bitmap or any exception while building the data, otherwise 0.
        if (bitmap == null) {
            return  1;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        try {
            byte[] sendbuf = new byte[4];
            sendbuf[0] = 0x1D;
            sendbuf[1] = 0x2A;
            // Sizes are in 8-dot units rounded up: a 100 by 50 bitmap gives 13 and 7. Only the low
            // byte is kept, so widths above 2040 pixels wrap.
            sendbuf[2]=(byte)((width + 7) / 8);
            sendbuf[3]=(byte)((height + 7) / 8);
            ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, sendbuf, 0, 4);
            g_PrnMemBufLen += 4;

            int k, j, l;
            // Data is column-major. Each column takes (height+7)/8 bytes, with the top pixel in
            // the high bit. All the columns the header declares are sent, so the 100x50 example
            // queues 104*7 = 728 bytes.
            for (k = 0; k < (width + 7) / 8 * 8; k++) {
                byte[] tempRow = new byte[(height + 7) / 8];
                for (j = 0; j < (height + 7) / 8; j++) {
                    int iValue = 0;
                    for (l = 0; l < 8; l++) // 纵向取值(每八点晒一个Byte)
                    {
                        int iPoint;
                        if (k > width - 1 || j * 8 + l > height - 1) {
                            // Padding columns right of the bitmap and rows below it count as
                            // white (grey 255) and stay unprinted.
                            iPoint = 0x00FFFFFF; // 越界情况，点置空
                        } else {
                            iPoint = bitmap.getPixel(k, j * 8 + l);
                        }
                        int iRed, iGreen, iBlue, iGrey;
                        // getPixel returns ARGB, so bits 16-23, 8-15 and 0-7 are red, green and
                        // blue, and the top byte, used below, is alpha.
                        iRed = (iPoint & 0x00FF0000) >> 16; // RGB三色
                        iGreen = (iPoint & 0x0000FF00) >> 8;
                        iBlue = (iPoint & 0x000000FF);
                        // Weighted luminance, laid over the white paper by the pixel's alpha. A
                        // grey of 200 or less prints a dot, so light tints and transparency drop out.
                        iGrey = (int) (iRed * 0.3 + iGreen * 0.59 + iBlue * 0.11);
                        // Opaque black (grey 0, alpha 255) stays 0 and prints; black at alpha 128
                        // becomes 255 - 255*128/255 = 127 and prints; black at alpha 50 becomes
                        // 205 and does not. Padding pixels have alpha 0 and always come out 255.
                        iGrey = 255 - (255 - iGrey) * (iPoint >>> 24) / 255;
                        if (iGrey <= 200) {
                            // Row l of the group sets bit 7-l, so dots in the top and bottom rows
                            // of a group give 0x81.
                            iValue += 1 << (7 - l);
                        }
                    }
                    tempRow[j] = (byte) iValue;
                }
                ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, tempRow, 0, tempRow.length);
                g_PrnMemBufLen += tempRow.length;
            }
            sendbuf = new byte[3];
            sendbuf[0] = 0x1D;
            sendbuf[1] = 0x2F;
            sendbuf[2]=0;
            ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, sendbuf, 0, 3);
            g_PrnMemBufLen += 3;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return  1;
        }
        return 0;
    }
    public static void PrnBarcode_Api(String code)
    {
        // Sized for three command bytes, the code and one extra byte; a new array is zero-filled
        // and that last byte is never written, so the code is followed by 0.
        byte[] sendbuf = new byte[code.length() + 3 + 1];
        sendbuf[0] = 0x1D;
        sendbuf[1] = 0x68;
        sendbuf[2]=40; //条码高度
        // Each of the four setting commands before the barcode reuses the first three bytes of the
        // array.
        ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, sendbuf, 0, 3);
        g_PrnMemBufLen += 3;

        sendbuf[0] = 0x1D;
        sendbuf[1] = 0x77;
        sendbuf[2]=2;//数据宽度
        ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, sendbuf, 0, 3);
        g_PrnMemBufLen += 3;

        sendbuf[0] = 0x1D;
        sendbuf[1] = 0x48;
        sendbuf[2]=2;//HRI可读字符打印位置 0-3
        ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, sendbuf, 0, 3);
        g_PrnMemBufLen += 3;

        sendbuf[0] = 0x1D;
        sendbuf[1] = 0x66;
        sendbuf[2]=0;//HRI字体选择
        ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, sendbuf, 0, 3);
        g_PrnMemBufLen += 3;

        sendbuf[0] = 0x1D;
        sendbuf[1] = 0x6B;
        sendbuf[2]=4;//打印条码
        //data(条形码类型4，数据以0结尾)
        ByteUtils.memcpy(sendbuf, 3, code, 0, code.length());
        // Sends 1D 6B 04, the code and the closing 0: "12345" queues 3 + 5 + 1 = 9 bytes.
        ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, sendbuf, 0, code.length() + 3 + 1);
        g_PrnMemBufLen += code.length() + 3 + 1;
    }

    /**
     * 打印二维码
     * @param code 二维码数据
     */
    public static void PrnQrcode_Api(String code)
    {
        // Five header bytes, the data and a trailing byte left 0 from allocation: "ABC" queues 5 +
        // 3 + 1 = 9 bytes. It shares the 1D 6B prefix with PrnBarcode_Api, followed by 32, 1 and 2
        // as the noted size, correction level and mode.
        byte[] sendbuf = new byte[code.length() + 5 + 1];
        sendbuf[0] = 0x1d;
        sendbuf[1]=0x6B;
        sendbuf[2]=32;    //0x20尺寸
        sendbuf[3]=1;   //0x01纠错级别
        sendbuf[4]=2;   //0x02模式
        ByteUtils.memcpy(sendbuf, 5, code, 0, code.length());
        ByteUtils.memcpy(g_PrnMemBuf, g_PrnMemBufLen, sendbuf, 0, code.length() + 5 + 1);
        g_PrnMemBufLen += code.length() + 5 + 1;
    }

    /**
     * 按目标尺寸对图像进行缩放
     *
     * @param bitmap
     *            原始位图
     * @param newWidth
     *            目标宽度
     * @param newHeight
     *            目标高度
     * @return Bitmap 缩放后的位图
     */
    public static Bitmap ZoomImage_Api(Bitmap bitmap, double newWidth, double newHeight) {
        // 获取这个图片的宽和高
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        // Each factor is target over source for its axis: 576 by 300 scaled to 384 by 200 gives
        // 0.667 on both, so proportions hold only when the two ratios match.
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        // The whole source is drawn through the matrix with filtering on, and a new bitmap of
        // about the target size is returned.
        return Bitmap.createBitmap(bitmap, 0, 0, (int) width,
                (int) height, matrix, true);
    }
}
