/*
 * Drives an EMV payment service for an Android app: it finds the card, runs the EMV kernel through
 * callbacks, collects PINs and passes issuer responses back. Each public call looks up the service
 * manager and its IEMV interface again. If either is missing it returns or reports a fixed code,
 * and on the F100 model most calls stop with 21 before reaching the service. startEMV stores the
 * card-type mask and beep flag that searchCard later reads. searchCard stores the card type and
 * any search error, and the kernel's cardholder-verification callback sets the PIN mode that
 * StartPinInput uses to choose online or offline entry. The PAN the kernel sends out is kept
 * statically as the default for online PIN blocks.
 */
package com.bellevan.library.smartpos.emv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.bellevan.apiservice.aidl.IServiceManager;
import com.bellevan.apiservice.aidl.IServiceManagerF100;
import com.bellevan.apiservice.aidl.buzzer.IBuzzer;
import com.bellevan.apiservice.aidl.device.IDevice;
import com.bellevan.apiservice.aidl.emv.CAPublicKey;
import com.bellevan.apiservice.aidl.emv.CVMMethod;
import com.bellevan.apiservice.aidl.emv.CandidateAID;
import com.bellevan.apiservice.aidl.emv.ICS;
import com.bellevan.apiservice.aidl.emv.IEMV;
import com.bellevan.apiservice.aidl.emv.IEMVEventHandler;
import com.bellevan.apiservice.aidl.emv.IPinEntryListener;
import com.bellevan.apiservice.aidl.emv.ISearchCardListener;
import com.bellevan.apiservice.aidl.emv.PinpadRegion;
import com.bellevan.apiservice.aidl.systeminsider.ISystemInsiderF100;
import com.bellevan.library.smartpos.pin.GetRegionCallBack;
import com.bellevan.library.smartpos.pin.OnPinInputListener;
import com.bellevan.library.smartpos.pin.PinSeting;
import com.bellevan.library.smartpos.servicemanager.ServiceManager;
import com.bellevan.library.smartpos.util.ITag;
import com.bellevan.library.smartpos.util.PaymentTags;
import com.bellevan.library.smartpos.util.TLV;
import com.bellevan.library.smartpos.util.TlvUtil;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Handed out as one shared instance by getInstance, since the constructor is private. Several
 * fields below are static, so they belong to the class rather than the instance and are reset by
 * each new transaction or card search.
 */
public class Emv {
    /**
     * Static; the PAN of the card last sent out by onSendOut, cleared when a card search starts so
     * that no other card's PAN is used.
     */
    private static String pan;
    /**
     * Created lazily under the class lock in getInstance and never replaced. The Context of the
     * first caller that passes the service check is therefore the one used for every later service
     * lookup.
     */
    private static Emv instance = null;
    /**
     * Bit mask copied from TransRequest.getCardType() when a transaction starts. searchCard has no
     * request of its own and reads this mask to enable or disable the IC (0x01), RF (0x02) and
     * magnetic stripe (0x08) readers. A value of 0 sends no reader settings at all.
     */
    private static int cardTypeSupport = 0;
    /**
     * Last error code reported by a card search's onError. While it is non-zero it replaces the
     * kernel's own code in every end-of-process report. It is cleared when a transaction starts
     * and when a search begins, so an error from an earlier search is not reported for a later
     * transaction.
     */
    private static int fallback = 0;
    /**
     * pin by pass flag
     */
    private static final byte PIN_BYPASS = 1;
    /**
     * Its value 0 is also the pinMode that means online PIN. startEMV's end callback stores it
     * into pinMode, so the next PIN entry takes the online path unless the kernel asks for offline
     * PIN first.
     */
    private static final byte PIN_CANCELED_BY_USER = 0;
    private static final byte PIN_NORMAL = 2;
    private static final byte PIN_TIMEOUT = 3;
    private static final byte OFFLINE_PIN_EXCEED_LIMIT = 4;
    private static final byte OFFLINE_PIN_6983 = 5;

    /**
     * Context passed to ServiceManager on every call to fetch the service manager. It is never
     * changed after construction.
     */
    Context context;

    /**
     * Card type of the current transaction. It is 0 after a transaction starts, then 1, 2 or 8
     * from the search callbacks. The value 8 is the only one that changes behaviour in this class:
     * it forces online PIN in InternalStartPinInput.
     */
    private int transCardtype = 0;
    /**
     * Copied from the request when a transaction starts, and read by searchCard, which beeps once
     * before searching only while it is true. It starts as true, so a search made before any
     * transaction has started still beeps.
     */
    private boolean isNeedBeep = true;
    /**
     * Set by the cardholder-verification callbacks: 0 for EMV_CVMFLAG_PLOFFLINE_PIN_SIGN and 1 for
     * EMV_CVMFLAG_ENOFFLINE_PIN_SIGN. It is left unchanged for online PIN. InternalStartPinInput
     * passes it to verifyOfflinePin as the offline PIN kind, so it must be set by the kernel
     * before an offline entry starts.
     */
    private byte offlinePinType;

    /**
     * CARD_EMV_NORMAL = 0x00; CARD_SHOW_CARD_AGAIN = 0x01;
     * CARD_ISS_SCRIPT_UPDATE = 0x02; CARD_EXECUTE_CDCVM = 0x03;
     */
    private static final byte CARD_EMV_NORMAL = 0;
    private static final byte CARD_SHOW_CARD_AGAIN = 1;
    private static final byte CARD_ISS_SCRIPT_UPDATE = 2;
    private static final byte CARD_EXECUTE_CDCVM = 3;

    /**
     * CVM codes compared with CVMMethod.getCVM() in each cardholder-verification callback and
     * passed unchanged to onPinEntry, so the caller learns which PIN entry the kernel wants. The
     * values are distinct single bits. A CVM code outside these three is answered with an empty
     * response instead of being forwarded.
     */
    public static final byte EMV_CVMFLAG_PLOFFLINE_PIN_SIGN = 0x01;
    public static final byte EMV_CVMFLAG_OLPIN_SIGN = 0x02;
    public static final byte EMV_CVMFLAG_ENOFFLINE_PIN_SIGN = 0x04;

    /**
     * Private, so every instance comes from getInstance, which runs the service check first.
     */
    private Emv(Context mCtx) {
        context = mCtx;
    }

    /**
     * Returns null without creating an instance whenever ServiceManager.checkServiceManager fails,
     * so callers must test the result on every call. The check runs each time, even after the
     * instance exists. The whole body holds the Emv.class lock, so two threads cannot create two
     * instances.
     */
    public static Emv getInstance(Context context) {
        synchronized (Emv.class) {
            boolean bIsServiceManager = ServiceManager.checkServiceManager(context);
            if (!bIsServiceManager)
                return null;

            if (instance == null)
                instance = new Emv(context);

            return instance;
        }
    }

    /**
     * get current transaction card type
     *
     * @return 1: ic card, 2: nfc card, 8: magnetic stripe card, 0: none
     */
    public int getTransCardtype() {

        return transCardtype;
    }

    /**
     * set current transaction card type. Called when a card has been detected.
     *
     * @param transCardtype <1:ic card ,2: nfc card, 8: magnetic stripe card>
     */
    private void setTransCardtype(int transCardtype) {

        this.transCardtype = transCardtype;
    }

    /**
     * Chooses the PIN path in InternalStartPinInput: 0 means online PIN and any other value
     * offline PIN. The kernel callbacks set 1 for the two offline CVMs and 0 for online PIN. It
     * returns to 0 when startEMV's process ends, when a stripe card is used, and after a remote
     * failure while setting up PIN entry.
     */
    private byte pinMode = 0;


    public byte getPinMode() {

        return pinMode;
    }

    /**
     * Lets the caller override the mode the kernel chose. A value set here is overwritten by the
     * next cardholder-verification callback and by the resets described on the field.
     */
    public void setPinMode(byte pinMode) {
        this.pinMode = pinMode;
    }

    /**
     * Returns an empty string for null or empty input instead of failing; otherwise it encodes
     * every byte of the array.
     */
    private static String toHexString(byte... d) {
        return d == null || d.length == 0 ? "" : toHexString(d, 0, d.length);
    }


    /**
     * Upper-case hex digits indexed by a 4-bit nibble value.
     */
    private static final char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Encodes n bytes starting at index s as 2n upper-case characters, high nibble first. For
     * {0x9F, 0x02} the nibbles 9, F, 0, 2 give "9F02". Masking after the shift keeps the sign bits
     * of a negative byte out of the table index. s + n must not pass the array end.
     */
    private static String toHexString(byte[] d, int s, int n) {
        char[] ret = new char[n * 2];
        int e = s + n;
        int x = 0;
        for (int i = s; i < e; ++i) {
            byte v = d[i];
            ret[x++] = HEX[0x0F & (v >> 4)];
            ret[x++] = HEX[0x0F & v];
        }
        return new String(ret);
    }


    // builds the tag and length header for the data; only the hex of the value is returned

    private static String getTLVData(byte[] tag, byte[] data) {

        byte[] bLen;

        // Null or empty data yields an empty string, so a missing value produces no output at all.
        if (data == null || data.length <= 0)

            return "";

        int tempLen = data.length;

        // The length header follows the BER rule: one byte for 1 to 127, 0x81 plus one byte for
        // 128 to 255, and 0x82 plus two big-endian bytes from 256 up. For 300 bytes the header is
        // 82 01 2C; for 200 bytes it is 81 C8.
        if (tempLen >= 256)

            bLen = new byte[]{
                    (byte) 0x82, (byte) ((0xFF00 & tempLen) >> 8), (byte) (0x00FF & tempLen)};

        else if (tempLen >= 128)

            bLen = new byte[]{(byte) 0x81, (byte) (0x00FF & tempLen)};

        else if (tempLen > 0)

            bLen = new byte[]{(byte) (0x00FF & tempLen)};

        else

            return "";

        ByteBuffer buffer = ByteBuffer.allocate(tag.length + bLen.length + data.length);

        buffer.put(tag);

        buffer.put(bLen);

        buffer.put(data);

        return toHexString(data);

    }

    /**
     * Packs each pair of characters into one byte after upper-casing, so a-f are accepted. An odd
     * trailing character is dropped because len rounds down. The transaction methods feed it
     * decimal strings: "000000001050" becomes 00 00 00 00 10 50, two digits per byte. It expects
     * hex digits only and does not check them.
     */
    private byte[] hexToBytes(String s) {

        s = s.toUpperCase();

        int b;

        int i;

        int len = s.length() / 2;

        byte[] bs = new byte[len];

        int index = 0;

        for (i = 0; i < len; i++) {

            b = 0;

            char c = s.charAt(index++);

            // Characters up to '9' are read as digits; anything above is counted from 'A' as 10,
            // so 'F' gives 15.
            if (c <= 0x39) {

                c -= 0x30;

            } else {

                c -= 0x41;

                c += 10;

            }

            b = c;

            b <<= 4;

            c = s.charAt(index++);

            if (c <= 0x39) {

                c -= 0x30;

            } else {

                c -= 0x41;

                c += 10;

            }

            b |= c;

            bs[i] = (byte) (b & 0x000000ff);

        }

        return bs;

    }


