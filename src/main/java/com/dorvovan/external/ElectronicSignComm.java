/*
 * Sends one command frame to a signing device over a CommInterface and waits for its reply, either
 * blocking or on a new thread that reports through an OnFrameListener. Both dealFrameData
 * overloads open the link, build the outgoing frame with ElectronicSignFrameData (STX 0x02,
 * command, data, ETX 0x03) and write it. They then poll for a 4-byte head starting with 0x02, read
 * the body whose length the head gives, and check STX, ETX, the reply command and the last byte
 * against the parsed LRC. Codes are 0 on success, commOpen's own nonzero code, -1 for I/O or frame
 * errors, -3 for timeout and -6 for cancel.
 */
package com.dorvovan.external;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;

public class ElectronicSignComm {

    private CommInterface mComm;
    /**
     * Set by cancel() from any thread and read by the wait loops; every dealFrameData call clears
     * it on entry, so a cancel() made before a call starts has no effect, and one flag is shared
     * by all calls on this instance.
     */
    private volatile boolean mIsCancel = false;

    public ElectronicSignComm(CommInterface mComm) {
        this.mComm = mComm;
    }

    /**
     * 取消操作
     */
    public void cancel(){
        // Takes effect only at the next check of the flag; the async body read never checks it.
        mIsCancel = true;
    }


    /**
     * Blocking variant. A timeoutS of zero or less waits with no limit, and the limit counts from
     * entry, so open and write time count too; returns 0 even when the reply data had to be
     * truncated into outData.
     */
    public int dealFrameData(byte cmd, byte[] data, byte rspCmd, byte[] outData, int timeoutS) {

        byte head[] = new byte[4];

        int ret;
        long timeNow = System.currentTimeMillis();
        mIsCancel = false;

        ret = mComm.commOpen();
        if(ret != 0)
            return ret;

        //构建数据帧
        ElectronicSignFrameData frameData = new ElectronicSignFrameData();
        frameData.setStx((byte)0x2);
        frameData.setCommandId(cmd);
        frameData.setData(data);
        frameData.setEtx((byte)0x3);

        byte[] sendData = frameData.toByteArray();

        LogUtils.debug("发送：{}", ByteUtils.byteArray2HexString(sendData));

        // A partial write counts as failure, not as something to resume.
        ret = mComm.commWrite(sendData, sendData.length);
        if(ret != sendData.length)
            return -1;

        // The loop repeats only when no head arrived or it did not start with 0x02; every other
        // path returns.
        for(;;){

            if (timeoutS > 0) {
                if(System.currentTimeMillis() > timeNow + timeoutS * 1000){
                    return -3;
                }
            }

            if(mIsCancel)
                return -6;

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // A count of 0 means nothing has arrived yet and -1 ends the call; head holds STX, the
            // two length bytes and one more byte.
            ret = mComm.commRead(head, 4);
            if(ret == 0)
                continue;
            else if(ret == -1)
                return -1;

            // A head not starting with 0x02 is dropped and a fresh 4-byte read is tried.
            if(head[0] != 0x2)
                continue;

            // Big-endian length from head[1] and head[2]: for 0x01 and 0x80 it is 0x0100 | 0x0080
            // = 384; the masks keep a byte such as 0x80 from sign-extending to -128.
            int length = head[1] << 8 & 0x0000ff00;
            length &= 0x0000ffff;
            length |= head[2] & 0x000000ff;

            // The length counts only bytes after the 4-byte head; a length of 0 skips the read
            // loop.
            byte[] body = new byte[length];
            LogUtils.debug("length = {}", body.length);
            // The body may come in several reads. They are gathered until it is whole, within the
            // same timeout and cancel as the wait for the head, 50 ms apart while nothing comes.
            for (int rcvLen = 0; rcvLen < body.length; rcvLen += ret) {
                // On the first pass ret still holds the nonzero head count, so there is no sleep
                // before the first body read.
                if (ret == 0) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (timeoutS > 0 && System.currentTimeMillis() > timeNow + timeoutS * 1000)
                    return -3;
                if(mIsCancel)
                    return -6;
                byte[] bytes = new byte[body.length - rcvLen];
                ret = mComm.commRead(bytes, bytes.length);
                if (ret < 0 || ret > bytes.length)
                    return -1;
                System.arraycopy(bytes, 0, body, rcvLen, ret);
            }

            // Head and body are rejoined so ElectronicSignFrameData parses the whole frame and its
            // final byte can be compared with the parsed LRC.
            byte[] rcv = new byte[body.length + 4];

            System.arraycopy(head, 0, rcv, 0, 4);
            System.arraycopy(body, 0, rcv, 4, body.length);

            LogUtils.debug("接收：{}", ByteUtils.byteArray2HexString(rcv));

            frameData = new ElectronicSignFrameData(rcv);

            if(frameData.getStx() != 0x2 || frameData.getEtx() != 0x3){
                LogUtils.error("STX、ETX 不符合");
                LogUtils.error(String.format("接收数据 STX = 0x%02x, ETX = 0x%02x", frameData.getStx(), frameData.getEtx()));
                return -1;
            }

            // A wrong reply command and an LRC mismatch both end as -1.
            if(frameData.getCommandId() != rspCmd || frameData.getLrc() != rcv[rcv.length-1]) {
                LogUtils.error(String.format("CMD %02x, %02x", frameData.getCommandId(), rspCmd));
                LogUtils.error(String.format("LRC %02x, %02x", frameData.getLrc(), rcv[rcv.length-1]));

                return -1;
            }

            // Copies the shorter of the two lengths: 10 data bytes into an 8-byte outData fill it
            // with the first 8; bytes of outData past a shorter reply keep their old values.
            if(null != outData && (null != frameData.getData())) {
                if (frameData.getData().length > outData.length) {
                    System.arraycopy(frameData.getData(), 0, outData, 0, outData.length);
                } else {
                    System.arraycopy(frameData.getData(), 0, outData, 0, frameData.getData().length);
                }
            }
            return 0;
        }
    }

