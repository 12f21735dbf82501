/*
 * Runs the printer wrapper on an F200, an F100 and an F600 installed through Terminal.install.
 * PrinterService's static fields record what reaches the printer: jobs holds one list of items per
 * completed job and calls holds the method calls. Setting the same fields beforehand drives status
 * and errors. Callback results are appended to outcomes in order, so each test compares the whole
 * sequence as a string.
 */
package com.bellevan.library.smartpos.printer;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.bellevan.apiservice.PrinterService;
import com.bellevan.library.smartpos.Terminal;
import com.bellevan.library.smartpos.datautils.BytesTypeValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
    private final List<String> outcomes = new ArrayList<>();
    private final OnPrinterCallback callback = new OnPrinterCallback() {
        @Override public void onSuccess() { outcomes.add("ok"); }
        @Override public void onError(int errorCode) { outcomes.add("error " + errorCode); }
    };

    /**
     * Builds a font Bundle that sets only the "size" key.
     */
    private static Bundle font(int size) {
        Bundle b = new Bundle();
        b.putInt("size", size);
        return b;
    }

    @Test
    public void printsAReceiptOnF200() {
        // No model is given here, and the test name calls this an F200.
        Terminal.install(null);
        Printer printer = Printer.getInstance(Terminal.app());
        assertNotNull(printer);
        Bitmap logo = Bitmap.createBitmap(384, 120, Bitmap.Config.ARGB_8888);
        byte[] qr = "https://example.org/r/1".getBytes();

        assertEquals(0, printer.open());
        assertEquals(0, printer.setGray(3));
        assertEquals(0, printer.startCaching());
        assertEquals(0, printer.setFont(font(24)));
        // A size of 24 is accepted with 0, while 381 is answered with 1.
        assertEquals(1, printer.setFont(font(381)));
        assertEquals(0, printer.setAlignStyle(1));
        assertEquals(0, printer.printStr("TOTAL 12.34"));
        // A null string is refused with -536674301 before anything is cached.
        assertEquals(-536674301, printer.printStr(null));
        assertEquals(0, printer.printBmp(logo));
        assertEquals(0, printer.printQRCode(qr, 0));
        assertEquals(0, printer.printMultiStringInLine(Arrays.asList(
                new PrinterColumnInfo("Tea", 20, 0, 1), null, new PrinterColumnInfo("2.00", 12, 2, 0))));
        assertEquals(0, printer.printThreeStrInOneLine(10, 10, "a", "b", "c"));
        // The check of outcomes comes right after this call with no waiting, so the callback has
        // already run by the time print returns.
        printer.print(callback);
        assertEquals(0, printer.feed(10));
        // A negative feed length is answered with 1.
        assertEquals(1, printer.feed(-1));

        assertEquals("[ok]", outcomes.toString());
        // The first job holds every cached item in order. printThreeStrInOneLine ends up as its
        // three strings joined by tabs.
        assertEquals(Arrays.asList("TOTAL 12.34", logo, qr, "Tea\t2.00", "a\tb\tc"), PrinterService.jobs.get(0));
        assertTrue(PrinterService.calls.containsAll(Arrays.asList("open", "setGray 3", "startCaching", "setFont 24", "feed 10")));

        PrinterService.gray = 5;
        PrinterService.hasPaper = false;
        PrinterService.temperature = 61;
        PrinterService.lowBattery = true;
        PrintStatus status = new PrintStatus();
        assertEquals(0, printer.getStatus(status));
        assertEquals(5, status.getmGray());
        assertFalse(status.getmIsHavePaper());
        assertEquals(61, status.getmTemperature());
        assertTrue(status.getmIsLowBattery());
        // A null status holder is answered with 1 instead of being filled.
        assertEquals(1, printer.getStatus(null));

        // setPrintData also reports to the callback; it produces the second "ok" in the sequence
        // checked below.
        printer.setPrintData(new byte[] {1, 2, 3}, callback);
        BytesTypeValue data = new BytesTypeValue();
        assertEquals(0, printer.getPrintData(data));
        assertArrayEquals(new byte[] {1, 2, 3}, data.getData());

        // A printer error reaches the callback; the content stays for the next attempt.
        printer.printStr("again");
        PrinterService.error = 115;
        printer.printWithFeed(40, callback);
        PrinterService.error = 0;
        printer.printRemaining(callback);
        assertEquals("[ok, ok, error 115, ok]", outcomes.toString());
        // The failed printWithFeed added no job. printRemaining then printed the kept "again" as
        // the second job.
        assertEquals(Arrays.<Object>asList("again"), PrinterService.jobs.get(1));
    }

    @Test
    public void printsOnF100() {
        Terminal.install("F100");
        Printer printer = Printer.getInstance(Terminal.app());
        Bitmap page = Bitmap.createBitmap(384, 50, Bitmap.Config.ARGB_8888);
        assertEquals(0, printer.open());
        assertEquals(0, printer.printBmp(page));
        PrinterService.error = 116;
        printer.print(callback);
        PrinterService.error = 0;
        printer.print(callback);
        assertEquals("[error 116, ok]", outcomes.toString());
        // The print that failed with 116 left no job. The retry printed the same bitmap as the
        // only job.
        assertEquals(Arrays.asList(Arrays.<Object>asList(page)), PrinterService.jobs);

        // The F100 status has no battery value: the caller's stays as it was.
        PrintStatus status = new PrintStatus();
        status.setmIsLowBattery(true);
        PrinterService.lowBattery = false;
        assertEquals(0, printer.getStatus(status));
        assertTrue(status.getmIsLowBattery());
        // Column printing and print data exist on the F200 service only.
        assertEquals(-536674303, printer.printMultiStringInLine(new ArrayList<PrinterColumnInfo>()));
        assertEquals(-536674302, printer.getPrintData(new BytesTypeValue()));
        // 21 is the same code that a model with no printer returns.
        assertEquals(21, printer.detectBlackMark(100, 10));
    }

    @Test
    public void moveToOnF100ReachesTheF100Printer() {
        Terminal.install("F100");
        assertEquals(0, Printer.getInstance(Terminal.app()).moveTo(5, 7));
        // moveTo is recorded as printMoveTo with both arguments.
        assertTrue(PrinterService.calls.contains("printMoveTo 5 7"));
    }

    @Test
    public void aModelWithoutPrinterAnswers21() {
        Terminal.install("F600");
        Printer printer = Printer.getInstance(Terminal.app());
        assertEquals(21, printer.open());
        assertEquals(21, printer.printStr("x"));
        assertEquals(21, printer.feed(10));
        // Even with no printer, printRemaining reports through the callback and passes on error
        // 21.
        printer.printRemaining(callback);
        assertEquals("[error 21]", outcomes.toString());
        // Nothing is sent to the printer service on this model.
        assertTrue(PrinterService.calls.isEmpty());
    }
}
