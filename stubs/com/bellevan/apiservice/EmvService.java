// Stand-in for the terminal's EMV kernel, card reader and PIN pad (a device): runs a transaction with the card a test sets.
package com.bellevan.apiservice;

import android.os.Bundle;
import android.os.RemoteException;

import com.bellevan.apiservice.aidl.emv.CAPublicKey;
import com.bellevan.apiservice.aidl.emv.CVMMethod;
import com.bellevan.apiservice.aidl.emv.CandidateAID;
import com.bellevan.apiservice.aidl.emv.ICS;
import com.bellevan.apiservice.aidl.emv.IEMV;
import com.bellevan.apiservice.aidl.emv.IEMVEventHandler;
import com.bellevan.apiservice.aidl.emv.IPinEntryListener;
import com.bellevan.apiservice.aidl.emv.ISearchCardListener;
import com.bellevan.apiservice.aidl.emv.PinpadRegion;
import com.bellevan.library.smartpos.util.BytesUtils;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.bellevan.apiservice.ApiService.ERR_NO_KEY;
import static com.bellevan.apiservice.ApiService.ERR_PARAM;

/**
 * Transaction steps: startEMV asks for the card (onWaitCard 0); once searchCard finds it the card is
 * read (onSendOut 7 with the PAN) and, for a chip or contactless card, offers its applications
 * (onAppSelect; the answer "1F6601xx" picks entry xx); with the "processLimit" callback on, the amounts
 * are asked again (onUpdateParameters); then the card's CVM (onCardHolderVerify), answered by a PIN
 * entry or respondEvent; then onOnlineProcess, answered by respondEvent; then onEndProcess with
 * {@link #endCode}. The data dictionary keeps every TLV set or sent (upper-case hex).
 */
public class EmvService extends IEMV.Stub {
    /** Data dictionary: tag to value, both upper-case hex. */
    public static final Map<String, String> tlv = new LinkedHashMap<>();
    /** Kernel events and answers in order, e.g. "onWaitCard 0", "respondEvent 1F660100". */
    public static final List<String> events = new ArrayList<>();
    /** Configuration calls in order as "name action HEX" (setDefaultAppParameters: "name HEX"). */
    public static final List<String> config = new ArrayList<>();
    public static final List<CAPublicKey> caKeys = new ArrayList<>();
    public static ICS ics;
    /** The last bundles of startEMV, searchCard and PIN entry. */
    public static Bundle startBundle, searchBundle, pinBundle;
    /** What the reader finds: 1 chip, 2 contactless, 8 swipe (with {@link #tracks}); any other value is the search error. */
    public static int card = 1;
    public static Bundle tracks = new Bundle();
    public static String pan = "1234567890123456";
    public static final List<CandidateAID> candidates = new ArrayList<>();
    /** The CVM the card asks for: 1 offline plain PIN, 2 online PIN, 4 offline enciphered PIN, other none. */
    public static int cvm = 2;
    /** What the cardholder types (null cancels), the card's own PIN, and a PIN pad error (e.g. 89 timeout) to answer instead. */
    public static String pin = "1234", cardPin = "1234";
    public static int pinError;
    public static int endCode;

    private static final int IDLE = 0, WAIT_CARD = 1, APP_SELECT = 2, UPDATE = 3, CVM = 4, ONLINE = 5;
    private static int step;
    private static IEMVEventHandler handler;

    public static void reset() {
        tlv.clear();
        events.clear();
        config.clear();
        caKeys.clear();
        ics = null;
        startBundle = searchBundle = pinBundle = null;
        card = 1;
        tracks = new Bundle();
        pan = "1234567890123456";
        candidates.clear();
        CandidateAID aid = new CandidateAID();
        aid.dfName84 = BytesUtils.hexStringToBytes("A0000009991010");
        aid.label50 = "DEBIT".getBytes(StandardCharsets.US_ASCII);
        aid.api87 = new byte[] {1};
        candidates.add(aid);
        cvm = 2;
        pin = cardPin = "1234";
        pinError = endCode = 0;
        step = IDLE;
        handler = null;
    }

    static { reset(); }

    private static void event(String e) { events.add(e); }

    /** Puts each BER-TLV of the hex text into the dictionary. */
    static void putAll(String hex) {
        if (hex == null) return;
        String s = hex.toUpperCase();
        for (int i = 0; i < s.length(); ) {
            int t = tagEnd(s, i), l = Integer.parseInt(s.substring(t, t + 2), 16), v = t + 2;
            if (l > 0x80) {
                v = t + 2 + (l & 0x7F) * 2;
                l = Integer.parseInt(s.substring(t + 2, v), 16);
            }
            tlv.put(s.substring(i, t), s.substring(v, v + 2 * l));
            i = v + 2 * l;
        }
    }

