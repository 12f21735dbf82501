// Stand-in for the terminal's native library (IC slot, screen, LEDs, PIN pad): keeps each call it gets, answers the status a test sets, fills output buffers with what the device holds.
package com.melmerio.trans.api.jni;

import com.melmerio.utils.CommonConvert;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JFun {
    /** Each call in order: its name and arguments, byte arrays as hex, NUL-terminated text as text. */
    public static final List<String> calls = new ArrayList<>();
    /** What every int call answers: 0 success. */
    public static int status = 0;
    /** What the device writes into a call's output buffer on success: PIN block, MAC, DES result, amount text, KVR; the IC card's reply (data, SW1, SW2). */
    public static byte[] output = new byte[0];
    /** IC slot: a card is in it, and the card's answer to reset. */
    public static boolean cardIn = true;
    public static byte[] atr = {0x3B, 0x00};
    /** The PIN pad's serial number, as PPSavePinPadSn stores it. */
    public static byte[] serial = new byte[0];
    /** The PIN pad's firmware parts and their versions (tag -> version), in the order it reports them. */
    public static final Map<String, String> versions = new LinkedHashMap<>();

    private static int log(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name);
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            sb.append(i == 0 ? " " : ",").append(a instanceof byte[] ? CommonConvert.bytesToHexString((byte[]) a) : a);
        }
        calls.add(sb.toString());
        return status;
    }

    private static String text(byte[] z) {
        int n = 0;
        while (n < z.length && z[n] != 0) n++;
        return new String(z, 0, n, Charset.forName("GBK"));
    }

    private static int fill(int ret, byte[] out) {
        if (ret == 0 && out != null) System.arraycopy(output, 0, out, 0, Math.min(output.length, out.length));
        return ret;
    }

    public static int IccDetectEx_jni(int cardNo) {
        log("IccDetectEx", cardNo);
        return cardIn ? 0 : 1;
    }

    public static int IccInitEx_jni(int cardNo, int vccMode, byte[] rstBuf, byte[] rlen) {
        log("IccInitEx", cardNo, vccMode);
        if (!cardIn) return 1;
        System.arraycopy(atr, 0, rstBuf, 0, atr.length);
        rlen[0] = (byte) atr.length;
        return 0;
    }

    public static void IccPowerOffEx_jni(int cardNo) {
        log("IccPowerOffEx", cardNo);
    }

    /** Takes the packed APDU_SEND, writes the packed APDU_RESP (see ApduSend and ApduResp). */
    public static void IccIsoCommandEx_jni(int cardNo, byte[] send, byte[] resp) {
        int lc = (send[4] & 0xff) | (send[5] & 0xff) << 8;
        byte[] cmd = new byte[4 + lc];
        System.arraycopy(send, 0, cmd, 0, 4);
        System.arraycopy(send, 6, cmd, 4, lc);
        log("IccIsoCommandEx", cardNo, cmd);
        java.util.Arrays.fill(resp, (byte) 0);
        if (!cardIn || output.length < 2) return;
        int n = output.length - 2;
        resp[0] = (byte) n;
        resp[1] = (byte) (n >> 8);
        System.arraycopy(output, 0, resp, 2, n);
        resp[514] = output[n];
        resp[515] = output[n + 1];
        resp[516] = 1;
    }

    public static void ScrClsEx_jni() {
        log("ScrClsEx");
    }

    public static void ScrClrLineEx_jni(int start, int end) {
        log("ScrClrLineEx", start, end);
    }

    public static void ScrGrayEx_jni(int mode) {
        log("ScrGrayEx", mode);
    }

    public static void ScrBackLightEx_jni(int time) {
        log("ScrBackLightEx", time);
    }

    public static void ScrFontSetEx_jni(int size) {
        log("ScrFontSetEx", size);
    }

    public static void ScrDispEx_jni(int row, int col, byte[] textZ, int atr) {
        log("ScrDispEx", row, col, text(textZ), atr);
    }

    public static int LedLightOnEx_jni(int led) {
        return log("LedLightOnEx", led);
    }

    public static int LedLightOffEx_jni(int led) {
        return log("LedLightOffEx", led);
    }

    public static int ScrDispSetEx_jni(int mode, byte[] fileZ, byte[] showZ) {
        return log("ScrDispSetEx", mode, text(fileZ), text(showZ));
    }

    public static void ScrFrameSetColorEx_jni(int out, int in, int font) {
        log("ScrFrameSetColorEx", out, in, font);
    }

    public static void PPPowerOn_jni() {
        log("PPPowerOn");
    }

    public static void PPPowerOff_jni() {
        log("PPPowerOff");
    }

    public static void PPScrCls_jni() {
        log("PPScrCls");
    }

    public static int CoveDispAmt(byte[] ascAmt, byte[] out) {
        return fill(log("CoveDispAmt", ascAmt), out);
    }

    public static int PPDisAmt_jni(byte[] amtBcd, int mode) {
        return log("PPDisAmt", amtBcd, mode);
    }

    public static int PPPreGetPwd_jni(byte[] indexS, int indexLen, byte[] tlv, int tlvLen) {
        return log("PPPreGetPwd", indexS, indexLen, tlv, tlvLen);
    }

    public static int PPGetPwd_jni(int keyIndex, int min, int max, byte[] limitLensZ, byte[] pinBlockOut, int mode) {
        return fill(log("PPGetPwd", keyIndex, min, max, limitLensZ, mode), pinBlockOut);
    }

    public static int PPGetExpress_jni(byte[] out) {
        return fill(log("PPGetExpress"), out);
    }

    public static int PPWriteMKey_jni(int keyIndex, int mode, byte[] data) {
        return log("PPWriteMKey", keyIndex, mode, data);
    }

    public static int PPWriteWKey_jni(int mKeyIndex, int wKeyIndex, int mode, byte[] data) {
        return log("PPWriteWKey", mKeyIndex, wKeyIndex, mode, data);
    }

    public static int PPMac_jni(int keyIndex, int mode, byte[] data, int len, byte[] macOut, int macLen) {
        return fill(log("PPMac", keyIndex, mode, data, len, macLen), macOut);
    }

    public static int PPWriteIcBcKey_jni(byte[] in, int a, int m, int mac, int pin, int flag28, byte[] bitMap) {
        return log("PPWriteIcBcKey", in, a, m, mac, pin, flag28, bitMap);
    }

    public static int PPDes_jni(int keyIndex, int mode, int morW, byte[] in, int len, byte[] out) {
        return fill(log("PPDes", keyIndex, mode, morW, in, len), out);
    }

    public static int PPSavePinPadSn_jni(byte[] sn) {
        int ret = log("PPSavePinPadSn", text(sn));
        if (ret == 0) serial = java.util.Arrays.copyOf(sn, com.melmerio.utils.ByteUtils.strlen(sn));
        return ret;
    }

    public static int PPReadPinPadSn_jni(byte[] sn) {
        int ret = log("PPReadPinPadSn");
        if (ret == 0) System.arraycopy(serial, 0, sn, 0, Math.min(serial.length, sn.length));
        return ret;
    }

    /** Fills lpOut with records of a 20-byte tag, a length byte and the version, and versionNum4 with the record count. */
    public static int PPGetVersion_jni(byte[] lpOut, byte[] versionNum4) {
        int ret = log("PPGetVersion");
        if (ret != 0) return ret;
        int pos = 0;
        for (Map.Entry<String, String> e : versions.entrySet()) {
            byte[] tag = e.getKey().getBytes(), v = e.getValue().getBytes();
            java.util.Arrays.fill(lpOut, pos, pos + 20, (byte) 0);
            System.arraycopy(tag, 0, lpOut, pos, Math.min(20, tag.length));
            lpOut[pos + 20] = (byte) v.length;
            System.arraycopy(v, 0, lpOut, pos + 21, v.length);
            pos += 21 + v.length;
        }
        C.U32ToU8Arr(versionNum4, versions.size());
        return 0;
    }

    public static int PPWriteKey_jni(int sKeyIndex, int dKeyIndex, byte[] dKey, int dKeyType, int mode, byte[] kvr) {
        return fill(log("PPWriteKey", sKeyIndex, dKeyIndex, dKey, dKeyType, mode), kvr);
    }

    public static int PPSetBaude_jni(int baud) {
        return log("PPSetBaude", baud);
    }
}
