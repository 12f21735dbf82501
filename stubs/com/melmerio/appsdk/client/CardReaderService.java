// Stand-in for the vendor service's card reader (the service side of ICHandler): one IC slot with a CPU card or an SLE4442-like memory card in it.
package com.melmerio.appsdk.client;

import com.melmerio.appsdk.api.cards.ICHandler;
import com.melmerio.appsdk.api.struct.Apdu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CardReaderService extends ICHandler.Stub {
    /** A card is in the slot; its answer to reset; the type IccGetCardType_Api reports. */
    public static boolean cardIn = true;
    public static byte[] atr = {0x3B, 0x00};
    public static int cardType = 7;
    /** What the CPU card answers to each APDU: data, then SW1 SW2. */
    public static byte[] cardReply = {(byte) 0x90, 0x00};
    /** Each APDU the card received: CLA INS P1 P2, then the Lc data bytes. */
    public static final List<byte[]> apdus = new ArrayList<>();
    /** Memory card: its type code, contents, password (PSC), tries left, and whether the PSC was verified. */
    public static int memType = 0x0B;
    public static byte[] memory = new byte[256];
    public static byte[] psc = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    public static int pscTries = 3;
    public static boolean unlocked;
    public static int autoResp;
    private boolean powered;

    @Override
    public int IccDetect_Api(int cardNo) {
        return cardIn ? 0 : 1;
    }

    @Override
    public int IccDetectOut_Api(int cardNo) {
        return cardIn ? 1 : 0;
    }

    @Override
    public int IccInit_Api(int cardNo, int vccMode, byte[] rstBuf, byte[] rlen) {
        if (!cardIn) return 1;
        System.arraycopy(atr, 0, rstBuf, 0, atr.length);
        rlen[0] = (byte) atr.length;
        powered = true;
        return 0;
    }

    @Override
    public void IccPowerOff_Api(int cardNo) {
        powered = false;
    }

    @Override
    public void IccIsoCommand_Api(int cardNo, Apdu apdu) {
        int lc = apdu.DataIn == null ? 0 : Math.min(apdu.Lc, apdu.DataIn.length);
        byte[] cmd = Arrays.copyOf(apdu.Command, 4 + lc);
        if (lc > 0) System.arraycopy(apdu.DataIn, 0, cmd, 4, lc);
        apdus.add(cmd);
        apdu.dataOut = new byte[512];
        if (!cardIn || !powered) {
            apdu.readCardDataOk = 0;
            apdu.lenOut = 0;
            return;
        }
        int n = cardReply.length - 2;
        System.arraycopy(cardReply, 0, apdu.dataOut, 0, n);
        apdu.lenOut = n;
        apdu.sWA = cardReply[n];
        apdu.sWB = cardReply[n + 1];
        apdu.readCardDataOk = 1;
    }

    @Override
    public int IccGetCardType_Api() {
        return cardType;
    }

    @Override
    public int MemIccPowerOff_Api(byte cardNo, byte cardType) {
        unlocked = false;
        return cardIn ? 0 : -1;
    }

    @Override
    public int MemIccPowerOn_Api(byte cardNo, byte cardType) {
        return cardIn ? 0 : -1;
    }

    @Override
    public int MemIccCheck_Api(byte cardNo, byte cardType, int initFlag, byte[] out, int outLen) {
        if (!cardIn) return -1;
        if (out != null && out.length > 0) out[0] = (byte) memType;
        return memType;
    }

    /** Returns the number of bytes read, or -1 outside the card. */
    @Override
    public int MemIccReadData_Api(byte cardNo, byte cardType, int start, int len, byte[] out, int outLen) {
        if (!cardIn || start < 0 || start + len > memory.length || len > out.length) return -1;
        System.arraycopy(memory, start, out, 0, len);
        return len;
    }

    /** -1 outside the card, -2 before the PSC is verified. */
    @Override
    public int MemIccWriteData_Api(byte cardNo, byte cardType, byte[] buf, int start, int len, byte[] out, int outLen) {
        if (!cardIn || start < 0 || start + len > memory.length) return -1;
        if (!unlocked) return -2;
        System.arraycopy(buf, 0, memory, start, len);
        return 0;
    }

    /** Mode 0 reads the tries left, 1 verifies (-2 wrong, one try less; -3 locked), 2 changes the PSC once verified. */
    @Override
    public int MemIccPwdProc_Api(byte cardNo, byte cardType, int mode, byte[] oldPwd, byte[] newPwd, byte[] out, int outLen) {
        if (!cardIn) return -1;
        if (mode == 1) {
            if (pscTries == 0) return -3;
            unlocked = Arrays.equals(oldPwd, psc);
            pscTries = unlocked ? 3 : pscTries - 1;
        } else if (mode == 2) {
            if (!unlocked) return -2;
            psc = newPwd.clone();
        }
        if (out != null && out.length > 0) out[0] = (byte) pscTries;
        return mode == 1 && !unlocked ? -2 : 0;
    }

    @Override
    public int Mem4442IccGetPwdCount_Api(byte[] out, int outLen) {
        if (out != null && out.length > 0) out[0] = (byte) pscTries;
        return pscTries;
    }

    @Override
    public int IcCardSetAutoResp(int cardNo, int autoResp) {
        CardReaderService.autoResp = autoResp;
        return 0;
    }
}
