// Stand-in for the SDK's error log: writes the exception and its stack trace to the Android log, never throws.
package com.melmerio.utils;

public class Log {
    public static void writeLog(Throwable e) {
        try {
            android.util.Log.e("melmerio", String.valueOf(e), e);
        } catch (Throwable ignored) {
        }
    }
}
