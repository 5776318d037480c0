/*
 * Checks the app's log writers against a real file in the Robolectric app's files folder. setUp
 * sets up AppEnvLite and then LogManager. Each test writes through LogManager or LogManagerLite
 * and reads back the file that LogManager.getLogFile names. Lines from both writers end up in that
 * one file. Request-log text is pure string building. An upload packs the log into a zip whose
 * name is built from a user id and a kind.
 */
package com.engine.logfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bralefen.env.AppEnvLite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Runs before every test, so each one starts with AppEnvLite set and LogManager
        // initialised, in that order.
        AppEnvLite.init(context, "com.ixvavan.kuaiya", "8.1.9.1029", 8191029, "kuaiya", "wuye");
        LogManager.getInstance().init();
    }

    /**
     * Reads the whole current log file as UTF-8; the asserts only look for substrings, so lines
     * left from earlier writes do not matter.
     */
    private static String logText() throws Exception {
        File log = LogManager.getInstance().getLogFile();
        return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void linesOfBothWritersLandInTheAppLogFileWithTheirTags() throws Exception {
        LogManager.getInstance().writeLog("proom-new", "linkZoom, errno:3");
        LogManagerLite.getInstance().i("AdActive", "active start");
        // The expected text shows that e() joins class, method and line as Class.method:line, then
        // appends the two remaining arguments separated by spaces.
        LogManager.getInstance().e("FaceUController", "setFaceU", 236, "event", "mRender == null");

        File log = LogManager.getInstance().getLogFile();
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "log/app.log"), log);
        String text = logText();
        assertTrue(text.contains("[proom-new] linkZoom, errno:3"));
        assertTrue(text.contains("[AdActive] active start"));
        assertTrue(text.contains("FaceUController.setFaceU:236 event mRender == null"));
    }

    @Test
    public void requestLogNamesTheErrorOnlyWhenThereIsOne() {
        LogManagerLite lite = LogManagerLite.getInstance();
        // With errno 0 the data part is written; with errno 1005 and a message, errno and errmsg
        // take the place of the data, which is null here.
        assertEquals("request:/gift/send --- data:{ok}", lite.buildRequestLog("/gift/send", "{ok}", 0, null));
        assertEquals("request:/gift/send --- errno:1005 errmsg:busy", lite.buildRequestLog("/gift/send", null, 1005, "busy"));
    }

    @Test
    public void uploadLogPacksTheLogFileIntoAZipPerUserAndKind() throws Exception {
        LogManager.getInstance().log("before upload");
        // User "42" and kind 1 give the name log_42_1.zip, and its app.log entry must hold the
        // line written just before.
        File zip = LogManager.getInstance().uploadLog("42", 1, true);
        assertNotNull(zip);
        assertEquals("log_42_1.zip", zip.getName());
        try (ZipFile zf = new ZipFile(zip)) {
            ZipEntry entry = zf.getEntry("app.log");
            assertNotNull(entry);
            assertTrue(new String(readAll(zf, entry), StandardCharsets.UTF_8).contains("before upload"));
        }
    }

    /**
     * Copies a zip entry into memory in 4 KB reads; read returns -1 at the end of the stream,
     * which ends the loop.
     */
    private static byte[] readAll(ZipFile zf, ZipEntry entry) throws Exception {
        try (java.io.InputStream in = zf.getInputStream(entry)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
