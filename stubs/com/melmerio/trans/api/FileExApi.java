// Stand-in for the PIN pad's file system reached over the serial link: keeps the files written to it.
package com.melmerio.trans.api;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileExApi {
    /** The PIN pad's files by name. */
    public static final Map<String, byte[]> files = new LinkedHashMap<>();
    /** What WriteFileEx_Api answers when not 0 (the write fails). */
    public static int status = 0;
    /** How many of the next writes fail with 1 (the link drops for a while). */
    public static int dropped = 0;

    public static int DelFileEx_Api(String name) {
        files.remove(name);
        return 0;
    }

    public static int WriteFileEx_Api(String name, byte[] buf, int offset, int len) {
        if (status != 0) return status;
        if (dropped > 0) {
            dropped--;
            return 1;
        }
        byte[] f = files.getOrDefault(name, new byte[0]);
        if (f.length < offset + len) f = Arrays.copyOf(f, offset + len);
        System.arraycopy(buf, 0, f, offset, len);
        files.put(name, f);
        return 0;
    }
}
