// Stand-in for the terminal's built-in printer (a device): records the pages it is sent, answers status.
package android.device;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class PrinterManager {
    /** What open, close and printPage answer: 0 ready, or a negative error code. */
    public static int status = 0;
    /** Printed pages, each the bitmaps drawn on it in order. */
    public static final List<List<Bitmap>> pages = new ArrayList<>();
    /** Paper fed by paperFeed, in dots. */
    public static int fed = 0;

    private List<Bitmap> page = new ArrayList<>();

    public int open() {
        return status;
    }

    public int close() {
        return status;
    }

    public void clearPage() {
        page = new ArrayList<>();
    }

    public int setupPage(int width, int height) {
        return 0;
    }

    public void setGrayLevel(int level) {
    }

    public void setSpeedLevel(int level) {
    }

    public int drawBitmap(Bitmap bitmap, int x, int y) {
        page.add(bitmap);
        return 0;
    }

    public int printPage(int rotate) {
        if (status == 0) pages.add(page);
        return status;
    }

    public void paperFeed(int dots) {
        fed += dots;
    }
}