    /** End (in hex characters) of the BER tag starting at i. */
    private static int tagEnd(String s, int i) {
        int e = i + 2;
        if ((Integer.parseInt(s.substring(i, i + 2), 16) & 0x1F) == 0x1F) {
            while ((Integer.parseInt(s.substring(e, e + 2), 16) & 0x80) != 0) e += 2;
            e += 2;
        }
        return e;
    }

    static String encode(String tag, String value) {
        int n = value.length() / 2;
        String len = n < 128 ? String.format("%02X", n) : n < 256 ? String.format("81%02X", n) : String.format("82%04X", n);
        return tag + len + value;
    }

    private static String list(String tags) {
        StringBuilder out = new StringBuilder();
        String s = tags.toUpperCase();
        for (int i = 0; i < s.length(); ) {
            int e = tagEnd(s, i);
            String v = tlv.get(s.substring(i, e));
            if (v != null) out.append(encode(s.substring(i, e), v));
            i = e;
        }
        return out.toString();
    }

    @Override public void startEMV(Bundle parameter, IEMVEventHandler h) throws RemoteException {
        startBundle = parameter;
        handler = h;
        putAll(parameter.getString("tlvData"));
        step = WAIT_CARD;
        event("onWaitCard 0");
        h.onWaitCard(0);
    }

    @Override public void stopEMV() {
        event("stopEMV");
        step = IDLE;
        handler = null;
    }

    @Override public int startTransaction(Bundle parameter, IEMVEventHandler h) throws RemoteException {
        startEMV(parameter, h);
        return 0;
    }

    @Override public int continueTransaction(Bundle parameter, IEMVEventHandler h) throws RemoteException {
        handler = h;
        return respondEvent(parameter.getString("tlvData"));
    }

    @Override public int endTransaction() {
        stopEMV();
        return 0;
    }

    @Override public void searchCard(Bundle parameter, ISearchCardListener l) throws RemoteException {
        searchBundle = parameter;
        if (card == 1) l.onCardInsert();
        else if (card == 2) l.onCardTapped();
        else if (card == 8) l.onCardSwiped(tracks);
        else {
            l.onError(card);
            return;
        }
        if (handler == null || step != WAIT_CARD) return;
        tlv.put("5A", pan.length() % 2 == 0 ? pan : pan + "F");
        tlv.put("5F24", "301231");
        event("onSendOut 7");
        handler.onSendOut(7, BytesUtils.hexStringToBytes(tlv.get("5A")));
        if (card == 8) {
            verify();
        } else {
            step = APP_SELECT;
            event("onAppSelect " + candidates.size());
            handler.onAppSelect(false, new ArrayList<>(candidates));
        }
    }

    private static void verify() throws RemoteException {
        step = CVM;
        event("onCardHolderVerify " + cvm);
        handler.onCardHolderVerify(new CVMMethod(cvm));
    }

    private static void online() throws RemoteException {
        step = ONLINE;
        event("onOnlineProcess");
        handler.onOnlineProcess(list("9F025F2A9C5A"));
    }

    @Override public int respondEvent(String tlvList) throws RemoteException {
        event("respondEvent " + tlvList);
        if (handler == null) return ERR_PARAM;
        putAll(tlvList);
        switch (step) {
            case APP_SELECT:
                String pick = tlv.get("1F66");
                int i = pick == null ? 0 : Integer.parseInt(pick, 16);
                if (i >= candidates.size()) return ERR_PARAM;
                CandidateAID aid = candidates.get(i);
                tlv.put("84", BytesUtils.bytesToString(aid.dfName84));
                tlv.put("50", BytesUtils.bytesToString(aid.label50));
                if (startBundle.getBoolean("processLimit")) {
                    step = UPDATE;
                    event("onUpdateParameters");
                    handler.onUpdateParameters(BytesUtils.hexStringToBytes(list("9F029F03")));
                } else {
                    verify();
                }
                return 0;
            case UPDATE:
                verify();
                return 0;
            case CVM:
                online();
                return 0;
            case ONLINE:
                step = IDLE;
                event("onEndProcess " + endCode);
                IEMVEventHandler h = handler;
                handler = null;
                h.onEndProcess(endCode, list("8A9F02"));
                return 0;
            default:
                return ERR_PARAM;
        }
    }