    /**
     * Returns the character's position in the upper-case digit string, or -1 for any other
     * character, including lower case. This is why hexStringToBytes upper-cases its input first.
     */
    private static byte charToByte(char c) {

        return (byte) "0123456789ABCDEF".indexOf(c);

    }


    /**
     * Returns null for null or empty input. Otherwise it upper-cases the text and converts each
     * pair of characters, so "5f24" becomes {0x5F, 0x24}. An odd final character is ignored.
     */
    private static byte[] hexStringToBytes(String hexString) {

        if (hexString == null || hexString.equals("")) {

            return null;

        }


        hexString = hexString.toUpperCase();

        int length = hexString.length() / 2;

        char[] hexChars = hexString.toCharArray();

        byte[] d = new byte[length];

        int pos;

        for (int i = 0; i < length; i++) {

            pos = i * 2;

            // The high nibble comes from the even-position character and the low nibble from the
            // character after it.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));

        }

        return d;

    }


    /**
     * Reverses the characters by swapping pairs from both ends toward the middle. In an odd-length
     * string the middle character stays put, so "ABC" becomes "CBA".
     */
    private static String reChange(String from) {

        char[] froms = from.toCharArray();

        int length = froms.length;

        char temp;

        for (int i = 0; i < length / 2; i++) {

            temp = froms[i];

            froms[i] = froms[length - 1 - i];

            froms[length - 1 - i] = temp;

        }

        return String.valueOf(froms);

    }


    /**
     * Rotates the string left by index using three reversals. For "ABCDE" and index 2, the parts
     * "AB" and "CDE" become "BA" and "EDC", they are joined as "BAEDC", and reversing the whole
     * gives "CDEAB". index must lie between 0 and the length, or substring throws.
     */
    private static String leftMoveIndex(String from, int index) {

        String one = "";

        String two = "";

        one = from.substring(0, index);

        two = from.substring(index);

        one = reChange(one);

        two = reChange(two);

        from = one + two;

        from = reChange(from);

        return from;

    }


    /**
     * Returns 2 for any code not listed in the switch; the listed codes give 0, 1 or 3. For
     * example 392 returns 0, 478 returns 1 and 48 returns 3.
     */
    private int getCurrencyExponent(int CurrencyCode) {
        int CurrencyExponent;
        CurrencyExponent = 2;
        switch (CurrencyCode) {
            case 132:
            case 152:
            case 174:
            case 262:
            case 324:
            case 352:
            case 392:
            case 410:
            case 548:
            case 600:
            case 646:
            case 704:
            case 800:
            case 940:
            case 950:
            case 952:
            case 953:
                CurrencyExponent = 0;
                break;
            case 478:
            case 969:
                CurrencyExponent = 1;
                break;
            case 48:
            case 368:
            case 400:
            case 414:
            case 434:
            case 512:
            case 788:
            case 990:
                CurrencyExponent = 3;
                break;
            default:
                break;
        }
        return CurrencyExponent;
    }


    // input tlv list, finds the location of tag and returns it's value

    private String tlvFindGetData(String tlvlist, String tag) {

        if (tlvlist == null && tag == null)
            return null;

        String value = null;
        String len = null;
        byte[] length;
        int findStart, valueStart;

        // Looks for the first place the tag text occurs anywhere in the list, comparing both in
        // upper case. The lower-case tags built by getTLV(int) therefore still match. The first
        // match is treated as the tag itself, and any hit is followed by at least one length byte.
        findStart = tlvlist.toUpperCase().indexOf(tag.toUpperCase());
        if (findStart == -1) {
            return null;
        }
        valueStart = findStart + tag.length();
        // The two characters right after the tag form the first length byte. With "5F2403251231"
        // and tag "5F24", findStart is 0, the length byte is 03, and the value is the six
        // characters "251231".
        len = tlvlist.substring(valueStart, findStart + tag.length() + 2);

        length = hexStringToBytes(len);
        // Short form: with the top bit clear the byte is itself the value length in bytes, so the
        // value covers twice that many hex characters.
        if ((length[0] & 0x80) == 0) {
            value = tlvlist.substring(findStart + tag.length() + 2, findStart
                    + tag.length() + 2 + length[0] * 2);
        } else {
            // Long form (81 xx or 82 xx xx): the low bits give how many length bytes follow, and
            // the value starts after them.
            int lenChars = (length[0] & 0x7F) * 2;
            len = tlvlist.substring(findStart + tag.length() + 2,
                    findStart + tag.length() + 2 + lenChars);
            // For tag "70" followed by "8181", lenChars is 2, the next two characters "81" give
            // 129, and the value spans 258 characters after them.
            int len_temp = Integer.parseInt(len, 16);
            value = tlvlist.substring(findStart + tag.length() + 2 + lenChars,
                    findStart + tag.length() + 2 + lenChars + len_temp * 2);
        }
        return value;
    }

    /**
     * start EMV transaction
     * 启动交易
     *
     * @param amount        set the amount information for emv transaction
     * @param onEmvResponse transaction process callback:callback will called to optimize the process or ask for more information to terminal user during the progress
     */

    public void startEMV(Amount amount, TransRequest transRequest, final OnEmvResponse onEmvResponse) {
        // A missing callback or request ends silently, because there is no one to report to. The
        // failures checked later in this method are reported through onEndProcess.
        if (onEmvResponse == null) {
            return;
        }
        if (transRequest == null) {
            return;
        }
        // On the F100 model the transaction is refused with code 21 before any stored state is
        // reset.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            onEmvResponse.onEndProcess(21, null);
            return;
        }
        Map<ITag, TLV> tagMap = new HashMap<>();
        // Clears the card type and the stored search error, so results from an earlier transaction
        // cannot change this one's outcome. The stored PAN is cleared later, by searchCard.
        setTransCardtype(0);
        fallback = 0;
        final IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
        if (iServiceManager == null) {
            onEmvResponse.onEndProcess(-536674303, null);
            return;
        }

        // Both values are stored for searchCard, so a search uses the beep and reader settings of
        // the most recently started transaction.
        isNeedBeep = transRequest.isNeedBeep();
        cardTypeSupport = transRequest.getCardType();

        if (amount != null) {
            // Negative amounts end the transaction with code 1 before any TLV is built; zero
            // amounts pass.
            if (amount.getmAmount() < 0 || amount.getmOtherAmount() < 0) {
                onEmvResponse.onEndProcess(1, null);
                return;
            }
            // Amounts are written as 12 decimal digits and packed two per byte, giving six bytes:
            // 1050 becomes "000000001050" and then 00 00 00 00 10 50. An amount longer than twelve
            // digits would produce more than six bytes.
            String azAmount = String.format(Locale.US, "%012d", amount.getmAmount());
            String azOtherAmount = String.format(Locale.US,
                    "%012d", amount.getmOtherAmount());

            Log.e("FTSDK", "azAmount " + azAmount);

            TLV tlv = new TLV(PaymentTags.AMOUNT_AUTHORIZED_NUMERIC,
                    hexToBytes(azAmount));
            tagMap.put(PaymentTags.AMOUNT_AUTHORIZED_NUMERIC, tlv);

            tlv = new TLV(PaymentTags.AMOUNT_OTHER_NUMERIC, hexToBytes(azOtherAmount));
            tagMap.put(PaymentTags.AMOUNT_OTHER_NUMERIC, tlv);
        }

        // The transaction type is written as two decimal digits and packed into one byte, so type
        // 9 becomes 0x09 and type 20 becomes 0x20. A value above 99 would give three digits, and
        // hexToBytes keeps only the first two.
        String azTransType = String.format(Locale.US, "%02d", transRequest.getmTransType());
        Log.e("FTSDK", "azTransType " + azTransType);
        TLV tlv = new TLV(PaymentTags.TRANSACTION_TYPE, hexToBytes(azTransType));
        tagMap.put(PaymentTags.TRANSACTION_TYPE, tlv);

        // The currency code is read as a hex string and packed unchanged, so the caller passes it
        // already in hex, with two characters for each byte.
        if (transRequest.getmCurrencyCode() != null) {
            tlv = new TLV(PaymentTags.TRANSACTION_CURRENCY_CODE,
                    hexToBytes(transRequest.getmCurrencyCode()));
            tagMap.put(PaymentTags.TRANSACTION_CURRENCY_CODE, tlv);
        }
        // additional
        String magFallback;
        // This flag is inverted relative to the request: enabling service-code processing sends
        // 00, and disabling it sends 01.
        if (transRequest.isMagTransServiceCodeProcess()) {
            magFallback = "00";
        } else {
            magFallback = "01";
        }
        tlv = new TLV(PaymentTags.FT_MAG_TRAMS_FALLBACK_FLAG, hexToBytes(magFallback));
        tagMap.put(PaymentTags.FT_MAG_TRAMS_FALLBACK_FLAG, tlv);

        String magQuickPass;
        // The quick-pass flag and the PIN-skip flag below both send 01 for true and 00 for false.
        if (transRequest.isMagTransQuickPass()) {
            magQuickPass = "01";
        } else {
            magQuickPass = "00";
        }
        tlv = new TLV(PaymentTags.FT_MAG_QUICK_PASS, hexToBytes(magQuickPass));
        tagMap.put(PaymentTags.FT_MAG_QUICK_PASS, tlv);

        String pinSkip;
        if (transRequest.isVerifyPinSkip()) {
            pinSkip = "01";
        } else {
            pinSkip = "00";
        }
        TLV tlv2 = new TLV(PaymentTags.FT_VERIFY_PIN_SKIP, hexToBytes(pinSkip));
        tagMap.put(PaymentTags.FT_VERIFY_PIN_SKIP, tlv2);

        // The see-phone tag is added only when the flag is enabled; otherwise the tag is left out
        // rather than sent as zero.
        if (transRequest.isSeePhoneContinueTrans()) {
            tlv2 = new TLV(PaymentTags.FT_AMEX_SEE_PHONE_FLAG, new byte[]{0x01});
            tagMap.put(PaymentTags.FT_AMEX_SEE_PHONE_FLAG, tlv2);
        }

        // The request's additional TLV data is appended as raw text after the built tags, so it
        // must already be a hex TLV string.
        String azTrans = TlvUtil.getTlvString(tagMap);
        if (transRequest.getAdditionalTlvData() != null) {
            azTrans += transRequest.getAdditionalTlvData();
        }
        Log.e("FTSDK", "azTrans " + azTrans);

