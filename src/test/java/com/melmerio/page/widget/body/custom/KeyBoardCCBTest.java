/*
 * Lays the keypad out at 300 by 500 and feeds it touch down and up pairs at the centre of a cell.
 * The listener's calls are recorded as strings in the order they come, and SystemApi.beeps records
 * each beep; it is cleared before every test. The tests never assume which digit sits on which
 * key: they check the reported values only against one another and as a set.
 */
package com.melmerio.page.widget.body.custom;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.melmerio.trans.api.SystemApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyBoardCCBTest {
    private final List<String> events = new ArrayList<>();
    private KeyBoardCCB keypad;

    @Before
    public void layOut() {
        SystemApi.beeps.clear();
        keypad = new KeyBoardCCB(RuntimeEnvironment.getApplication());
        keypad.setOnKeyBoardListener(new OnKeyBoardClickListener() {
            public void onKeyClick(int count) { events.add("#" + count); }
            public void onCancel() { events.add("cancel"); }
            public void onKeyBoardClick(IKeyBoard keyBoard, String value) { events.add(value); }
            public void onEnter(String value) { events.add("enter " + value); }
        });
        // Measuring at exactly 300 by 500 makes the 3 by 5 grid of 100 by 100 cells that tap
        // assumes.
        keypad.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        keypad.layout(0, 0, 300, 500);
    }

    /** Touches key n (1-based, row by row on the 3 x 5 grid of 100 x 100 cells). */
    private void tap(int n) {
        // For n = 14, the column is 13 % 3 = 1 and the row is 13 / 3 = 4, so the touch lands at
        // 150, 450.
        float x = ((n - 1) % 3) * 100 + 50, y = ((n - 1) / 3) * 100 + 50;
        keypad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        keypad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void digitsDeleteAndEnterReachTheListener() {
        keypad.draw(new Canvas(Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888)));
        keypad.setKeyLen(4);
        tap(4);
        tap(5);
        tap(3);
        tap(14);
        tap(15);
        String one = events.get(1), two = events.get(7);
        // Key 3 deletes a digit, reporting count 1 and the one-digit value left. Key 14 adds a
        // digit again. Key 15 reports the value and then enters it.
        assertEquals(Arrays.asList("#1", one, "#2", events.get(3), "#1", one, "#2", two, two, "enter " + two), events);
        assertEquals(1, one.length());
        assertEquals(2, two.length());
        assertEquals(one, two.substring(0, 1));
        // Each of the five taps beeps once, and the first beep is recorded as 0, 100.
        assertEquals(5, SystemApi.beeps.size());
        assertEquals("[0, 100]", Arrays.toString(SystemApi.beeps.get(0)));
    }

    @Test
    public void keysCarryEachDigitOnceUpToTheKeyLengthAndCancelClears() {
        keypad.setKeyLen(10);
        keypad.setBeep(false);
        // Ten digit keys, then key 4 a second time, against a key length of 10.
        for (int n : new int[]{4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 4}) tap(n);
        char[] digits = events.get(events.size() - 1).toCharArray();
        Arrays.sort(digits);
        assertEquals("0123456789", new String(digits));
        // The count reaches 11 while the reported value holds ten digits, one of each.
        assertEquals("#11", events.get(events.size() - 2));
        tap(13);
        // Cancel reports the cancel and then an empty value, and enter afterwards reports that
        // empty value.
        assertEquals(Arrays.asList("cancel", ""), events.subList(events.size() - 2, events.size()));
        keypad.enter();
        assertEquals("enter ", events.get(events.size() - 1));
        assertEquals(0, SystemApi.beeps.size());
    }
}