    @Override public int setTLV(String tag, String value) {
        try {
            BytesUtils.hexStringToBytes(tag);
            BytesUtils.hexStringToBytes(value);
        } catch (RuntimeException e) {
            return ERR_PARAM;
        }
        tlv.put(tag.toUpperCase(), value.toUpperCase());
        return 0;
    }

    @Override public String getTlvList(String tagList) { return list(tagList); }
    @Override public String getCardData(String tagList) { return list(tagList); }

    @Override public int setICS(ICS ics) {
        EmvService.ics = ics;
        return 0;
    }

    private static int config(String name, int action, byte[] data) {
        config.add(name + (action < 0 ? "" : " " + action) + " " + (data == null ? "" : BytesUtils.bytesToString(data)));
        return 0;
    }

    @Override public int setDefaultAppParameters(byte[] tlvSet) { return config("setDefaultAppParameters", -1, tlvSet); }
    @Override public int manageEmvAppParameters(int action, byte[] tlvSet) { return config("manageEmvAppParameters", action, tlvSet); }
    @Override public int manageEmvclAppParameters(int action, byte[] tlvSet) { return config("manageEmvclAppParameters", action, tlvSet); }
    @Override public int manageDRL(int action, byte[] tlvSet) { return config("manageDRL", action, tlvSet); }
    @Override public int managePRmacq(int action, byte[] tlvSet) { return config("managePRmacq", action, tlvSet); }
    @Override public int setCRL(int action, byte[] tlvSet) { return config("setCRL", action, tlvSet); }
    @Override public int setExceptionList(int action, byte[] tlvSet) { return config("setExceptionList", action, tlvSet); }

    @Override public int manageCAPubKey(int action, CAPublicKey key) {
        caKeys.add(key);
        return config("manageCAPubKey", action, key.rid);
    }

    @Override public String initPinEntry() {
        byte[] r = new byte[8];
        new SecureRandom().nextBytes(r);
        return BytesUtils.bytesToString(r);
    }

    /** Keys the PIN in; answers the error, a cancel, or true to go on. */
    private static boolean keyIn(Bundle parameter, IPinEntryListener l) throws RemoteException {
        pinBundle = parameter;
        if (pinError != 0) l.onError(pinError);
        else if (pin == null) l.onCancel();
        else for (int i = 1; i <= pin.length(); i++) l.onKeyDown(i, 0);
        return pinError == 0 && pin != null;
    }

    /** ISO 9564 format 0 PIN block under the TDES PIN key keyTypeAndIndex (type in the high byte). */
    @Override public void inputOnlinePin(int keyTypeAndIndex, Bundle parameter, PinpadRegion region, IPinEntryListener l) throws RemoteException {
        if (!keyIn(parameter, l)) return;
        KeyService.Key k = KeyService.key(keyTypeAndIndex >> 8, keyTypeAndIndex & 0xFF);
        if (k == null || k.value == null || k.alg >= 4) {
            l.onError(k == null || k.value == null ? ERR_NO_KEY : ERR_PARAM);
            return;
        }
        byte[] formatPan = parameter.getByteArray("formatPan");
        String digits = formatPan == null ? "" : BytesUtils.bytesToString(formatPan).replace("F", "");
        if (parameter.getInt("pinBlockFormat") != 0 || digits.length() < 13) {
            l.onError(ERR_PARAM);
            return;
        }
        String pinField = String.format("0%X%s", pin.length(), pin) + "FFFFFFFFFFFFFF".substring(pin.length());
        byte[] block = BytesUtils.hexStringToBytes(pinField), panField = BytesUtils.hexStringToBytes("0000" + digits.substring(digits.length() - 13, digits.length() - 1));
        for (int i = 0; i < 8; i++) block[i] ^= panField[i];
        try {
            l.onConfirm(KeyService.crypt(k.alg, k.value, true, false, null, block));
        } catch (Exception e) {
            l.onError(ERR_PARAM);
            return;
        }
        if (handler != null && step == CVM) online();
    }

    /** The card answers status word 9000 for its own PIN, 63C2 (two tries left) for another. */
    @Override public void verifyOfflinePin(int mode, Bundle parameter, PinpadRegion region, IPinEntryListener l) throws RemoteException {
        if (!keyIn(parameter, l)) return;
        boolean ok = pin.equals(cardPin);
        l.onConfirm(ok ? new byte[] {(byte) 0x90, 0} : new byte[] {0x63, (byte) 0xC2});
        if (ok && handler != null && step == CVM) online();
    }

    @Override public int switchDebug(int flag) {
        ApiService.debugFlags.add(flag);
        return 0;
    }
}
