package com.melmerio.utils;

import static com.melmerio.trans.api.LcdExApiTest.payload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.melmerio.trans.api.ExComm;
import com.melmerio.trans.api.FileExApi;
import com.melmerio.trans.api.PinpadApi;
import com.melmerio.trans.api.jni.JFun;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PPUpdateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<String> events = new ArrayList<>();
    private final byte[] app = new byte[3000], l1 = "EMV-L1-KRN".getBytes();
    private boolean deflate;

    private final PPUpdate.IUpdatePinPadListener listener = new PPUpdate.IUpdatePinPadListener() {
        public boolean onIsUpdate(int len) { events.add("ask"); return true; }
        public int onTips(int type) { events.add("tips" + type); return 0; }
        public int onError(int id) { events.add("error" + id); return 0; }
        public int onFinishUpdate() { events.add("finish"); return 0; }
        public int onProgress(String name, int total, int written) { events.add(name + " " + written + "/" + total); return 0; }
    };

    @Before
    public void reset() {
        for (int i = 0; i < app.length; i++) app[i] = (byte) i;
        JFun.status = 0;
        JFun.versions.clear();
        JFun.versions.put("BOOTVERSION", "BOOT01");
        JFun.versions.put("PINPAD_APPVER", "V10PA0001");
        JFun.versions.put("VOSVERSION", "VOS01");
        FileExApi.files.clear();
        FileExApi.status = 0;
        FileExApi.dropped = 0;
        deflate = false;
        ExComm.sent.clear();
        ExComm.writeStatus = 0;
        File[] old = new File(Environment.getExternalStorageDirectory(), "pinpad_update").listFiles();
        for (File f : old == null ? new File[0] : old) f.delete();
    }

    /** An update package, its entries stored (uncompressed) so that their sizes are known while reading, or with deflate
     * compressed, their sizes then following the data. */
    private byte[] pack(String machine, String downloadType) throws Exception {
        String ini = "[FILENUM]\r\nfilenum=3\r\n" + (downloadType == null ? "" : "downloadtype=" + downloadType + "\r\n")
                + "[FILE01]\r\ntype=app\r\nversion=V10PA0002\r\nfilename=app.bin\r\n[FILE02]\r\ntype=L1\r\nfilename=emvl1.bin\r\n"
                + "[FILE03]\r\ntype=vos\r\nversion=VOS01\r\nfilename=vos.bin\r\n";
        Object[] entries = {"update.ini", "[DIRNUM]\r\ndirnum=1\r\n[DIR01]\r\ndirname=" + machine + "\r\n",
                "V10PA/update.ini", ini, "V10PA/app.bin", app, "V10PA/emvl1.bin", l1, "V10PA/vos.bin", "vos"};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                byte[] c = entries[i + 1] instanceof String ? ((String) entries[i + 1]).getBytes() : (byte[]) entries[i + 1];
                ZipEntry e = new ZipEntry((String) entries[i]);
                if (!deflate) e.setMethod(ZipEntry.STORED);
                e.setSize(c.length);
                CRC32 crc = new CRC32();
                crc.update(c);
                e.setCrc(crc.getValue());
                zip.putNextEntry(e);
                zip.write(c);
            }
        }
        return bytes.toByteArray();
    }

    private void onSdcard(byte[] zip) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "pinpad_update");
        dir.mkdirs();
        Files.write(new File(dir, "pp.zip").toPath(), zip);
    }

    /** A context whose assets hold the one file given. */
    private Context withAsset(String name, byte[] content) throws Exception {
        File apk = tmp.newFile(name + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/" + name));
            zip.write(content);
        }
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        Resources res = new Resources(assets, new DisplayMetrics(), new Configuration());
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                return res;
            }
        };
    }

    /** downloadtype=0 writes the newer files into the pad, tells it to install them and reports success. */
    @Test
    public void sdcardPackageUpdatesNewerAndLibraryFiles() throws Exception {
        onSdcard(pack("V10PA", "0"));
        assertEquals(0, PinpadApi.PPUpdateAutoFromOTA_Api(listener));
        assertEquals(Arrays.asList("ask", "emvl1.bin 10/10", "app.bin 2048/3000", "app.bin 3000/3000", "tips1", "finish"), events);
        assertArrayEquals(l1, FileExApi.files.get("emvl1.bin"));
        assertArrayEquals(app, FileExApi.files.get("app.bin"));
        assertEquals(2, FileExApi.files.size());
        byte[] install = payload(0, 47);
        assertEquals(2, install[0]);
        assertEquals("\temvl1.bin\u0007app.bin", new String(install, 1, install.length - 1));
    }

    @Test
    public void assetPackageUpdatesOnlyWithoutOtherDownloadType() throws Exception {
        Context context = withAsset("pp.zip", pack("V10PA", null));
        assertEquals(0, PinpadApi.PPUpdateAssetZipFiles_Api(context, "pp.zip", listener));
        assertTrue(events.contains("finish"));
        assertEquals(2, FileExApi.files.size());

        events.clear();
        FileExApi.files.clear();
        assertEquals(4, new PPUpdate(withAsset("pp1.zip", pack("V10PA", "1")), listener).PPAutoUpdate("pp1.zip"));
        assertEquals(Arrays.asList("ask", "error4"), events);
        assertEquals(0, FileExApi.files.size());
    }

    @Test
    public void refusesWithoutPackagePadMatchOrWrites() throws Exception {
        assertEquals(2, PinpadApi.PPUpdateAutoFromOTA_Api(listener));
        onSdcard(pack("V20XX", "0"));
        assertEquals(2, PinpadApi.PPUpdateAutoFromOTA_Api(listener));
        JFun.status = 1;
        assertEquals(1, PinpadApi.PPUpdateAutoFromOTA_Api(listener));
        JFun.status = 0;
        onSdcard(pack("V10PA", "0"));
        FileExApi.status = 3;
        assertEquals(4, PinpadApi.PPUpdateAutoFromOTA_Api(listener));
        assertEquals(Arrays.asList("error2", "error2", "error1", "ask", "error4"), events);
        assertEquals(0, ExComm.sent.size());
    }

    @Test
    public void compressedPackageUpdates() throws Exception {
        deflate = true;
        onSdcard(pack("V10PA", "0"));
        assertEquals(0, PinpadApi.PPUpdateAutoFromOTA_Api(listener));
        assertArrayEquals(l1, FileExApi.files.get("emvl1.bin"));
        assertArrayEquals(app, FileExApi.files.get("app.bin"));
        assertEquals(1, ExComm.sent.size());
    }

    @Test
    public void failedFileStopsTheUpdate() throws Exception {
        onSdcard(pack("V10PA", "0"));
        FileExApi.dropped = 2;
        assertEquals(4, PinpadApi.PPUpdateAutoFromOTA_Api(listener));
        assertEquals(Arrays.asList("ask", "error4"), events);
        assertEquals(0, ExComm.sent.size());
    }

    @Test
    public void unsentInstallCommandIsAFailure() throws Exception {
        onSdcard(pack("V10PA", "0"));
        ExComm.writeStatus = 1;
        assertEquals(255, PinpadApi.PPUpdateAutoFromOTA_Api(listener));
        assertFalse(events.contains("finish"));
    }
}
