/*
 * Runs one keyboard session against the NumKeyBoardHandler double. Listeners are registered and
 * the session is opened with a config. The double then simulates a key press and a pay request
 * before the session is reset and closed. Every callback is logged, so the final assert checks
 * which events fire and in what order.
 */
package com.melmerio.trans.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.melmerio.appsdk.client.NumKeyBoardHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NumKeyboardApiTest {
    private final List<String> events = new ArrayList<>();

    @Test
    public void keyboardSessionReportsToTheListeners() throws Exception {
        NumKeyboardApi.NumKeySetCheckListener_Api(() -> events.add("attach"));
        NumKeyboardApi.NumKeySetKeyboardListener_Api(new NumKeyboardApi.NumKeyListener() {
            public void onAvailable() { events.add("available"); }
            public void onRelease() { events.add("release"); }
            // Answers at once, and the double records the answer as its trans result.
            public void onPayRequest(NumKeyboardApi.NumKeyPayRequest request) {
                events.add("pay " + request.getAmount());
                request.displayTransResult(true);
            }
            public void onKeyUp(int keyCode, String keyName) { events.add("up " + keyCode + keyName); }
            public void onKeyDown(int keyCode, String keyName) { events.add("down " + keyCode + keyName); }
            public void onException(String exception) { events.add(exception); }
            public void onDisplayUpdate(String text) { events.add(text); }
        });
        // The events below still reach the earlier listener after this null registration.
        NumKeyboardApi.NumKeySetKeyboardListener_Api(null);

        Bundle config = new Bundle();
        config.putString("PayHashmap", "[{\"lod\":\"card\",\"cod\":1,\"key\":\"k\"}]");
        NumKeyboardApi.NumKeyOpen_Api(config);
        // The config bundle reaches the handler as the same object.
        assertSame(config, NumKeyBoardHandler.config);
        // Updating the signal succeeds while the session is open and returns false after close.
        assertTrue(NumKeyboardApi.NumKeyUpdateKeyboardSignal_Api(1, 4));
        assertArrayEquals(new int[]{1, 4}, NumKeyBoardHandler.signal);
        NumKeyboardApi.NumKeyDisplayText_Api("12.50");
        assertEquals("12.50", NumKeyBoardHandler.shown);

        // One press gives a down event then an up event, each with code 49 and name 1.
        NumKeyBoardHandler.keyPress(49, "1");
        NumKeyBoardHandler.payRequest(12.5);
        assertEquals(Boolean.TRUE, NumKeyBoardHandler.transResult);
        // Reset and close add the check listener's attach and then release.
        NumKeyboardApi.NumKeyReset_Api();
        NumKeyboardApi.NumKeyClose_Api();
        assertFalse(NumKeyboardApi.NumKeyUpdateKeyboardSignal_Api(1, 4));
        assertEquals(Arrays.asList("available", "down 491", "up 491", "pay 12.5", "attach", "release"), events);
    }
}