        try {
            // Each bundle key carries the matching request setting: the kernel wait timeout, the
            // built TLV string, and one switch for each kernel stage callback.
            Bundle bundle = new Bundle();
            bundle.putInt("timeout", transRequest.getMaxTimeoutEMVThreadWait());
            bundle.putString("tlvData", azTrans);
            bundle.putBoolean("finalSelect", transRequest.isFinalSelectCallback());
            bundle.putBoolean("getProcessOption", transRequest.isGetProcessOptionCallback());
            bundle.putBoolean("readRecord", transRequest.isReadRecordCallback());
            bundle.putBoolean("offlineDataAuthentication", transRequest.isOfflineDataAuthenticationCallback());
            bundle.putBoolean("processLimit", transRequest.isProcessLimitCallback());
            bundle.putBoolean("cardHolderVerify", transRequest.isCardHolderVerfyCallback());
            bundle.putBoolean("terminalRiskManage", transRequest.isTerminalRiskCallback());
            bundle.putBoolean("terminalActionAnalysis", transRequest.isTerminalActionAnalysisCallback());
            bundle.putBoolean("issuerAuthentication", transRequest.isIssuerAuthenticationCallback());
            final IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                onEmvResponse.onEndProcess(-536674303, null);
                return;
            }
            // This call only registers the handler; results arrive later through its methods as
            // the kernel reaches each event. Events the handler does not pass to the caller are
            // answered here with respondEvent. Events passed to onEmvResponse leave the reply to
            // the caller.
            iemv.startEMV(bundle, new IEMVEventHandler.Stub() {

                @Override
                public void onAppSelect(boolean b, List<CandidateAID> list) throws RemoteException {
                    // When app-select callbacks are off, the handler answers the kernel itself
                    // with a fixed TLV string, so the transaction does not wait on the caller.
                    // When they are on, each CandidateAID is copied field by field into a
                    // CandidateAIDInfo, and the whole list goes to the caller.
                    if (transRequest.isEnableAppSelectCallback()) {
                        List<CandidateAIDInfo> candidateAIDInfoList = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            CandidateAIDInfo candidateAIDInfo = new CandidateAIDInfo();
                            candidateAIDInfo.setAppname_tag9F12(list.get(i).getAppname_tag9F12());
                            candidateAIDInfo.setAPI_tag87(list.get(i).getAPI_tag87());
                            candidateAIDInfo.setPpse_ASRPD_tag9F0A(list.get(i).getPpse_ASRPD_tag9F0A());
                            candidateAIDInfo.setADF_ASRPD(list.get(i).getADF_ASRPD_tagxxxx());
                            candidateAIDInfo.setCodeTableIndex_tag9F11(list.get(i).getCodeTableIndex_tag9F11());
                            candidateAIDInfo.setApplicationLabel_tag50(list.get(i).getApplicationLabel_tag50());
                            candidateAIDInfo.setDFName_tag84(list.get(i).getDFName_tag84());
                            candidateAIDInfoList.add(candidateAIDInfo);
                        }
                        onEmvResponse.onAppSelect(b, candidateAIDInfoList);
                    } else {
                        iemv.respondEvent("1F660100");
                    }
                }

                @Override
                public void onCardHolderVerify(CVMMethod cvmMethod) throws RemoteException {
                    // pinMode and offlinePinType are set before the caller is notified, so a
                    // StartPinInput call made from inside onPinEntry already takes the right PIN
                    // path.
                    switch (cvmMethod.getCVM()) {
                        case EMV_CVMFLAG_PLOFFLINE_PIN_SIGN:
                            pinMode = 1;
                            offlinePinType = 0;
                            onEmvResponse.onPinEntry(EMV_CVMFLAG_PLOFFLINE_PIN_SIGN);
                            break;
                        case EMV_CVMFLAG_OLPIN_SIGN:
                            pinMode = 0;
                            onEmvResponse.onPinEntry(EMV_CVMFLAG_OLPIN_SIGN);
                            break;
                        case EMV_CVMFLAG_ENOFFLINE_PIN_SIGN:
                            pinMode = 1;
                            offlinePinType = 1;
                            onEmvResponse.onPinEntry(EMV_CVMFLAG_ENOFFLINE_PIN_SIGN);
                            break;
                        default:
                            // Any other CVM code is logged and answered with an empty response, so
                            // the kernel is not left waiting on this event.
                            Log.e("FTSDK", "doCardHolderVerify =================== " + cvmMethod.getCVM());
                            try {
                                iemv.respondEvent(null);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            break;
                    }

                }

                @Override
                public void onUpdateParameters(byte[] bytes) throws RemoteException {
                    // Asks the caller for a new amount and sends back only the two amount tags,
                    // encoded the same way as in startEMV.
                    Amount updatedAmount = onEmvResponse.onUpdateTransAmount();
                    String azAmount = String.format(Locale.US, "%012d", updatedAmount.getmAmount());
                    String azOtherAmount = String.format(Locale.US,
                            "%012d", updatedAmount.getmOtherAmount());
                    Map<ITag, TLV> tagMap = new HashMap<>();
                    TLV tlv = new TLV(PaymentTags.AMOUNT_AUTHORIZED_NUMERIC,
                            hexToBytes(azAmount));
                    tagMap.put(PaymentTags.AMOUNT_AUTHORIZED_NUMERIC, tlv);

                    tlv = new TLV(PaymentTags.AMOUNT_OTHER_NUMERIC, hexToBytes(azOtherAmount));
                    tagMap.put(PaymentTags.AMOUNT_OTHER_NUMERIC, tlv);
                    String azTrans = TlvUtil.getTlvString(tagMap);
                    Log.e("FTSDK", "azTrans " + azTrans);
                    iemv.respondEvent(azTrans);

                }

                @Override
                public void onOnlineProcess(String s) throws RemoteException {
                    // The kernel's string is not passed on; the caller receives null and supplies
                    // the host result itself, for example through setIssuerOnlineResponseData.
                    onEmvResponse.onOnlineProcess(null);

                }

                @Override
                public void onEndProcess(int i, String s) throws RemoteException {
                    // A stored search error takes precedence over the kernel's code, so a failed
                    // card search ends the transaction with that error.
                    if (fallback != 0) {
                        onEmvResponse.onEndProcess(fallback, null);
                    } else
                        onEmvResponse.onEndProcess(i, null);
                    // Resetting pinMode to 0 makes the next transaction start from online PIN.
                    pinMode = PIN_CANCELED_BY_USER;
                }

                @Override
                public void onObtainData(int identifier, byte[] name, byte[] value) throws RemoteException {
                    onEmvResponse.onObtainData(identifier, name, value);
                }

                @Override
                public void onSendOut(int identifier, byte[] value) throws RemoteException {
                    // Identifier 7 is treated as the card's PAN: its bytes are hex-encoded, kept
                    // in the static pan for later online PIN blocks, and shown to the caller. Data
                    // sent out under any other identifier is dropped.
                    if (identifier == 7) {
                        pan = bytesToHex(value);
                        onEmvResponse.onDisplayPanInfo(pan);
                    }

                }

                @Override
                public void onWaitCard(int mode) throws RemoteException {
                    // Mode 1 asks the caller to present the card again; any other mode asks for a
                    // first search.
                    if (mode == 1)

                        onEmvResponse.onSearchCardAgain();
                    else
                        onEmvResponse.onSearchCard();

                }

                // Passed to the caller with the kernel's code, whereas the thread-based variants
                // answer this event themselves.
                @Override
                public void onProcessInteractionPoint(int errorCode) throws RemoteException {
                    onEmvResponse.onProcessInteractionPoint(errorCode);
                }

            });
        } catch (RemoteException e) {
            e.printStackTrace();
            // A remote failure while starting is reported with an empty string as the second
            // argument, where the other reports pass null.
            onEmvResponse.onEndProcess(-536674302, "");
        }

    }

    /**
     * stop EMV transaction
     */
    public void stopEMV() {
        // Fails silently: on F100, without a service or EMV interface, or after a remote error,
        // nothing is reported to the caller.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return;
        }
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return;
            }
            IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                return;
            }
            iemv.stopEMV();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Responds to a pending EMV event with the given TLV list.
     *
     * @param tlvList TLV data to pass to the kernel, may be null
     * @return result from the service
     */
    public int respondEvent(String tlvList) {
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return 21;
        }
        // result starts at the remote-failure code, so a RemoteException returns -536674302. A
        // missing service manager or EMV interface returns -536674303 instead.
        int result = -536674302;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                return -536674303;
            }
            result = iemv.respondEvent(tlvList);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * configure transaction data, e.g. amount /currency code
     */
    public int setTLV(String tag, String value) {
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return 21;
        }
        int result = -536674302;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                return -536674303;
            }
            // Null arguments are checked only after the service lookup, so a missing service is
            // reported ahead of a bad argument.
            if (tag == null || value == null) {
                return -536674301;
            }
            result = iemv.setTLV(tag, value);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Query internal data dictionary based on the specified tag
     * 根据指定的TAG查询内部已存数据字典
     *
     * @param tagList: In the format of TAG1TAG2 TAG3... Example:
     *                 Query 5F25 tags: tlvlist equals 5F25 Query 5F25 and 5F24 tags: tlvlist equals 5F255F24
     * @return the TLV list found in the internal data dictionary, or null on failure
     */
    public synchronized String getTlvList(String tagList) {
        Log.d("FTSDK", "getTlvList :" + tagList);
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return null;
        }
        // Returns the service's string unchanged. It returns null on F100, without a service, for
        // a null tag list, or after a remote failure. The final log prints -1 as the length when
        // the result is null.
        String result = null;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return null;
            }
            IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                return null;
            }
            if (tagList == null) {
                return null;
            }
            result = iemv.getTlvList(tagList);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.d("FTSDK", "result length:" + (result == null ? -1 : result.length()));
        return result;
    }


    /**
     * Copies the bytes of the whole string the service returns for tag into outData and reports
     * their count in outDataLen[0]. Unlike the int overload, this keeps the tag and length
     * headers. outData must be big enough for the result or arraycopy throws, and outDataLen needs
     * at least one element.
     */
    public synchronized void getTLV(String tag, byte[] outData, int[] outDataLen) {
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return;
        }
        // The length is zeroed before the other checks, so each later early return reports zero
        // bytes. On F100 it is not touched.
        outDataLen[0] = 0;
        if (outData == null) {
            return;
        }
        Log.d("FTSDK", "getTLV :" + tag);
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                Log.d("FTSDK", "iServiceManager = null");
                return;
            }
            IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                Log.d("FTSDK", "iemv = null");
                return;
            }
            String result = iemv.getTlvList(tag);
            if (result == null) {
                Log.d("FTSDK", "result = null");

                return;
            }
            if (result.length() == 0) {
                Log.d("FTSDK", "result.length() == 0");
                return;
            }
            Log.d("FTSDK", "getTLV result length:" + result.length());
            // The service's hex text is turned into raw bytes, half as many as there are
            // characters.
            byte[] data = hexStringToBytes(result);
            System.arraycopy(data, 0, outData, 0, data.length);
            outDataLen[0] = data.length;
        } catch (RemoteException e) {
        }
    }

    /**
     * gets the value in the internal data dictionary based on the specified tag value
     * 根据指定的TAG查询内部已存数据字典值
     */
    public synchronized void getTLV(int tag, byte[] outData, int[] outDataLen) {
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return;
        }
        outDataLen[0] = 0;
        Log.d("FTSDK", "getTLV :" + tag);
        if (outData == null) {
            return;
        }
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return;
            }
            IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                return;
            }
            // Integer.toHexString gives lower case without leading zeros, so 0x9F26 becomes "9f26"
            // and 0x5A becomes "5a". tlvFindGetData upper-cases both sides, so the search still
            // matches.
            String tagstr = Integer.toHexString(tag);
            String result = iemv.getTlvList(tagstr);
            if (result == null) {
                return;
            }
            // Only the value part reaches outData: for a result "9F2608" followed by sixteen hex
            // characters, the eight bytes after the length byte are copied.
            String value = tlvFindGetData(result, tagstr);
            if (value == null) {
                return;
            }
            Log.d("FTSDK", "getTLV result length:" + value.length());
            byte[] data = hexStringToBytes(value);
            System.arraycopy(data, 0, outData, 0, data.length);
            outDataLen[0] = data.length;
        } catch (RemoteException e) {

        }
    }

    /**
     * Sets the default ICS capabilities and the default EMV application parameters.
     * 设定 EMV 应用程序参数
     */
    public int setDefaultAppParameters(byte[] tlvSet) {
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return 21;
        }
        int result = -536674302;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                return -536674303;
            }
            // The ICS is built from a new ICSparameter, so its default flags are sent instead of
            // any set by the caller through setICS.
            ICSparameter icsParameter = new ICSparameter();
            ICS ics = new ICS();
            ics.setSupportPSESelection(icsParameter.isEMVSupportPSESelection());
            ics.setSupportCardholderConfirm(icsParameter.isEMVSupportCardholderConfirm());
            ics.setSupportPartialAIDSelect(icsParameter.isEMVSupportPartialAIDSelect());
            ics.setSupportMultiLanguage(icsParameter.isEMVSupportMultiLanguage());
            ics.setSupportASRPD(icsParameter.isEMVSupportASRPD());
            ics.setSupportRevocationOfIssuerPubKeyCert(icsParameter.isEMVSupportRevocationOfIssuerPubKeyCert());
            ics.setSupportDefaultDDOL(icsParameter.isEMVSupportDefaultDDOL());
            ics.setSupportPINBypass(icsParameter.isEMVSupportPINBypass());
            ics.setSupportSubsequentPINBypass(icsParameter.isEMVSupportSubsequentPINBypass());
            ics.setSupportGetPINTryCounter(icsParameter.isEMVSupportGetPINTryCounter());
            ics.setSupportExceptionFile(icsParameter.isEMVSupportExceptionFile());
            ics.setSupportDefaultActionCodeSkipped(icsParameter.isEMVSupportDefaultActionCodeSkipped());
            ics.setSupportForcedOnline(icsParameter.isEMVSupportForcedOnline());
            ics.setSupportForcedAcceptance(icsParameter.isEMVSupportForcedAcceptance());
            ics.setSupportAdvice(icsParameter.isEMVSupportAdvice());
            ics.setSupportIssuerReferral(icsParameter.isEMVSupportIssuerReferral());
            ics.setSupportDefaultTDOL(icsParameter.isEMVSupportDefaultTDOL());
            // The setICS result is ignored; only setDefaultAppParameters decides the return value,
            // which stays -536674302 if a remote call throws.
            iemv.setICS(ics);
            result = iemv.setDefaultAppParameters(tlvSet);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * set EMV application capability data
     * 设定 EMV 应用程序能力
     *
     * @param icsParameter
     * @return 0 表示成功，其他表示失败
     */
    public int setICS(ICSparameter icsParameter) {
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return 21;
        }
        // The seventeen capability flags are copied one to one from the caller's ICSparameter into
        // the service's ICS type.
        ICS ics = new ICS();
        int ret = -536674302;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }

            IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                return -536674303;
            }
            // A null parameter object returns -536674301, checked only after the service lookup
            // has succeeded.
            if (icsParameter == null) {
                return -536674301;
            }
            ics.setSupportPSESelection(icsParameter.isEMVSupportPSESelection());
            ics.setSupportCardholderConfirm(icsParameter.isEMVSupportCardholderConfirm());
            ics.setSupportPartialAIDSelect(icsParameter.isEMVSupportPartialAIDSelect());
            ics.setSupportMultiLanguage(icsParameter.isEMVSupportMultiLanguage());
            ics.setSupportASRPD(icsParameter.isEMVSupportASRPD());
            ics.setSupportRevocationOfIssuerPubKeyCert(icsParameter.isEMVSupportRevocationOfIssuerPubKeyCert());
            ics.setSupportDefaultDDOL(icsParameter.isEMVSupportDefaultDDOL());
            ics.setSupportPINBypass(icsParameter.isEMVSupportPINBypass());
            ics.setSupportSubsequentPINBypass(icsParameter.isEMVSupportSubsequentPINBypass());
            ics.setSupportGetPINTryCounter(icsParameter.isEMVSupportGetPINTryCounter());
            ics.setSupportExceptionFile(icsParameter.isEMVSupportExceptionFile());
            ics.setSupportDefaultActionCodeSkipped(icsParameter.isEMVSupportDefaultActionCodeSkipped());
            ics.setSupportForcedOnline(icsParameter.isEMVSupportForcedOnline());
            ics.setSupportForcedAcceptance(icsParameter.isEMVSupportForcedAcceptance());
            ics.setSupportAdvice(icsParameter.isEMVSupportAdvice());
            ics.setSupportIssuerReferral(icsParameter.isEMVSupportIssuerReferral());
            ics.setSupportDefaultTDOL(icsParameter.isEMVSupportDefaultTDOL());
            ret = iemv.setICS(ics);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * manage EMV application, add/del app info.
     * 管理EMV应用
     * 新增、删除EMV应用
     *
     * @param action management action
     * @param tlvSet TLV-encoded application parameters
     */
    public int manageEmvAppParameters(int action, byte[] tlvSet) {
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return 21;
        }
        int result = -536674302;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }

            IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                return -536674303;
            }

            // action and tlvSet are passed through unchanged; the service decides what each action
            // value does and what the result means.
            result = iemv.manageEmvAppParameters(action, tlvSet);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * manage EMV contactless app, add/del app info.
     * 管理非接应用
     * 新增、删除非接应用
     *
     * @param action management action
     * @param tlvSet TLV-encoded application parameters
     */
    public int manageEmvclAppParameters(int action, byte[] tlvSet) {
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return 21;
        }
        int result = -536674302;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }

            IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                return -536674303;
            }

            // Same pass-through as the contact version, sent to the contactless application table
            // instead.
            result = iemv.manageEmvclAppParameters(action, tlvSet);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * management EMV contactless DRL data
     * 管理电子现金DRL数据
     *
     * @param action management action
     * @param tlvSet TLV-encoded DRL data
     */
    public int manageDRL(int action, byte[] tlvSet) {
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return 21;
        }
        int result = -536674302;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }

            IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                return -536674303;
            }

            // action and tlvSet go to the service unchanged, and the service's result is returned
            // as is.
            result = iemv.manageDRL(action, tlvSet);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * management EMV contactless PRmacq data
     * 管理电子现金PRmacq数据
     *
     * @param action management action
     * @param tlvSet TLV-encoded PRmacq data
     */
    public int managePRmacq(int action, byte[] tlvSet) {
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return 21;
        }
        int result = -536674302;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }

            IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                return -536674303;
            }
            // Same pass-through pattern, with -536674302 kept as the result if the remote call
            // throws.
            result = iemv.managePRmacq(action, tlvSet);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * management EMV public key, add/del CAPK
     * 管理密钥
     * 设置CAPK
     *
     * @param action management action; for action 2 the key data is not passed
     * @param pubKey refer to CAPublicKey
     */
    public int manageCAPubKey(int action, CAPublicKeyInfo pubKey) {
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return 21;
        }
        int result = -536674302;
        CAPublicKey caPublicKey = new CAPublicKey();
        // For action 2 no fields are copied and pubKey is never read, so it may be null. Any other
        // action reads all eight fields and needs a non-null pubKey. The copy runs before the
        // service lookup.
        if (action != 2) {
            caPublicKey.setAlg(pubKey.getAlg());
            caPublicKey.setDigest(pubKey.getDigest());
            caPublicKey.setDigestFlag(pubKey.getDigestFlag());
            caPublicKey.setExpDate(pubKey.getExpDate());
            caPublicKey.setExponent(pubKey.getExponent());
            caPublicKey.setIndex(pubKey.getIndex());
            caPublicKey.setPubKey(pubKey.getPubKey());
            caPublicKey.setRid(pubKey.getRid());
        }
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }

            IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                return -536674303;
            }

            result = iemv.manageCAPubKey(action, caPublicKey);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * PIN initialization.
     *
     * @return the random value returned by the service, or null on failure
     */
    public String initPinEntry() {
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return null;
        }
        String random = null;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return null;
            }
            IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                return null;
            }
            // The service's string is returned unchanged; null stands for every failure, including
            // F100 and a remote error.
            random = iemv.initPinEntry();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return random;
    }

    /**
     * Online PIN entry.
     * 在线 PIN 处理程序
     *
     * @param timeout              Timeout
     * @param keyType              Working key type
     * @param keyIndex             The index number of the key
     * @param pinBlockFormat       PIN block format
     * @param pan                  PAN used to format the PIN block
     * @param policy               Password verification policy flags
     * @param keyWorkAlg           Working key algorithm
     * @param pinpadRegionTypeInfo Pinpad configuration information
     * @param onPinEntryCallback   PIN input callback
     */
    private void inputOnlinePin(int timeout, int keyType, int keyIndex, int pinBlockFormat,
                                           String pan, int policy, byte[] keyWorkAlg, PinpadRegion pinpadRegionTypeInfo, final OnPinEntryCallback onPinEntryCallback) {
        if (onPinEntryCallback == null) {
            return;
        }
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            onPinEntryCallback.onError(21);
            return;
        }

        Bundle bundle = new Bundle();
        // The key type goes in the high byte and the key index in the low byte: type 2 with index
        // 5 gives 0x205, that is 517. An index above 255 would overlap the type bits.
        int Pinkeyindx = (keyType << 8) | keyIndex;
        bundle.putInt("timeout", timeout);
        bundle.putInt("pinBlockFormat", pinBlockFormat);
        // The PAN text is converted from hex to bytes; a null or empty PAN puts a null array in
        // the bundle.
        bundle.putByteArray("formatPan", hexStringToBytes(pan));
        // The whole policy word built by InternalStartPinInput travels under the bypass key,
        // including the length limits and option bits.
        bundle.putInt("bypass", policy);
        bundle.putByteArray("keyworkalg", keyWorkAlg);
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                onPinEntryCallback.onError(-536674303);
                return;
            }
            IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                onPinEntryCallback.onError(-536674303);
                return;
            }
            // The listener forwards each event unchanged to onPinEntryCallback;
            // InternalStartPinInput adds timeout mapping and logging on top.
            iemv.inputOnlinePin(Pinkeyindx, bundle, pinpadRegionTypeInfo, new IPinEntryListener.Stub() {
                @Override
                public void onCancel() throws RemoteException {
                    onPinEntryCallback.onCancel();
                }

                @Override
                public void onConfirm(byte[] bytes) throws RemoteException {
                    onPinEntryCallback.onConfirm(bytes);
                }

                @Override
                public void onError(int i) throws RemoteException {
                    onPinEntryCallback.onError(i);
                }

                @Override
                public void onKeyDown(int length, int key) throws RemoteException {
                    onPinEntryCallback.onKeyDown(length, key);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            onPinEntryCallback.onError(-536674302);
        }
    }

    /**
     * offline PIN entry
     * 脱机PIN 处理程序
     *
     * @param timeout              Timeout
     * @param pinMode              Offline PIN type
     * @param policy               Password verification policy flags
     * @param pinpadRegionTypeInfo Pinpad configuration information
     * @param onPinEntryCallback   PIN input callback
     */
    private void verifyOfflinePin(int timeout, int pinMode, int policy,
                                             PinpadRegion pinpadRegionTypeInfo,
                                             final OnPinEntryCallback onPinEntryCallback) {
        if (onPinEntryCallback == null) {
            return;
        }
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            onPinEntryCallback.onError(21);
            return;
        }

        // Unlike online entry, no key, block format or PAN is sent. The bytes the service returns
        // reach onConfirm, where InternalStartPinInput reads them as a status word.
        Bundle bundle = new Bundle();
        bundle.putInt("timeout", timeout);
        bundle.putInt("bypass", policy);
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                onPinEntryCallback.onError(-536674303);
                return;
            }
            IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                onPinEntryCallback.onError(-536674303);
                return;
            }
            // pinMode here is the offline PIN kind chosen by the caller, not the class field of
            // the same name.
            iemv.verifyOfflinePin(pinMode, bundle, pinpadRegionTypeInfo, new IPinEntryListener.Stub() {
                @Override
                public void onCancel() throws RemoteException {
                    onPinEntryCallback.onCancel();
                }

                @Override
                public void onConfirm(byte[] bytes) throws RemoteException {
                    onPinEntryCallback.onConfirm(bytes);
                }

                @Override
                public void onError(int i) throws RemoteException {
                    onPinEntryCallback.onError(i);
                }

                @Override
                public void onKeyDown(int length, int key) throws RemoteException {
                    onPinEntryCallback.onKeyDown(length, key);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            onPinEntryCallback.onError(-536674302);
        }
    }


    /**
     * search for a card using the card types set by the last transaction request
     * CARD_TYPE_NONE: 0x00, CARD_TYPE_IC: 0x01, CARD_TYPE_RF:0x02, CARD_TYPE_MAG:0x08
     *
     * @param onSearchCardCallback searches for results from the callback interface
     */
    public void searchCard(int timeout, final OnSearchCardCallback onSearchCardCallback) {
        if (onSearchCardCallback == null) {
            return;
        }
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            onSearchCardCallback.onError(21);
            return;
        }
        Bundle bundle = new Bundle();
        String SUPPORT_IC_CARD = "supportICCard";
        String SUPPORT_MAG_CARD = "supportMagCard";
        String SUPPORT_RF_CARD = "supportRFCard";
        // Clearing the stored error here means only this search's onError can override the
        // transaction's end code.
        fallback = 0;
        pan = null;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                onSearchCardCallback.onError(-536674303);
                return;
            }

            // The beep happens before the EMV interface is fetched, and a missing buzzer aborts
            // the whole search with -536674303.
            if (isNeedBeep) {
                IBuzzer mIBuzzer = IBuzzer.Stub.asInterface(iServiceManager.getBuzzer());
                if (mIBuzzer == null) {
                    onSearchCardCallback.onError(-536674303);
                    return;
                }
                // The F210 model passes 1 as the last beep argument; other models pass 0.
                if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F210) {
                    mIBuzzer.beep(1, 0, 200, 1);
                } else {
                    mIBuzzer.beep(1, 0, 200, 0);
                }
            }

            bundle.putInt("timeout", timeout);
            // With a mask of 0 no reader keys are set at all; otherwise each reader is enabled or
            // disabled explicitly. A mask of 0x0B enables all three, and 0x03 enables IC and RF
            // while disabling the stripe reader.
            if (cardTypeSupport != 0x00) {
                if ((cardTypeSupport & 0x01) == 0x01) {
                    bundle.putBoolean(SUPPORT_IC_CARD, true);
                } else {
                    bundle.putBoolean(SUPPORT_IC_CARD, false);
                }

                if ((cardTypeSupport & 0x02) == 0x02) {
                    bundle.putBoolean(SUPPORT_RF_CARD, true);
                } else {
                    bundle.putBoolean(SUPPORT_RF_CARD, false);
                }

                if ((cardTypeSupport & 0x08) == 0x08) {
                    bundle.putBoolean(SUPPORT_MAG_CARD, true);
                } else {
                    bundle.putBoolean(SUPPORT_MAG_CARD, false);
                }
            }
            IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                onSearchCardCallback.onError(-536674303);
                return;
            }
            iemv.searchCard(bundle, new ISearchCardListener.Stub() {
                @Override
                public void onCardInsert() throws RemoteException {
                    // Each success stores the card type before notifying the caller, so a
                    // StartPinInput call from onSuccess already sees it.
                    setTransCardtype(1);
                    onSearchCardCallback.onSuccess(1, null);
                }

                @Override
                public void onCardTapped() throws RemoteException {
                    setTransCardtype(2);
                    onSearchCardCallback.onSuccess(2, null);
                }

                @Override
                public void onCardSwiped(Bundle bundle) throws RemoteException {
                    TrackData trackData = new TrackData();
                    try {
                        // Each track arrives as two leading bytes, read as a big-endian status and
                        // stored through the errode setters, followed by the track text decoded as
                        // GB18030. For {0x00, 0x02, '1', '2'} the status is 2 and the text is
                        // "12".
                        byte[] data = bundle.getByteArray("TRACK1");
                        String track;
                        // Track 1 stores its status whenever at least two bytes arrive, even with
                        // no text; tracks 2 and 3 store it only when text follows.
                        if (data == null || data.length < 2) {
                            trackData.setTrack1Data(null);
                        } else {
                            trackData.setTrack1errode(((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
                            if (data.length - 2 > 0) {
                                byte[] temp = new byte[data.length - 2];
                                System.arraycopy(data, 2, temp, 0, (data.length - 2));
                                track = new String(temp, "gb18030");
                                trackData.setTrack1Data(track);
                            } else {
                                trackData.setTrack1Data(null);
                            }
                        }

                        data = bundle.getByteArray("TRACK2");
                        if (data == null || data.length < 2) {
                            trackData.setTrack2Data(null);
                        } else if (data.length - 2 > 0) {
                            byte[] temp = new byte[data.length - 2];
                            trackData.setTrack2errode(((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
                            System.arraycopy(data, 2, temp, 0, (data.length - 2));
                            track = new String(temp, "gb18030");
                            trackData.setTrack2Data(track);
                        } else {
                            trackData.setTrack2Data(null);
                        }

                        data = bundle.getByteArray("TRACK3");
                        if (data == null || data.length < 2) {
                            trackData.setTrack3Data(null);
                        } else if (data.length - 2 > 0) {
                            byte[] temp = new byte[data.length - 2];
                            trackData.setTrack3errode(((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
                            System.arraycopy(data, 2, temp, 0, (data.length - 2));
                            track = new String(temp, "gb18030");
                            trackData.setTrack3Data(track);
                        } else {
                            trackData.setTrack3Data(null);
                        }
                        // The stripe type is stored only after all three tracks decode. An
                        // exception while decoding reports -536674301 and leaves the type
                        // unchanged.
                        setTransCardtype(8);
                        onSearchCardCallback.onSuccess(8, trackData);
                    } catch (Exception e) {
                        onSearchCardCallback.onError(-536674301);
                    }
                }

                @Override
                public void onError(int i) throws RemoteException {
                    // Storing the error makes the EMV end callbacks report it instead of the
                    // kernel's own code.
                    fallback = i;
                    onSearchCardCallback.onError(i);
                }
            });

        } catch (RemoteException e) {
            e.printStackTrace();
            onSearchCardCallback.onError(-536674302);
        }

    }


    private int switchDebug_F200(int flag) {
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -1;
            }
            IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                return -1;
            }
            return iemv.switchDebug(flag);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    private int switchDebug_F100(int flag) {
        try {
            IServiceManagerF100 iServiceManagerF100 = ServiceManager.getServiceManagerF100(context);
            if (iServiceManagerF100 == null) {
                return -1;
            }
            ISystemInsiderF100 iSystemInsiderF100 = ISystemInsiderF100.Stub.asInterface(iServiceManagerF100.getSystemInsider());
            if (iSystemInsiderF100 == null) {
                return -1;
            }
            return iSystemInsiderF100.switchDebug(flag);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * F100 goes through the system-insider interface and other models through IEMV. Both helpers
     * return -1 when a service is missing or the remote call throws.
     */
    public int switchDebug(int flag) {
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return switchDebug_F100(flag);
        } else {
            return switchDebug_F200(flag);
        }
    }

    private static final char[] CS = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex with the high nibble first, used for the PAN and for logging offline PIN
     * results.
     */
    private String bytesToHex(byte[] bs) {
        char[] cs = new char[bs.length * 2];
        int i = 0;
        for (byte n : bs) {
            cs[i++] = CS[(n >> 4) & 0xF];
            cs[i++] = CS[(n >> 0) & 0xF];
        }
        return new String(cs);
    }

    /**
     * Start the enter PIN window
     *
     * @param pinSetting       Password setup information
     * @param pinInputListener Password input callback
     */
    public void StartPinInput(PinSeting pinSetting, OnPinInputListener pinInputListener) {
        if (pinInputListener == null) {
            return;
        }
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            pinInputListener.onError(21);
            return;
        }
        // Passes null as the region callback, so the keyboard region is requested with no
        // callback.
        InternalStartPinInput(pinSetting, pinInputListener, null);
    }


    /**
     * Start the enter PIN window
     *
     * @param pinSetting        Password setup information
     * @param pinInputListener  Password input callback
     * @param getRegionCallBack This callback returns the type of keyboard to region information (only for software keyboards)
     */
    public void StartPinInput(PinSeting pinSetting, OnPinInputListener pinInputListener, GetRegionCallBack getRegionCallBack) {
        if (pinInputListener == null) {
            return;
        }
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            pinInputListener.onError(21);
            return;
        }
        // Same checks as the other overload, but passes the caller's region callback through to
        // the keyboard setup.
        InternalStartPinInput(pinSetting, pinInputListener, getRegionCallBack);
    }


    private void InternalStartPinInput(PinSeting pinSetting, OnPinInputListener pinInputListener, GetRegionCallBack getRegionCallBack) {
        if (pinInputListener == null) {
            return;
        }
        try {
            // keyboardInit receives the listener and returns a status. A non-zero status stops
            // here without any callback from this method.
            int ret = pinSetting.keyboardInit(pinInputListener);
            if (ret != 0)
                return;

            final IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                pinInputListener.onError(-536674303);
                return;
            }
            final IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                pinInputListener.onError(-536674303);
                return;
            }
            // Bit 0 of the policy word requests online PIN bypass.
            int policy = 0x00;
            if (pinSetting.getOnlinePinByPass()) {
                policy = 0x01;
            }

            // Lengths must satisfy 1 <= min <= max <= 15. This keeps max inside its 4-bit field
            // and min inside bits 8 to 11, so neither overlaps the 0x1000 option bit. A violation
            // reports -536674301.
            if (pinSetting.getMinPinLen() < 1) {
                pinInputListener.onError(-536674301);
                return;
            } else if (pinSetting.getMaxPinLen() > 15) {
                pinInputListener.onError(-536674301);
                return;
            } else if (pinSetting.getMinPinLen() > pinSetting.getMaxPinLen()) {
                pinInputListener.onError(-536674301);
                return;
            } else {
                // maximum length in bits 4-7, minimum length in bits 8 and up
                policy = policy | (pinSetting.getMaxPinLen() << 4);
                policy = policy | (pinSetting
                        .getMinPinLen() << 8);
                // For min 4, max 12, bypass on and no options, the policy is 0x01 | 0xC0 | 0x400 =
                // 0x4C1. The options then add 0x02, 0x04, 0x08 or 0x1000.
                if (pinSetting.getOptionZeroPinLen() != 0)

                {
                    policy = policy | 0x02;
                }
                if (pinSetting.getOptionPinLenLessThanMinValue() != 0)

                {
                    policy = policy
                            | 0x04;
                }
                if (pinSetting.getOptionFixedPinLen() != 0)

                {
                    policy = policy | 0x08;
                }
                // 0x1000 is bit 12, just above the highest bit a minimum of 15 can reach, which is
                // bit 11.
                if (pinSetting.getOptionAllowGreaterThanMaxValue() != 0)

                {
                    policy = policy | 0x1000;
                }
            }
            int timeout = pinSetting.getTimeout();
            // The working key algorithm is sent as a one-byte array, with 0 when none is set.
            final byte[] keyWorkAlg = new byte[1];
            if (pinSetting.getWorkingKeyAlg() != 0) {
                keyWorkAlg[0] = pinSetting.getWorkingKeyAlg();
            } else {
                keyWorkAlg[0] = 0x00;
            }
            // magnetic stripe transactions always use online PIN
            if (getTransCardtype() == 8) {
                pinMode = 0;
            }
            // pin mode 0: online PIN, otherwise offline PIN
            if (pinMode == 0)

            {
                // The online path takes the block format, key index and key type from the
                // settings.
                final int format = pinSetting.getOnlinePinBlockFormat();
                final int keyIndex = pinSetting.getOnlinePinKeyIndex();
                final int keyType = pinSetting.getOnlinePinKeyType();
                // A PAN given in the settings takes precedence over the one captured from the
                // kernel.
                String pan = pinSetting.getPan();
                // Falls back to the PAN captured by onSendOut for the card of the last search,
                // which is null if that card's PAN has not been sent.
                if (pan == null)
                    pan = Emv.pan;
                // The settings build the pinpad region, using the region callback when one was
                // given, and the service receives it as the keypad layout.
                PinpadRegion safeKeyboard =pinSetting.getSafeKeyboard(getRegionCallBack);
                this.inputOnlinePin(timeout, keyType, keyIndex,
                        format, pan, policy, keyWorkAlg, safeKeyboard,
                        new OnPinEntryCallback() {
                            @Override
                            public void onCancel() {
                                Log.e("FTSDK", "inputOnlinePin onCancel");
                                pinInputListener.onCancel();
                            }

                            @Override
                            public void onConfirm(byte[] result) {
                                Log.e("FTSDK", "inputOnlinePin onConfirm");
                                pinInputListener.onSuccess(result);
                            }

                            @Override
                            public void onError(int i) {
                                Log.e("FTSDK", "inputOnlinePin onError " + i);
                                // Error 89 is reported as a timeout; every other error goes to
                                // onError unchanged.
                                if (i == 89) {
                                    pinInputListener.onTimeout();
                                } else {
                                    pinInputListener.onError(i);
                                }
                            }

                            @Override
                            public void onKeyDown(int length, int key) {
                                Log.e("FTSDK", "inputOnlinePin onKeyDown" + length + "  " + key);
                                pinInputListener.onDispalyPin(length, key);
                            }
                        });

            } else {
                // Offline entry uses offlinePinType from the last cardholder-verification callback
                // to pick the kind of offline PIN.
                this.verifyOfflinePin(timeout, offlinePinType, policy, pinSetting.getSafeKeyboard(getRegionCallBack),
                        new OnPinEntryCallback() {
                            @Override
                            public void onCancel() {
                                Log.e("FTSDK", "verifyOfflinePin onCancel =================== ");
                                pinInputListener.onCancel();
                            }

                            @Override
                            public void onConfirm(byte[] result) {
                                // status word 0x9000 means the PIN was verified
                                int ret = ((result[0] & 0xFF) << 8) | (result[1] & 0xFF);
                                // Any other status word is passed to onError as an int: status
                                // bytes 63 C1 arrive as 0x63C1, that is 25537. On success the
                                // listener gets null instead of the bytes.
                                if (ret == 0x9000) {
                                    Log.e("FTSDK", "verifyOfflinePin onConfirm =================== " + bytesToHex(result));
                                    pinInputListener.onSuccess(null);
                                } else {
                                    Log.e("FTSDK", "verifyOfflinePin onError =================== " + bytesToHex(result));
                                    pinInputListener.onError(ret);
                                }
                            }

                            @Override
                            public void onError(int i) {
                                // Same mapping as online entry: 89 becomes onTimeout, and any
                                // other code goes to onError.
                                if (i == 89) {
                                    pinInputListener.onTimeout();
                                } else {
                                    pinInputListener.onError(i);
                                }
                            }

                            @Override
                            public void onKeyDown(int length, int key) {
                                pinInputListener.onDispalyPin(length, key);
                            }
                        });
            }
        } catch (RemoteException e) {
            // A remote failure resets pinMode to 0, so the next attempt starts from online PIN.
            pinMode = 0;
            e.printStackTrace();
            pinInputListener.onError(-536674302);
        }

    }

    /**
     * Transmit online transaction results to kernel
     *
     * @param onlineResult               online result: 0 or 1
     * @param AuthenticationCode         not used
     * @param AuthenticationResponseCode value of tag 8A
     * @param issuerAuthenticationData   setTLV 中 91的值
     * @param issuerScript71             value of tag 71
     * @param issuerScript72             value of tag 72
     */
    public int setIssuerOnlineResponseData(int onlineResult, String AuthenticationCode,
                                           String AuthenticationResponseCode, String issuerAuthenticationData,
                                           String issuerScript71, String issuerScript72) {
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return 21;
        }
        try {
            IServiceManager iServiceManager = ServiceManager
                    .getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }
            IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                return -536674303;
            }
            // onlineResult is written to tag 1F11 first, as 00 or 01. Any other value returns
            // -536674301 before anything is sent.
            if (onlineResult == 0) {
                iemv.setTLV("1F11", "00");

            } else if (onlineResult == 1) {
                iemv.setTLV("1F11", "01");
            } else {
                return -536674301;
            }

            if (AuthenticationResponseCode != null) {
                // The response code text becomes the hex of its bytes in the platform default
                // charset, so "00" is sent as "3030". The other three values must already be hex
                // strings.
                iemv
                        .setTLV("8A", toHexString(AuthenticationResponseCode
                                .getBytes()));
            }

            if (issuerAuthenticationData != null) {
                iemv.setTLV("91", issuerAuthenticationData);
            }

            if (issuerScript71 != null) {
                iemv.setTLV("71", issuerScript71);
            }

            if (issuerScript72 != null) {
                iemv.setTLV("72", issuerScript72);
            }
        } catch (RemoteException e) {
            return -536674302;
        }
        // The return values of the individual setTLV calls are ignored; 0 only means that no
        // remote call threw.
        return 0;
    }

    /**
     * set CRLs
     *
     * @param action management action
     * @param tlvSet TLV-encoded CRL data
     */
    public int setCRL(int action, byte[] tlvSet) {
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return 21;
        }
        int result = -536674302;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }

            IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                return -536674303;
            }

            // action and tlvSet pass to the service unchanged; F100 gives 21 and a missing service
            // gives -536674303.
            result = iemv.setCRL(action, tlvSet);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * set Exception List
     *
     * @param action management action
     * @param tlvSet TLV-encoded exception list data
     */
    public int setExceptionList(int action, byte[] tlvSet) {
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return 21;
        }
        int result = -536674302;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return -536674303;
            }

            IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                return -536674303;
            }

            // Same pass-through as setCRL, sent to the exception list instead.
            result = iemv.setExceptionList(action, tlvSet);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String getSystemProperty() {
        String model;
        try {
            // SystemProperties is a hidden platform class reached through reflection. Any failure
            // there is logged, and the method falls back to Build.MODEL.
            @SuppressLint("PrivateApi") Class<?> classType = Class.forName("android.os.SystemProperties");
            final Method getProperty = classType.getDeclaredMethod("get", String.class);
            // 客制化读取  "ro.ft.product.model"
            model = (String) getProperty.invoke(null, "ro.ft.product.model");
            if (!TextUtils.isEmpty(model)) {
                return model;
            }

            // The standard model property is tried only when the custom one is empty or unset.
            model = (String) getProperty.invoke(null, "ro.product.model");
            if (!TextUtils.isEmpty(model)) {
                return model;
            }

        } catch (Exception e) {
            Log.e("SDK", "getSystemProperty: Unable to read system properties");
        }
        return Build.MODEL;
    }

    private static String getMonthFormat(String mounth) {
        String format;
        // Turns a two-digit month into one character, 1 to 9 and then A to C for 10 to 12, so "11"
        // gives "B". Any other string, or a length other than two, gives null.
        if (2 != mounth.length()) {
            return null;
        }

        switch (mounth) {
            case "01":
                format = "1";
                break;
            case "02":
                format = "2";
                break;
            case "03":
                format = "3";
                break;
            case "04":
                format = "4";
                break;
            case "05":
                format = "5";
                break;
            case "06":
                format = "6";
                break;
            case "07":
                format = "7";
                break;
            case "08":
                format = "8";
                break;
            case "09":
                format = "9";
                break;
            case "10":
                format = "A";
                break;
            case "11":
                format = "B";
                break;
            case "12":
                format = "C";
                break;
            default:
                return null;
        }

        return format;
    }

    /**
     * Derives a shorter serial from the device serial number using one of several fixed layouts.
     * It returns null when the service, device interface or serial is missing, when no layout
     * fits, or after a remote error.
     */
    public String getDefaultIFDSerial() {
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return null;
            }
            IDevice iDevice = IDevice.Stub.asInterface(iServiceManager.getDevice());
            if (iDevice == null) {
                return null;
            }
            String SN = iDevice.getSerialNumber();
            if (SN == null) {
                return null;
            }
            String IFD;
            // Serials starting with BLUE drop their first seven characters, so "BLUE1234567890"
            // gives "4567890". regionMatches is false for serials shorter than four characters, so
            // those fall through to the later branches.
            if ("BLUE".regionMatches(0, SN, 0, 4)) {
                IFD = SN.substring(7);
            } else if ("V7".regionMatches(0, SN, 0, 2)) {
                // V7 serials keep the character at index 5, convert the month at indexes 6 and 7,
                // and keep everything from index 8. "V7ABC5110042" gives "5" + "B" + "0042", that
                // is "5B0042".
                String IFD1 = SN.substring(5, 6);
                IFD1 += getMonthFormat(SN.substring(6, 8));
                IFD = IFD1 += SN.substring(8);
            } else {
                String model = getSystemProperty();
                if (model == null) {
                    return null;
                }
                // Only the F20, F300 and F600 models use the layouts below; any other model takes
                // the last eight characters of the serial.
                if ((model.equals("F20") || model.equals("F300") || model.equals("F600"))) {
                    // In the 15-character layout, "F20ABC403123456" keeps "4", turns "03" into "3"
                    // and appends "123456", giving "43123456".
                    if ((15 == SN.length() && ("F20".equals(SN.substring(0, 3)) || "F30".equals(SN.substring(0, 3))) || "F60".equals(SN.substring(0, 3)))) {
                        String IFD1 = SN.substring(6, 7);
                        IFD1 += getMonthFormat(SN.substring(7, 9));
                        IFD = IFD1 += SN.substring(9);
                    } else if (16 != SN.length() || !"2".equals(SN.substring(5, 6))) {
                        return null;
                    } else {
                        // The 16-character layout needs a '2' at index 5 and skips index 9:
                        // "F20AB2403X123456" also gives "43123456".
                        String IFD1 = SN.substring(6, 7);
                        IFD1 += getMonthFormat(SN.substring(7, 9));
                        IFD = IFD1 += SN.substring(10);
                    }
                } else {

                    if (SN.length() < 8) {
                        return null;
                    }
                    // For any other model the last eight characters are used, and a serial shorter
                    // than eight returns null.
                    IFD = SN.substring(SN.length() - 8);
                }
            }
            return IFD;
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs the kernel through startTransaction on a new thread and also uses the call's return
     * value. Codes between 0x1000 and 0x2000 become an interaction-point index, and all other
     * codes end the process, with a stored search error taking precedence. The online-process and
     * interaction-point events are answered automatically with empty responses, and data the
     * kernel sends out is dropped.
     */
    private void startTransaction(Amount amount, TransRequest transRequest, final OnTransactionResponse onTransactionResponse) {
        if (onTransactionResponse == null) {
            return;
        }
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            onTransactionResponse.onEndProcess(21);
            return;
        }
        Map<ITag, TLV> tagMap = new HashMap<>();
        setTransCardtype(0);
        fallback = 0;
        final IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
        if (iServiceManager == null) {
            onTransactionResponse.onEndProcess(-536674303);
            return;
        }
        if (onTransactionResponse == null || transRequest == null) {
            return;
        }
        isNeedBeep = transRequest.isNeedBeep();
        cardTypeSupport = transRequest.getCardType();

        if (amount != null) {
            String azAmount = String.format(Locale.US, "%012d", amount.getmAmount());
            String azOtherAmount = String.format(Locale.US,
                    "%012d", amount.getmOtherAmount());

            Log.e("FTSDK", "azAmount " + azAmount);

            TLV tlv = new TLV(PaymentTags.AMOUNT_AUTHORIZED_NUMERIC,
                    hexToBytes(azAmount));
            tagMap.put(PaymentTags.AMOUNT_AUTHORIZED_NUMERIC, tlv);

            tlv = new TLV(PaymentTags.AMOUNT_OTHER_NUMERIC, hexToBytes(azOtherAmount));
            tagMap.put(PaymentTags.AMOUNT_OTHER_NUMERIC, tlv);
        }

        String azTransType = String.format(Locale.US, "%02d", transRequest.getmTransType());
        Log.e("FTSDK", "azTransType " + azTransType);
        TLV tlv = new TLV(PaymentTags.TRANSACTION_TYPE, hexToBytes(azTransType));
        tagMap.put(PaymentTags.TRANSACTION_TYPE, tlv);

        if (transRequest.getmCurrencyCode() != null) {
            tlv = new TLV(PaymentTags.TRANSACTION_CURRENCY_CODE,
                    hexToBytes(transRequest.getmCurrencyCode()));
            tagMap.put(PaymentTags.TRANSACTION_CURRENCY_CODE, tlv);
        }
        // additional
        String magFallback;
        if (transRequest.isMagTransServiceCodeProcess()) {
            magFallback = "00";
        } else {
            magFallback = "01";
        }
        tlv = new TLV(PaymentTags.FT_MAG_TRAMS_FALLBACK_FLAG, hexToBytes(magFallback));
        tagMap.put(PaymentTags.FT_MAG_TRAMS_FALLBACK_FLAG, tlv);

        String magQuickPass;
        if (transRequest.isMagTransQuickPass()) {
            magQuickPass = "01";
        } else {
            magQuickPass = "00";
        }
        tlv = new TLV(PaymentTags.FT_MAG_QUICK_PASS, hexToBytes(magQuickPass));
        tagMap.put(PaymentTags.FT_MAG_QUICK_PASS, tlv);

        String pinSkip;
        if (transRequest.isVerifyPinSkip()) {
            pinSkip = "01";
        } else {
            pinSkip = "00";
        }
        TLV tlv2 = new TLV(PaymentTags.FT_VERIFY_PIN_SKIP, hexToBytes(pinSkip));
        tagMap.put(PaymentTags.FT_VERIFY_PIN_SKIP, tlv2);


        String azTrans = TlvUtil.getTlvString(tagMap);
        if (transRequest.getAdditionalTlvData() != null) {
            azTrans += transRequest.getAdditionalTlvData();
        }
        Log.e("FTSDK", "azTrans " + azTrans);

        try {
            final Bundle bundle = new Bundle();
            bundle.putInt("timeout", transRequest.getMaxTimeoutEMVThreadWait());
            bundle.putString("tlvData", azTrans);
            bundle.putBoolean("finalSelect", transRequest.isFinalSelectCallback());
            bundle.putBoolean("getProcessOption", transRequest.isGetProcessOptionCallback());
            bundle.putBoolean("readRecord", transRequest.isReadRecordCallback());
            bundle.putBoolean("offlineDataAuthentication", transRequest.isOfflineDataAuthenticationCallback());
            bundle.putBoolean("processLimit", transRequest.isProcessLimitCallback());
            bundle.putBoolean("cardHolderVerify", transRequest.isCardHolderVerfyCallback());
            bundle.putBoolean("terminalRiskManage", transRequest.isTerminalRiskCallback());
            bundle.putBoolean("terminalActionAnalysis", transRequest.isTerminalActionAnalysisCallback());
            bundle.putBoolean("issuerAuthentication", transRequest.isIssuerAuthenticationCallback());
            final IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                onTransactionResponse.onEndProcess(-536674303);
                return;
            }
            // The blocking startTransaction call runs off the caller's thread. The bundle and iemv
            // are final so the runnable can use them, and the final result is delivered on that
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int ret = iemv.startTransaction(bundle, new IEMVEventHandler.Stub() {

                            @Override
                            public void onAppSelect(boolean b, List<CandidateAID> list) throws RemoteException {
                                // Same app-select handling as startEMV: forwarded when enabled,
                                // otherwise answered with the fixed TLV string.
                                if (transRequest.isEnableAppSelectCallback()) {
                                    List<CandidateAIDInfo> candidateAIDInfoList = new ArrayList<>();
                                    for (int i = 0; i < list.size(); i++) {
                                        CandidateAIDInfo candidateAIDInfo = new CandidateAIDInfo();
                                        candidateAIDInfo.setAppname_tag9F12(list.get(i).getAppname_tag9F12());
                                        candidateAIDInfo.setAPI_tag87(list.get(i).getAPI_tag87());
                                        candidateAIDInfo.setPpse_ASRPD_tag9F0A(list.get(i).getPpse_ASRPD_tag9F0A());
                                        candidateAIDInfo.setADF_ASRPD(list.get(i).getADF_ASRPD_tagxxxx());
                                        candidateAIDInfo.setCodeTableIndex_tag9F11(list.get(i).getCodeTableIndex_tag9F11());
                                        candidateAIDInfo.setApplicationLabel_tag50(list.get(i).getApplicationLabel_tag50());
                                        candidateAIDInfo.setDFName_tag84(list.get(i).getDFName_tag84());
                                        candidateAIDInfoList.add(candidateAIDInfo);
                                    }
                                    onTransactionResponse.onAppSelect(b, candidateAIDInfoList);
                                } else {
                                    iemv.respondEvent("1F660100");
                                }
                            }

                            @Override
                            public void onCardHolderVerify(CVMMethod cvmMethod) throws RemoteException {
                                switch (cvmMethod.getCVM()) {

                                    case EMV_CVMFLAG_PLOFFLINE_PIN_SIGN:
                                        pinMode = 1;
                                        offlinePinType = 0;
                                        onTransactionResponse.onPinEntry(EMV_CVMFLAG_PLOFFLINE_PIN_SIGN);
                                        break;
                                    case EMV_CVMFLAG_OLPIN_SIGN:
                                        pinMode = 0;
                                        onTransactionResponse.onPinEntry(EMV_CVMFLAG_OLPIN_SIGN);
                                        break;
                                    case EMV_CVMFLAG_ENOFFLINE_PIN_SIGN:
                                        pinMode = 1;
                                        offlinePinType = 1;
                                        onTransactionResponse.onPinEntry(EMV_CVMFLAG_ENOFFLINE_PIN_SIGN);
                                        break;
                                    default:
                                        Log.e("FTSDK", "doCardHolderVerify =================== " + cvmMethod.getCVM());
                                        try {
                                            iemv.respondEvent(null);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }

                            }

                            @Override
                            public void onUpdateParameters(byte[] bytes) throws RemoteException {
                                Amount updatedAmount = onTransactionResponse.onUpdateTransAmount();
                                String azAmount = String.format(Locale.US, "%012d", updatedAmount.getmAmount());
                                String azOtherAmount = String.format(Locale.US,
                                        "%012d", updatedAmount.getmOtherAmount());
                                Map<ITag, TLV> tagMap = new HashMap<>();
                                TLV tlv = new TLV(PaymentTags.AMOUNT_AUTHORIZED_NUMERIC,
                                        hexToBytes(azAmount));
                                tagMap.put(PaymentTags.AMOUNT_AUTHORIZED_NUMERIC, tlv);

                                tlv = new TLV(PaymentTags.AMOUNT_OTHER_NUMERIC, hexToBytes(azOtherAmount));
                                tagMap.put(PaymentTags.AMOUNT_OTHER_NUMERIC, tlv);
                                String azTrans = TlvUtil.getTlvString(tagMap);
                                Log.e("FTSDK", "azTrans " + azTrans);
                                iemv.respondEvent(azTrans);

                            }

                            @Override
                            public void onOnlineProcess(String s) throws RemoteException {
                                // The online step is answered with an empty response, so this path
                                // never asks the caller for host data.
                                iemv.respondEvent(null);
                            }

                            @Override
                            public void onEndProcess(int i, String s) throws RemoteException {
                                if (fallback != 0) {
                                    onTransactionResponse.onEndProcess(fallback);
                                } else
                                    onTransactionResponse.onEndProcess(i);

                            }

                            @Override
                            public void onObtainData(int identifier, byte[] name, byte[] value) throws RemoteException {
                                onTransactionResponse.onObtainData(identifier, name, value);
                            }

                            @Override
                            public void onSendOut(int identifier, byte[] value) throws RemoteException {

                            }

                            @Override
                            public void onWaitCard(int mode) throws RemoteException {
                                if (mode == 1)

                                    onTransactionResponse.onSearchCardAgain();
                                else
                                    onTransactionResponse.onSearchCard();

                            }

                            @Override
                            public void onProcessInteractionPoint(int errorCode) throws RemoteException {
                                iemv.respondEvent(null);
                            }

                        });

                        // 0x1001 to 0x1009 become indexes 1 to 9, so 0x1004 reports 4; any other
                        // code inside the range reports index 0.
                        if (ret > 0x1000 && ret < 0x2000) {
                            Log.e("FTDEMO", "onProcessInteractionPoint:" + Integer.toHexString(ret));
                            int index = 0;
                            switch (ret) {
                                case 0x1001:
                                    index = 1;
                                    break;
                                case 0x1002:
                                    index = 2;
                                    break;
                                case 0x1003:
                                    index = 3;
                                    break;
                                case 0x1004:
                                    index = 4;
                                    break;
                                case 0x1005:
                                    index = 5;
                                    break;
                                case 0x1006:
                                    index = 6;
                                    break;
                                case 0x1007:
                                    index = 7;
                                    break;
                                case 0x1008:
                                    index = 8;
                                    break;
                                case 0x1009:
                                    index = 9;
                                    break;
                            }

                            onTransactionResponse.onProcessInteractionPoint(index);
                        } else {
                            // Outside that range the return value is the end code, unless a search
                            // error was stored.
                            if (fallback != 0) {
                                onTransactionResponse.onEndProcess(fallback);
                            } else
                                onTransactionResponse.onEndProcess(ret);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        onTransactionResponse.onEndProcess(-536674302);
                    }
                }
            }).start();
        } catch (RemoteException e) {
            e.printStackTrace();
            onTransactionResponse.onEndProcess(-536674302);
        }
    }

    /**
     * Resumes a transaction with optional TLV data, using the same worker thread and return-code
     * handling as startTransaction. Here app-selection events are always forwarded, with no option
     * to answer them automatically.
     */
    private void continueTransaction(final String tlvData, final OnTransactionResponse onTransactionResponse) {
        if (onTransactionResponse == null) {
            return;
        }

        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            onTransactionResponse.onEndProcess(21);
            return;
        }
        final Bundle bundle = new Bundle();
        final IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
        if (iServiceManager == null) {
            onTransactionResponse.onEndProcess(-536674303);
            return;
        }
        if (onTransactionResponse == null) {
            return;
        }
        // Without tlvData the bundle is sent empty.
        if (tlvData != null) {
            bundle.putString("tlvData", tlvData);
        }
        try {
            final IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                onTransactionResponse.onEndProcess(-536674303);
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int ret = iemv.continueTransaction(bundle, new IEMVEventHandler.Stub() {

                            @Override
                            public void onAppSelect(boolean b, List<CandidateAID> list) throws RemoteException {
                                // Every candidate is copied into a CandidateAIDInfo and the list
                                // goes to the caller, who must answer the selection.
                                List<CandidateAIDInfo> candidateAIDInfoList = new ArrayList<>();
                                for (int i = 0; i < list.size(); i++) {
                                    CandidateAIDInfo candidateAIDInfo = new CandidateAIDInfo();
                                    candidateAIDInfo.setAppname_tag9F12(list.get(i).getAppname_tag9F12());
                                    candidateAIDInfo.setAPI_tag87(list.get(i).getAPI_tag87());
                                    candidateAIDInfo.setPpse_ASRPD_tag9F0A(list.get(i).getPpse_ASRPD_tag9F0A());
                                    candidateAIDInfo.setADF_ASRPD(list.get(i).getADF_ASRPD_tagxxxx());
                                    candidateAIDInfo.setCodeTableIndex_tag9F11(list.get(i).getCodeTableIndex_tag9F11());
                                    candidateAIDInfo.setApplicationLabel_tag50(list.get(i).getApplicationLabel_tag50());
                                    candidateAIDInfo.setDFName_tag84(list.get(i).getDFName_tag84());
                                    candidateAIDInfoList.add(candidateAIDInfo);
                                }
                                onTransactionResponse.onAppSelect(b, candidateAIDInfoList);
                            }

                            @Override
                            public void onCardHolderVerify(CVMMethod cvmMethod) throws RemoteException {
                                switch (cvmMethod.getCVM()) {

                                    case EMV_CVMFLAG_PLOFFLINE_PIN_SIGN:
                                        pinMode = 1;
                                        offlinePinType = 0;
                                        onTransactionResponse.onPinEntry(EMV_CVMFLAG_PLOFFLINE_PIN_SIGN);
                                        break;
                                    case EMV_CVMFLAG_OLPIN_SIGN:
                                        pinMode = 0;
                                        onTransactionResponse.onPinEntry(EMV_CVMFLAG_OLPIN_SIGN);
                                        break;
                                    case EMV_CVMFLAG_ENOFFLINE_PIN_SIGN:
                                        pinMode = 1;
                                        offlinePinType = 1;
                                        onTransactionResponse.onPinEntry(EMV_CVMFLAG_ENOFFLINE_PIN_SIGN);
                                        break;
                                    default:
                                        Log.e("FTSDK", "doCardHolderVerify =================== " + cvmMethod.getCVM());
                                        try {
                                            iemv.respondEvent(null);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }

                            }

                            @Override
                            public void onUpdateParameters(byte[] bytes) throws RemoteException {
                                Amount updatedAmount = onTransactionResponse.onUpdateTransAmount();
                                String azAmount = String.format(Locale.US, "%012d", updatedAmount.getmAmount());
                                String azOtherAmount = String.format(Locale.US,
                                        "%012d", updatedAmount.getmOtherAmount());
                                Map<ITag, TLV> tagMap = new HashMap<>();
                                TLV tlv = new TLV(PaymentTags.AMOUNT_AUTHORIZED_NUMERIC,
                                        hexToBytes(azAmount));
                                tagMap.put(PaymentTags.AMOUNT_AUTHORIZED_NUMERIC, tlv);

                                tlv = new TLV(PaymentTags.AMOUNT_OTHER_NUMERIC, hexToBytes(azOtherAmount));
                                tagMap.put(PaymentTags.AMOUNT_OTHER_NUMERIC, tlv);
                                String azTrans = TlvUtil.getTlvString(tagMap);
                                Log.e("FTSDK", "azTrans " + azTrans);
                                iemv.respondEvent(azTrans);

                            }

                            @Override
                            public void onOnlineProcess(String s) throws RemoteException {
                                iemv.respondEvent(null);
                            }

                            @Override
                            public void onEndProcess(int i, String s) throws RemoteException {
                                if (fallback != 0) {
                                    onTransactionResponse.onEndProcess(fallback);
                                } else
                                    onTransactionResponse.onEndProcess(i);

                            }

                            @Override
                            public void onObtainData(int identifier, byte[] name, byte[] value) throws RemoteException {
                                onTransactionResponse.onObtainData(identifier, name, value);
                            }

                            @Override
                            public void onSendOut(int identifier, byte[] value) throws RemoteException {

                            }

                            @Override
                            public void onWaitCard(int mode) throws RemoteException {
                                if (mode == 1)

                                    onTransactionResponse.onSearchCardAgain();
                                else
                                    onTransactionResponse.onSearchCard();

                            }

                            @Override
                            public void onProcessInteractionPoint(int errorCode) throws RemoteException {
                                iemv.respondEvent(null);
                            }

                        });

                        if (ret > 0x1000 && ret < 0x2000) {
                            Log.e("FTDEMO", "onProcessInteractionPoint:" + Integer.toHexString(ret));
                            int index = 0;
                            switch (ret) {
                                case 0x1001:
                                    index = 1;
                                    break;
                                case 0x1002:
                                    index = 2;
                                    break;
                                case 0x1003:
                                    index = 3;
                                    break;
                                case 0x1004:
                                    index = 4;
                                    break;
                                case 0x1005:
                                    index = 5;
                                    break;
                                case 0x1006:
                                    index = 6;
                                    break;
                                case 0x1007:
                                    index = 7;
                                    break;
                                case 0x1008:
                                    index = 8;
                                    break;
                                case 0x1009:
                                    index = 9;
                                    break;
                            }

                            onTransactionResponse.onProcessInteractionPoint(index);
                        } else {
                            if (fallback != 0) {
                                onTransactionResponse.onEndProcess(fallback);
                            } else
                                onTransactionResponse.onEndProcess(ret);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        onTransactionResponse.onEndProcess(-536674302);
                    }
                }
            }).start();
        } catch (RemoteException e) {
            e.printStackTrace();
            onTransactionResponse.onEndProcess(-536674302);
        }
    }


    /**
     * Returns the service's code directly; F100 gives 21, a missing service or interface
     * -536674303, and a remote failure -536674302.
     */
    private int endTransaction() {
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return 21;
        }
        IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
        if (iServiceManager == null) {
            return -536674303;
        }
        try {
            IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                return -536674303;
            }
            return iemv.endTransaction();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -536674302;
        }
    }

    /**
     * reads card data for the given tag list
     *
     * @param tagList tag list to get
     * @return the card data returned by the service, or null on failure
     */

    public String getCardData(String tagList) {
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100) {
            return null;
        }
        String result = null;
        try {
            IServiceManager iServiceManager = ServiceManager.getServiceManager(context);
            if (iServiceManager == null) {
                return null;
            }
            IEMV iemv = IEMV.Stub.asInterface(iServiceManager.getEmv());
            if (iemv == null) {
                return null;
            }
            // A null tag list is checked only after the service lookup; every failure returns
            // null, as getTlvList does.
            if (tagList == null) {
                return null;
            }
            result = iemv.getCardData(tagList);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

}
