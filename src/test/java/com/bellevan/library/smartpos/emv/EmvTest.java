/*
 * The tests drive `Emv` against a freshly bound `ApiService` and check two things: the callbacks
 * it raises and what the `EmvService` statics recorded. `Responder` answers each kernel event by
 * logging it to `seen` and calling back into `emv`. It starts a card search, then a PIN entry,
 * then sends the issuer response. This lets one `startEMV` call run a whole transaction before it
 * returns. The PIN and search listeners append to the same `seen` list, so the order of events
 * across all three can be asserted as one sequence.
 */
package com.bellevan.library.smartpos.emv;

import android.os.IBinder;

import com.bellevan.apiservice.ApiService;
import com.bellevan.apiservice.EmvService;
import com.bellevan.library.smartpos.Terminal;
import com.bellevan.library.smartpos.datautils.BytesTypeValue;
import com.bellevan.library.smartpos.keymanager.KeyManager;
import com.bellevan.library.smartpos.pin.OnPinInputListener;
import com.bellevan.library.smartpos.pin.PinSeting;
import com.bellevan.library.smartpos.util.BytesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EmvTest {
    private Emv emv;
    /**
     * Shared, ordered log of every callback from `Responder` and both listeners.
     */
    private final List<String> seen = new ArrayList<>();
    private final OnPinInputListener pinListener = new OnPinInputListener() {
        // A null PIN block is logged as "pin null", which `pinEntryOutcomesReachTheListener`
        // expects.
        @Override public void onSuccess(byte[] pinBlock) { seen.add("pin " + (pinBlock == null ? null : BytesUtils.bytesToString(pinBlock))); }
        @Override public void onError(int errorCode) { seen.add("pin error " + errorCode); }
        @Override public void onCancel() { seen.add("pin cancel"); }
        @Override public void onTimeout() { seen.add("pin timeout"); }
        // Only the digit count is logged, so a four-digit entry shows as *1 to *4.
        @Override public void onDispalyPin(int length, int key) { seen.add("*" + length); }
    };
    private final OnSearchCardCallback searchCallback = new OnSearchCardCallback() {
        @Override public void onSuccess(int cardType, TrackData trackData) {
            // A null `trackData` logs only the card type. Otherwise the three tracks follow, and a
            // missing one prints as null.
            seen.add("card " + cardType + (trackData == null ? "" : " " + trackData.getTrackData(1) + " " + trackData.getTrackData(2)
                    + " " + trackData.getTrackData(3)));
        }
        @Override public void onError(int errorCode) { seen.add("card error " + errorCode); }
    };

    @Before
    public void setUp() {
        // `install` resets `Emv`'s cached instance, so `getInstance` returns an `Emv` bound to
        // this test's service.
        Terminal.install(null);
        emv = Emv.getInstance(Terminal.app());
    }

    private class Responder implements OnEmvResponse {
        final PinSeting pinSetting = new PinSeting();

        @Override public void onSearchCard() {
            seen.add("search");
            // The search runs from inside the kernel's event, with a 30-second timeout.
            emv.searchCard(30, searchCallback);
        }
        @Override public void onDisplayPanInfo(String pan) { seen.add("pan " + pan); }
        @Override public Amount onUpdateTransAmount() {
            seen.add("amount");
            // This 2000 replaces the 1234 passed to `startEMV`, as tag 9F02 later shows.
            return new Amount(2000, 0);
        }
        @Override public void onPinEntry(int cvm) {
            seen.add("cvm " + cvm);
            // The CVM is logged before PIN entry starts, so "cvm 2" comes before the digit echoes.
            emv.StartPinInput(pinSetting, pinListener);
        }
        @Override public void onOnlineProcess(String tlvData) {
            seen.add("online " + tlvData);
            // Response code "00" reaches tag 8A as its ASCII bytes 3030.
            emv.setIssuerOnlineResponseData(0, null, "00", null, null, null);
            emv.respondEvent(null);
        }
        @Override public void onEndProcess(int result, String tlvData) { seen.add("end " + result); }
        /**
         * None of these four appear in the asserted sequence, so the transaction never raises
         * them.
         */
        @Override public void onAppSelect(boolean reselect, List<CandidateAIDInfo> candidates) { seen.add("select"); }
        @Override public void onObtainData(int identifier, byte[] name, byte[] value) { seen.add("obtain"); }
        @Override public void onSearchCardAgain() { seen.add("search again"); }
        @Override public void onProcessInteractionPoint(int index) { seen.add("interaction " + index); }
    }

    @Test
    public void runsATransactionThroughItsEvents() {
        byte[] pinKey = BytesUtils.hexStringToBytes("0123456789ABCDEFFEDCBA9876543210");
        // The key goes in as type 3, index 1, matching the `onlinePinKeyType` and
        // `onlinePinKeyIndex` set on the `Responder` below.
        KeyManager.getInstance(Terminal.app()).loadSymKey(3, 1, 2, 0, 0, pinKey, 16, new BytesTypeValue());
        Responder responder = new Responder();
        responder.pinSetting.onlinePinKeyType = 3;
        responder.pinSetting.onlinePinKeyIndex = 1;
        TransRequest request = new TransRequest();
        request.currencyCode = "0643";
        // The value 0x03 requests IC and RF cards but not magnetic stripe, as the `searchBundle`
        // assertions confirm.
        request.cardType = 0x03;
        request.processLimitCallback = true;
        // This TLV is tag 9F1A, length 02, value 0643, and it comes back as the 9F1A value.
        request.additionalTlvData = "9F1A020643";

        emv.startEMV(new Amount(1234, 0), request, responder);

        // The PIN block itself is the PIN pad's; what matters here is that one reaches the listener.
        assertTrue(seen.get(9).matches("pin [0-9A-F]{16}"));
        // The order is: search, card type 1, PAN, amount update, CVM, four key echoes, PIN block,
        // online request with no TLV, and end result 0.
        assertEquals(Arrays.asList("search", "card 1", "pan 1234567890123456", "amount", "cvm 2", "*1", "*2", "*3", "*4",
                seen.get(9), "online null", "end 0"), seen);

        assertTrue(EmvService.events.contains("respondEvent 1F660100"));
        // The updated amount is 12 digits with zero padding. The other amount, 9F03, is all zeros.
        assertEquals("000000002000", EmvService.tlv.get("9F02"));
        assertEquals("000000000000", EmvService.tlv.get("9F03"));
        assertEquals("00", EmvService.tlv.get("9C"));
        assertEquals("0643", EmvService.tlv.get("5F2A"));
        assertEquals("0643", EmvService.tlv.get("9F1A"));
        assertEquals("00", EmvService.tlv.get("1F11"));
        assertEquals("3030", EmvService.tlv.get("8A"));
        assertEquals(60, EmvService.startBundle.getInt("timeout"));
        assertTrue(EmvService.startBundle.getBoolean("processLimit"));
        assertTrue(EmvService.searchBundle.getBoolean("supportICCard"));
        assertTrue(EmvService.searchBundle.getBoolean("supportRFCard"));
        assertFalse(EmvService.searchBundle.getBoolean("supportMagCard"));
        assertArrayEquals(new int[] {1, 0, 200, 0}, ApiService.beeps.get(0));
        // The card type reported by the search is kept for the transaction.
        assertEquals(1, emv.getTransCardtype());

        seen.clear();
        // A negative amount ends the run at once with result 1, and no other events are raised.
        emv.startEMV(new Amount(-1, 0), request, responder);
        assertEquals(Collections.singletonList("end 1"), seen);
    }

    @Test
    public void searchCardReportsSwipedTracksAndErrors() throws Exception {
        EmvService.card = 8;
        // Each track is stored as two zero bytes followed by its text bytes. The reported track is
        // the text alone.
        EmvService.tracks.putByteArray("TRACK1", BytesUtils.hexStringToBytes("0000" + BytesUtils.bytesToString("B1234^CARD".getBytes("GB18030"))));
        EmvService.tracks.putByteArray("TRACK2", BytesUtils.hexStringToBytes("0000" + BytesUtils.bytesToString("1234=3012".getBytes("GB18030"))));
        // TRACK3 holds only the two-byte prefix and is reported as null.
        EmvService.tracks.putByteArray("TRACK3", new byte[] {0, 5});
        emv.searchCard(20, searchCallback);
        // A negative card result goes to `onError` unchanged.
        EmvService.card = -7;
        emv.searchCard(20, searchCallback);
        assertEquals(Arrays.asList("card 8 B1234^CARD 1234=3012 null", "card error -7"), seen);
        assertEquals(8, emv.getTransCardtype());
        // Before any transaction no card types are asked for: the reader's own choice applies.
        assertFalse(EmvService.searchBundle.containsKey("supportICCard"));
    }

    @Test
    public void aSwipeAfterAChipCardGetsNoPinBlockWithThatCardsPan() {
        TransRequest request = new TransRequest();
        request.currencyCode = "0643";
        emv.startEMV(new Amount(1234, 0), request, new Responder());
        assertTrue(seen.contains("pan 1234567890123456"));
        EmvService.card = 8;
        // After a chip card set the PAN, a swipe (type 8) followed by PIN entry sends no
        // `formatPan`.
        emv.searchCard(20, searchCallback);
        emv.StartPinInput(new PinSeting(), pinListener);
        assertEquals(null, EmvService.pinBundle.getByteArray("formatPan"));
    }

    @Test
    public void searchCardWithoutTheEmvServiceReportsIt() {
        Terminal.bind(new ApiService() {
            @Override public IBinder getEmv() { return null; }
        });
        emv.searchCard(20, searchCallback);
        // Without an EMV binder the search fails with this error code instead of throwing.
        assertEquals(Collections.singletonList("card error -536674303"), seen);
    }

    /**
     * Builds s repeated n times. For example, `repeat("AB", 130)` gives 260 hex digits, which is
     * 130 bytes.
     */
    private static String repeat(String s, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(s);
        return b.toString();
    }

    @Test
    public void tlvValuesComeBackByTagTextAndNumber() {
        byte[] buf = new byte[16];
        int[] len = new int[1];
        assertEquals(0, emv.setTLV("9F1A", "0643"));
        // A null value is rejected with the same code that `setICS(null)` returns.
        assertEquals(-536674301, emv.setTLV("9F1A", null));
        assertEquals("9F1A020643", emv.getTlvList("9F1A"));
        emv.getTLV("9F1A", buf, len);
        // Looking up the tag as a string returns the whole TLV: 2 tag bytes, 1 length byte and 2
        // value bytes, 5 in all.
        assertEquals(5, len[0]);
        emv.getTLV(0x9F1A, buf, len);
        // Looking up the tag as a number returns the value alone, the 2 bytes 06 43.
        assertEquals(2, len[0]);
        assertArrayEquals(new byte[] {0x06, 0x43}, Arrays.copyOf(buf, 2));
    }

    @Test
    public void cardDataStaysOutOfTheLog() {
        emv.setTLV("5A", "1234567890123456");
        emv.getTlvList("5A");
        emv.getTLV("5A", new byte[16], new int[1]);
        emv.getTLV(0x5A, new byte[16], new int[1]);
        // None of the four accessors may log the PAN's middle digits under the FTSDK tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FTSDK")) assertFalse(item.msg, item.msg.contains("34567890"));
    }

    @Test
    public void getTlvByNumberReadsLongFormLengths() {
        byte[] buf = new byte[400];
        int[] len = new int[1];
        // Values of 130 and 300 bytes need the long-form lengths 81 82 and 82 01 2C, which the
        // numeric lookup has to parse.
        emv.setTLV("DF01", repeat("AB", 130));
        emv.setTLV("DF02", repeat("CD", 300));
        emv.getTLV(0xDF01, buf, len);
        assertEquals(130, len[0]);
        assertEquals((byte) 0xAB, buf[129]);
        emv.getTLV(0xDF02, buf, len);
        assertEquals(300, len[0]);
        assertEquals((byte) 0xCD, buf[299]);
    }

    @Test
    public void configurationReachesTheKernel() {
        byte[] aid = BytesUtils.hexStringToBytes("9F0607A0000009991010");
        assertEquals(0, emv.setDefaultAppParameters(aid));
        assertTrue(EmvService.ics != null);
        ICSparameter ics = new ICSparameter();
        ics.supportPSESelection = false;
        ics.supportDefaultTDOL = false;
        assertEquals(0, emv.setICS(ics));
        // Switching off the two options clears flags 0 and 16 of the parameters the kernel
        // received.
        assertFalse(EmvService.ics.flags[0]);
        assertFalse(EmvService.ics.flags[16]);
        assertEquals(-536674301, emv.setICS(null));
        assertEquals(0, emv.manageEmvAppParameters(1, aid));
        assertEquals(0, emv.manageEmvclAppParameters(2, aid));
        assertEquals(0, emv.setCRL(1, BytesUtils.hexStringToBytes("A000000999")));
        // The configuration calls are recorded in call order, each with its arguments in hex.
        assertEquals(Arrays.asList("setDefaultAppParameters 9F0607A0000009991010", "manageEmvAppParameters 1 9F0607A0000009991010",
                "manageEmvclAppParameters 2 9F0607A0000009991010", "setCRL 1 A000000999"), EmvService.config);

        CAPublicKeyInfo key = new CAPublicKeyInfo();
        key.rid = BytesUtils.hexStringToBytes("A000000999");
        key.index = 0x92;
        key.exponent = new byte[] {3};
        assertEquals(0, emv.manageCAPubKey(1, key));
        assertEquals(0x92, EmvService.caKeys.get(0).index);
        assertArrayEquals(key.rid, EmvService.caKeys.get(0).rid);
        // A null key is still forwarded; the kernel sees a record with no RID.
        assertEquals(0, emv.manageCAPubKey(2, null));
        assertEquals(null, EmvService.caKeys.get(1).rid);

        assertEquals(0, emv.switchDebug(1));
        assertEquals(Collections.singletonList(1), ApiService.debugFlags);
        ApiService.serialNumber = "ABCD12345678";
        // Only the last eight characters of the serial are used: "ABCD12345678" becomes
        // "12345678".
        assertEquals("12345678", emv.getDefaultIFDSerial());
        assertEquals(16, emv.initPinEntry().length());
    }

    @Test
    public void pinEntryOutcomesReachTheListener() {
        PinSeting setting = new PinSeting();
        emv.setPinMode((byte) 1);
        // Default service: four echoes and a null PIN block.
        emv.StartPinInput(setting, pinListener);
        EmvService.cardPin = "9999";
        // With `cardPin` set, four echoes end in error 0x63C2.
        emv.StartPinInput(setting, pinListener);
        EmvService.pinError = 89;
        // Service error 89 comes back as a timeout.
        emv.StartPinInput(setting, pinListener);
        EmvService.pinError = 0;
        EmvService.pin = null;
        // A null PIN comes back as a cancel.
        emv.StartPinInput(setting, pinListener);
        setting.minPinLen = 0;
        // A minimum length of 0 fails with the same code that null arguments give elsewhere.
        emv.StartPinInput(setting, pinListener);
        assertEquals(Arrays.asList("*1", "*2", "*3", "*4", "pin null", "*1", "*2", "*3", "*4", "pin error " + 0x63C2,
                "pin timeout", "pin cancel", "pin error -536674301"), seen);
        // This packs 4 and 12 into separate fields: 4 << 8 is 1024, 12 << 4 is 192, and their OR
        // is 1216.
        assertEquals(4 << 8 | 12 << 4, EmvService.pinBundle.getInt("bypass"));
    }
}
