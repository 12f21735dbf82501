// Stand-in for the terminal's system library: keeps the beeps asked for and the init call; delays sleep.
package com.melmerio.trans.api;

import android.content.Context;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class SystemApi {
    /** Each beep: {mode, ms}. */
    public static final List<int[]> beeps = new ArrayList<>();
    /** Calls of SystemInit_Api, and the work directory and Context of the last one. */
    public static int initCount;
    public static String initDir;
    public static Context initContext;

    public static int Beef_Api(int mode, int ms) {
        beeps.add(new int[]{mode, ms});
        return 0;
    }

    public static void Delay_Api(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static int SystemInit_Api(int mode, byte[] workDir, Context context) {
        initCount++;
        initDir = new String(workDir, Charset.forName("GBK"));
        initContext = context;
        return 0;
    }
}
