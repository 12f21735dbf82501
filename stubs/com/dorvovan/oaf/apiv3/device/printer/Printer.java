// Stand-in for the terminal's built-in printer (a device): records the jobs it is sent, answers status.
package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Printer {
    /** What getStatus answers: 0 ready, or a negative error code. */
    public static int status = 0;
    /** What a print job reports to its listener: 0 printed, or a negative error code. */
    public static int printResult = 0;
    /** Printed jobs, each the images appended for it in order. */
    public static final List<List<Bitmap>> jobs = new ArrayList<>();

    private static List<Bitmap> job = new ArrayList<>();

    public int initPrinter() {
        job = new ArrayList<>();
        return status;
    }

    public void setLetterSpacing(int spacing) {
    }

    public void setGray(GrayLevelEnum level) {
    }

    public int getStatus() {
        return status;
    }

    public int appendImage(Bitmap bitmap, AlignEnum align) {
        job.add(bitmap);
        return 0;
    }

    /** Prints the appended images and calls the listener back with printResult. */
    public int startPrint(boolean option, OnPrintListener listener) {
        if (printResult == 0) jobs.add(job);
        job = new ArrayList<>();
        listener.onPrintResult(printResult);
        return 0;
    }
}
