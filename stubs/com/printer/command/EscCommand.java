// Stand-in for the Bluetooth printer SDK's ESC/POS command builder: builds the real command bytes.
package com.printer.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Vector;

public class EscCommand {
    private final Vector<Byte> command = new Vector<>();

    public enum JUSTIFICATION {
        CENTER(1);

        private final int value;

        JUSTIFICATION(int value) {
            this.value = value;
        }
    }

    /** ESC a n */
    public void addSelectJustification(JUSTIFICATION justification) {
        addUserCommand(new byte[]{0x1B, 'a', (byte) justification.value});
    }

    /**
     * GS v 0 m xL xH yL yH d1..dk: the bitmap scaled to width dots (rounded up to whole bytes), a dot
     * for each pixel darker than mid grey; transparent pixels stay white.
     */
    public void addRastBitImage(Bitmap bitmap, int width, int mode) {
        int bytesPerRow = (width + 7) / 8;
        int w = bytesPerRow * 8;
        int h = bitmap.getHeight() * w / bitmap.getWidth();
        if (h == 0) return;
        Bitmap image = bitmap.getWidth() == w && bitmap.getHeight() == h ? bitmap : Bitmap.createScaledBitmap(bitmap, w, h, true);
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        addUserCommand(new byte[]{0x1D, 'v', '0', (byte) mode,
                (byte) bytesPerRow, (byte) (bytesPerRow >> 8), (byte) h, (byte) (h >> 8)});
        for (int y = 0; y < h; y++) {
            for (int b = 0; b < bytesPerRow; b++) {
                int bits = 0;
                for (int i = 0; i < 8; i++) {
                    int p = pixels[y * w + b * 8 + i];
                    int gray = (Color.red(p) * 30 + Color.green(p) * 59 + Color.blue(p) * 11) / 100;
                    if (Color.alpha(p) >= 128 && gray < 128) bits |= 0x80 >> i;
                }
                command.add((byte) bits);
            }
        }
    }

    /** ESC d n */
    public void addPrintAndFeedLines(byte n) {
        addUserCommand(new byte[]{0x1B, 'd', n});
    }

    public void addUserCommand(byte[] bytes) {
        for (byte b : bytes) command.add(b);
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
