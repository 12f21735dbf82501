/*
 * Tests UpdateFileReader's INI reader and its file-size and slice reads. The static asset reader
 * is set to open files by name from a JUnit temporary folder. Because that setter is static, each
 * test installs its own opener before reading anything.
 */
package com.melmerio.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class UpdateFileReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsIniAndFileSlicesThroughTheReader() throws Exception {
        // The first "ver=0" sits before any section, so the [APP] lookup must skip it and find
        // "1.2".
        Files.write(tmp.newFile("cfg.ini").toPath(), "ver=0\r\n[APP]\r\nver=1.2\r\nname = pos\r\n".getBytes());
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        Files.write(tmp.newFile("fw.bin").toPath(), data);
        // The opener answers null when the file cannot be opened.
        UpdateFileReader.AssetsFileReader.setAssetsReader(name -> {
            try {
                return new FileInputStream(new File(tmp.getRoot(), name));
            } catch (IOException e) {
                return null;
            }
        });

        UpdateFileReader.IniReader ini = new UpdateFileReader.IniReader("cfg.ini");
        assertEquals("1.2", ini.getValue("APP", "ver"));
        // Neither key nor value is trimmed: the line "name = pos" is found under "name " and
        // answers " pos".
        assertEquals(" pos", ini.getValue("APP", "name "));
        assertTrue(ini.containsKey("APP", "ver"));
        assertNull(ini.getValue("NONE", "ver"));

        assertEquals(100, UpdateFileReader.getFileSize("fw.bin"));
        byte[] out = new byte[20];
        // Twenty bytes are asked for from offset 90 of a 100-byte file. Only 10 remain, so the
        // count is 10 and out[0..9] holds data[90..99].
        assertEquals(10, UpdateFileReader.readFile("fw.bin", out, 90, 20));
        assertArrayEquals(Arrays.copyOfRange(data, 90, 100), Arrays.copyOf(out, 10));
        out = new byte[20];
        // In the five-argument form, out offset 15, file offset 40 and length 5 put data[40..44]
        // into out[15..19].
        assertEquals(5, UpdateFileReader.readFile("fw.bin", out, 15, 40, 5));
        assertArrayEquals(Arrays.copyOfRange(data, 40, 45), Arrays.copyOfRange(out, 15, 20));
        // An offset past the end of the file reads nothing and answers 0.
        assertEquals(0, UpdateFileReader.readFile("fw.bin", out, 120, 5));
    }

    @Test
    public void readFileClosesWhatItOpens() throws Exception {
        Files.write(tmp.newFile("fw.bin").toPath(), new byte[100]);
        // Holds streams opened minus streams closed; it is a one-element array so the lambda can
        // change it.
        int[] open = {0};
        UpdateFileReader.AssetsFileReader.setAssetsReader(name -> {
            try {
                open[0]++;
                return new FileInputStream(new File(tmp.getRoot(), name)) {
                    @Override
                    public void close() throws IOException {
                        open[0]--;
                        super.close();
                    }
                };
            } catch (IOException e) {
                return null;
            }
        });
        assertEquals(10, UpdateFileReader.readFile("fw.bin", new byte[20], 90, 20));
        assertEquals(0, UpdateFileReader.readFile("fw.bin", new byte[20], 120, 5));
        // A count of zero after both the short read and the past-end read shows every stream
        // opened was closed.
        assertEquals(0, open[0]);
    }
}
