/*
 * Exercises the fingerprint API against the FingerHandler double. Its static fields decide whether
 * a sensor is present, which templates are stored and which bytes the next capture yields. Every
 * listener callback is logged as a string, so the order of callbacks is part of each check. In the
 * first test, enrolling, verifying, capturing, exporting and deleting run as one sequence, because
 * each step depends on the templates left by the step before.
 */
package com.melmerio.trans.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melmerio.appsdk.client.FingerHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FingerApiTest {
    /**
     * Callback log shared by every Listener instance, in call order.
     */
    private final List<String> events = new ArrayList<>();

    /** Records every callback of the three listener kinds. */
    private class Listener implements FingerApi.IFingerEntryProcess, FingerApi.IFingerGetProcess {
        public void putFinger() { events.add("put"); }
        public void upImg() { events.add("img"); }
        public void entryFinger(int index) { events.add("entry" + index); }
        public void removeFinger() { events.add("remove"); }
        public void failed(int index, FingerApi.FType type, int errCode) { events.add("failed" + index + type + errCode); }
        public void success(int index) { events.add("success" + index); }
        public void success(byte[] fpData, int fpLen) { events.add("fp" + Arrays.toString(Arrays.copyOf(fpData, fpLen))); }
        public void failed(int errCode) { events.add("failed" + errCode); }
    }

    @Before
    public void reset() {
        // The double's state is static, so it is set back before each test.
        FingerHandler.present = true;
        FingerHandler.templates.clear();
        FingerHandler.finger = new byte[]{1, 2, 3, 4};
    }

    @Test
    public void enrolVerifyAndExport() {
        assertEquals(0, FingerApi.FingerOpen_Api());
        assertTrue(FingerApi.FingerIsHas_Api());
        int id = FingerApi.FingerGetNextEmptyID_Api();
        // Two presses give entry0 and entry1, each followed by put, img and remove. success0 comes
        // once the template is stored.
        assertEquals(0, FingerApi.FingerEnterFp_Api(id, 2, 5000, new Listener()));
        assertEquals(Arrays.asList("entry0", "put", "img", "remove", "entry1", "put", "img", "remove", "success0"), events);
        assertEquals(1, FingerApi.FingerGetCount_Api());
        assertEquals(1, FingerApi.FingerCheckIDTemplate_Api(id));
        assertEquals(1, FingerApi.FingerGetNextEmptyID_Api());

        events.clear();
        assertEquals(0, FingerApi.FingerVerify_Api(id, new Listener()));
        assertEquals(Arrays.asList("put"), events);
        // A null listener is accepted, and the match returns the enrolled ID.
        assertEquals(id, FingerApi.FingerVerifyAll_Api(null));
        FingerHandler.finger = new byte[]{9, 9};
        // The stored template came from 1,2,3,4, so a finger reading 9,9 no longer matches.
        assertEquals(-1, FingerApi.FingerVerifySetTimeout_Api(id, 3000, null));

        events.clear();
        assertEquals(0, FingerApi.FingerGetFp_Api(0, 5000, new Listener()));
        assertEquals(Arrays.asList("put", "img", "fp[9, 9]"), events);
        byte[] buf = new byte[4];
        // The export returns the template length, 2, and leaves the rest of the 4-byte buffer
        // zero.
        assertEquals(2, FingerApi.FingerExportChar_Api(0, buf, 1));
        assertArrayEquals(new byte[]{9, 9, 0, 0}, buf);

        // A null buffer gives -240. A 64-byte buffer is filled, with byte 7 expected to be 1.
        assertEquals(-240, FingerApi.FingerGetDevInfo_Api(null));
        byte[] info = new byte[64];
        assertEquals(0, FingerApi.FingerGetDevInfo_Api(info));
        assertEquals(1, info[7]);
        assertEquals(0, FingerApi.FingerDelete_Api(id));
        assertEquals(0, FingerApi.FingerGetCount_Api());
    }

    @Test
    public void missingFingerReachesTheListenersAsFailures() {
        FingerHandler.finger = null;
        FingerApi.FingerOpen_Api();
        // With no finger to capture, the five-argument enrolment stops at the first image grab. It
        // reports index 0, type GRAB_IMG and code -2, and stores no template.
        assertEquals(-2, FingerApi.FingerEnterFp_Api(3, 2, 1, 5000, new Listener()));
        assertEquals(Arrays.asList("entry0", "put", "failed0GRAB_IMG-2"), events);
        assertEquals(0, FingerApi.FingerGetCount_Api());
        events.clear();
        assertEquals(-2, FingerApi.FingerGetFp_Api(0, 5000, new Listener()));
        assertEquals(Arrays.asList("put", "failed-2"), events);

        assertEquals(0, FingerApi.FingerClose_Api());
        assertFalse(FingerApi.FingerIsHas_Api());
        // After close, the sensor reads as absent. With presence switched off, open fails with -1
        // and the sensor stays absent.
        FingerHandler.present = false;
        assertEquals(-1, FingerApi.FingerOpen_Api());
        assertFalse(FingerApi.FingerIsHas_Api());
    }
}
