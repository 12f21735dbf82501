// Stand-in for the terminal's built-in printer: gathers the bitmaps and strings sent, keeps each printed job in order, answers the status a test sets.
package com.melmerio.trans.api;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class PrinterApi {
    /** What PrnStart_Api answers: 0 printed, 1 busy, 2 out of paper, 3 overheated ... ; the buffer is printed only on 0. */
    public static int status = 0;
    /** What PrnLogo_Api answers: 0 taken into the buffer, else refused. */
    public static int logoStatus = 0;
    /** Each printed job: the Bitmaps and Strings of the buffer, in the order sent. */
    public static final List<List<Object>> jobs = new ArrayList<>();
    /** The last settings: gray, line space, char space, language and its mode. */
    public static int gray = -1, lineSpace = -1, charSpace = -1, lang = -1, langMode = -1;
    private static final List<Object> buffer = new ArrayList<>();

    public static int PrnClrBuff_Api() {
        buffer.clear();
        return 0;
    }

    public static int PrnSetGray_Api(int level) {
        gray = level;
        return 0;
    }

    public static int PrnLineSpaceSet_Api(short lineSpace, int charSpace) {
        PrinterApi.lineSpace = lineSpace;
        PrinterApi.charSpace = charSpace;
        return 0;
    }

    public static int SetLang_Api(int lang, int mode) {
        PrinterApi.lang = lang;
        langMode = mode;
        return 0;
    }

    public static int PrnLogo_Api(Bitmap bitmap) {
        if (logoStatus == 0) buffer.add(bitmap);
        return logoStatus;
    }

    public static int PrnStr_Api(String s) {
        buffer.add(s);
        return 0;
    }

    public static int PrnStart_Api() {
        if (status != 0) return status;
        jobs.add(new ArrayList<>(buffer));
        buffer.clear();
        return 0;
    }
}
