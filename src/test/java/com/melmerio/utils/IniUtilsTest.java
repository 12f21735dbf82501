/*
 * Tests IniUtils's two ways of reading and writing an INI file. One is line-based:
 * getValue/setValue and getProfileString/setProfileString, which rewrite a single line in place.
 * The other is load/getIniValue/setIniValue. Each test builds its own file in a JUnit temporary
 * folder through ini() or other(), so no test sees another's writes. The checks show that key
 * lookup ignores case, drops text after ';', keeps '=' inside values, and that each write changes
 * only the named section's key.
 */
package com.melmerio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class IniUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Two sections with CRLF endings. They hold a comment line, a key with spaces around '=' and a
     * trailing ';' remark, a value containing '=', and a key with an empty value.
     */
    private File ini() throws Exception {
        File f = tmp.newFile("pos.ini");
        Files.write(f.toPath(), ("[pinpad]\r\n; port settings\r\nBaud = 9600 ; default speed\r\nname=V10=PA\r\nflag=\r\n"
                + "[printer]\r\nbaud=115200\r\n").getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void readsAndRewritesLineBySectionAndKey() throws Exception {
        String f = ini().getPath();
        // The line "Baud = 9600 ; default speed" is asked for as "baud", so lookup must ignore key
        // case, trim the spaces and cut the ';' remark, leaving "9600".
        assertEquals("9600", IniUtils.getValue(f, "pinpad", "baud", "x"));
        // Only the first '=' splits key from value, so "name=V10=PA" yields "V10=PA".
        assertEquals("V10=PA", IniUtils.getValue(f, "pinpad", "name", "x"));
        // A key that exists with nothing after '=' answers "" rather than the default "x".
        assertEquals("", IniUtils.getProfileString(f, "pinpad", "flag", "x"));
        assertEquals("x", IniUtils.getValue(f, "pinpad", "missing", "x"));
        assertEquals("115200", IniUtils.getProfileString(f, "printer", "BAUD", "x"));

        assertTrue(IniUtils.setValue(f, "pinpad", "baud", "19200"));
        // The rewrite keeps the key's spelling, spacing and remark and replaces only the value.
        assertTrue(new String(Files.readAllBytes(new File(f).toPath()), StandardCharsets.UTF_8).contains("Baud = 19200 ; default speed"));
        assertEquals("19200", IniUtils.getValue(f, "pinpad", "baud", "x"));
        // The write to pinpad's baud must leave printer's key of the same name unchanged.
        assertEquals("115200", IniUtils.getValue(f, "printer", "baud", "x"));

        assertTrue(IniUtils.setProfileString(f, "printer", "baud", "57600"));
        assertEquals("57600", IniUtils.getValue(f, "printer", "baud", "x"));
        assertEquals("19200", IniUtils.getValue(f, "pinpad", "baud", "x"));

        // Writing a key that its section lacks returns false and leaves the file byte-for-byte as
        // it was, so setValue never appends a line.
        byte[] before = Files.readAllBytes(new File(f).toPath());
        assertFalse(IniUtils.setValue(f, "printer", "speed", "1"));
        assertEquals(new String(before, StandardCharsets.UTF_8), new String(Files.readAllBytes(new File(f).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void readsAndWritesThroughIniProperties() throws Exception {
        String f = ini().getPath();
        IniUtils.load(f);
        assertEquals("115200", IniUtils.getIniValue(f, "printer", "baud"));
        assertEquals("V10=PA", IniUtils.getIniValue(f, "pinpad", "name"));
        // A missing key answers null on this path, since there is no default argument.
        assertNull(IniUtils.getIniValue(f, "printer", "speed"));

        IniUtils.setIniValue(f, "printer", "baud", "9600");
        // The section "net" is not in the file. The line-based getValue reads it back afterwards,
        // so setIniValue's writes reach the file on disk, and the untouched pinpad key still reads
        // 9600.
        IniUtils.setIniValue(f, "net", "host", "10.0.0.1");
        assertEquals("9600", IniUtils.getValue(f, "printer", "baud", null));
        assertEquals("10.0.0.1", IniUtils.getValue(f, "net", "host", null));
        assertEquals("9600", IniUtils.getValue(f, "pinpad", "baud", null));

        // The path does not exist yet. load on it must not fail, and the later setIniValue creates
        // the file.
        String created = new File(tmp.getRoot(), "new.ini").getPath();
        IniUtils.load(created);
        assertNull(IniUtils.getIniValue(created, "net", "host"));
        IniUtils.setIniValue(created, "net", "host", "h");
        assertEquals("h", IniUtils.getValue(created, "net", "host", null));
    }

    private String other() throws Exception {
        File f = tmp.newFile("other.ini");
        Files.write(f.toPath(), "[printer]\r\nbaud=38400\r\n".getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    @Test
    public void getIniValueReadsTheFileItIsGiven() throws Exception {
        // Both files have the same section and key with different values, so getIniValue must read
        // the path it is given rather than data held from an earlier file.
        assertEquals("115200", IniUtils.getIniValue(ini().getPath(), "printer", "baud"));
        assertEquals("38400", IniUtils.getIniValue(other(), "printer", "baud"));
    }

    @Test
    public void setIniValueKeepsTheOtherFilesData() throws Exception {
        // ini() is read first. The write to other must keep other's own baud of 38400 and must not
        // carry the first file's pinpad section into it.
        IniUtils.getIniValue(ini().getPath(), "printer", "baud");
        String other = other();
        IniUtils.setIniValue(other, "net", "host", "h");
        assertEquals("38400", IniUtils.getValue(other, "printer", "baud", null));
        assertNull(IniUtils.getValue(other, "pinpad", "name", null));
    }
}