    /**
     * Non-blocking variant: open and write failures return at once, otherwise 0 only means the
     * frame was sent. The reply arrives later through onCommResult(code, data) on a new thread,
     * called once on each exit path, with the timeout still counted from this call.
     */
    public int dealFrameData(byte cmd, byte[] data, byte rspCmd, OnFrameListener onFrameListener, int timeoutS) {

        int ret;
        long timeNow = System.currentTimeMillis();
        mIsCancel = false;

        ret = mComm.commOpen();
        if(ret != 0) {
            return ret;
        }

        //构建数据帧
        ElectronicSignFrameData frameData = new ElectronicSignFrameData();
        frameData.setStx((byte)0x2);
        frameData.setCommandId(cmd);
        frameData.setData(data);
        frameData.setEtx((byte)0x3);

        byte[] sendData = frameData.toByteArray();

        LogUtils.debug("发送：{}", ByteUtils.byteArray2HexString(sendData));

        ret = mComm.commWrite(sendData, sendData.length);
        if(ret != sendData.length)
            return -1;

        // 在后台线程中等待并解析应答帧，结果通过监听器返回
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                byte head[] = new byte[4];

                int ret;
                for(;;){

                    if (timeoutS > 0) {
                        if(System.currentTimeMillis() > timeNow + timeoutS * 1000){
                            onFrameListener.onCommResult(-3,null);
                            return;
                        }
                    }

                    if(mIsCancel) {
                        onFrameListener.onCommResult(-6, null);
                        return;
                    }

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    ret = mComm.commRead(head, 4);
                    if(ret == 0)
                        continue;
                    else if(ret == -1) {
                        onFrameListener.onCommResult(ret,null);
                        return;
                    }

                    if(head[0] != 0x2)
                        continue;

                    int length = head[1] << 8 & 0x0000ff00;
                    length &= 0x0000ffff;
                    length |= head[2] & 0x000000ff;

                    LogUtils.error(String.format("len = 0x%02x%02x", head[1], head[2]));
                    LogUtils.debug("length = {}", length);

                    byte[] body = new byte[length];

                    int rcvLentmp = 0;
                    // At most 10 reads of up to 512 bytes each, 50 ms apart, with no timeout or
                    // cancel check: a 1200-byte body needs 512, 512 and 176, and a body over 5120
                    // bytes can never complete.
                    for(int i = 0; i < 10; i ++) {
                        byte[] bytes = new byte[512];
                        int toRead = Math.min(bytes.length, body.length - rcvLentmp);
                        ret = mComm.commRead(bytes, toRead);
                        // A count above toRead would overrun body in the copy below, so it is
                        // treated as a failure.
                        if (ret < 0 || ret > toRead) {
                            onFrameListener.onCommResult(-1, null);
                            return;
                        }
                        System.arraycopy(bytes, 0, body, rcvLentmp, ret);
                        rcvLentmp += ret;
                        if (rcvLentmp == body.length)
                            break;
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    LogUtils.debug("receive {}", rcvLentmp);

                    // A body still short after the tenth attempt ends as -1.
                    if(rcvLentmp != body.length){
                        onFrameListener.onCommResult(-1,null);
                        return;
                    }

                    byte[] rcv = new byte[body.length + 4];

                    System.arraycopy(head, 0, rcv, 0, 4);
                    System.arraycopy(body, 0, rcv, 4, body.length);


                    LogUtils.debug("接收：{}", ByteUtils.byteArray2HexString(rcv));

                    ElectronicSignFrameData frameData = new ElectronicSignFrameData(rcv);

                    if(frameData.getStx() != 0x2 || frameData.getEtx() != 0x3){
                        LogUtils.error("STX、ETX 不符合");
                        LogUtils.error(String.format("接收数据 STX = 0x%02x, ETX = 0x%02x", frameData.getStx(), frameData.getEtx()));

                        onFrameListener.onCommResult(-1,null);
                        return;
                    }

                    if(frameData.getCommandId() != rspCmd || frameData.getLrc() != rcv[rcv.length-1]) {
                        LogUtils.error(String.format("CMD %02x, %02x", frameData.getCommandId(), rspCmd));

                        // A mismatched reply carrying command 0xc2 is reported as -6, the same
                        // code as cancel.
                        if(frameData.getCommandId() == (byte)0xc2)
                            onFrameListener.onCommResult(-6,null);
                        else {
                            LogUtils.error(String.format("LRC %02x, %02x", frameData.getLrc(), rcv[rcv.length - 1]));
                            onFrameListener.onCommResult(-1, null);
                        }
                        return;
                    }

                    // The listener gets the parsed data itself, with no copy into a caller buffer
                    // and no truncation.
                    onFrameListener.onCommResult(0,frameData.getData());
                    return;
                }
            }
        };

        // The thread is not kept or joined; it ends only through one of the listener calls above.
        Thread thread = new Thread(runnable);
        thread.start();



        return 0;
    }

}
