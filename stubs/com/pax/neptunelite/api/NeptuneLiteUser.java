// Stand-in for the terminal SDK's entry point and its built-in printer (a device): records the pages it is sent.
package com.pax.neptunelite.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.pax.dal.IDAL;
import com.pax.dal.IPrinter;

import java.util.ArrayList;
import java.util.List;

public class NeptuneLiteUser {
    /** What the printer's getStatus and start answer: 0 ready, or an error code. */
    public static int status = 0;
    /** Printed pages, each the bitmaps queued for it in order. */
    public static final List<List<Bitmap>> pages = new ArrayList<>();
    /** Paper fed by step, in dots. */
    public static int fed = 0;

    private static final NeptuneLiteUser instance = new NeptuneLiteUser();
    private static List<Bitmap> queue = new ArrayList<>();

    public static NeptuneLiteUser getInstance() {
        return instance;
    }

    public IDAL getDal(Context context) throws Exception {
        return () -> printer;
    }

    private final IPrinter printer = new IPrinter() {
        public void init() {
            queue = new ArrayList<>();
        }

        public void setGray(int level) {
        }

        public int getStatus() {
            return status;
        }

        public void printBitmap(Bitmap bitmap) {
            queue.add(bitmap);
        }

        public void step(int dots) {
            fed += dots;
        }

        public int start() {
            if (status == 0) pages.add(queue);
            queue = new ArrayList<>();
            return status;
        }
    };
}
