/*
 * Checks UploadS3Manager against a local StandInServer that is started before each test and
 * stopped after it. An image upload must report one success whose URL serves back the bytes
 * written, and uploading a file that does not exist must report ERROR_NO_FILE. The listener
 * appends one string per callback to results. awaitResults drives Robolectric's main looper until
 * enough entries arrive, so callbacks posted to the main thread get delivered.
 */
package com.bralefen.uploadS3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.env.AppEnvLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UploadS3ManagerTest {

    private StandInServer server;
    /**
     * Filled by the listener in callback order and read by index: the upload's outcome is entry 0
     * and the missing-file outcome is entry 1.
     */
    private final List<String> results = new ArrayList<>();

    private final UploadS3Manager.UploadS3Listener listener = new UploadS3Manager.UploadS3Listener() {
        @Override
        public void onSuccess(UploadS3Manager.UploadS3Task task) {
            // Only the first URL is recorded, in the form "ok <url>". The test strips the
            // three-character "ok " prefix to fetch it.
            results.add("ok " + task.getUrls().get(0));
        }

        @Override
        public void onFailed(int errno, int code, String msg, String path) {
            results.add("failed " + errno);
        }

        @Override
        public void onProgress(long current, long total) {
        }
    };

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 15 seconds, idling the main looper each round so posted callbacks run. On
     * timeout it returns silently and leaves the size assertion to report the failure.
     */
    private void awaitResults(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (results.size() < n && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void pictureIsStoredAndItsAddressHandedBackMissingFileFailsAtOnce() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        new UploadS3Manager().uploadImage(picture, listener);
        awaitResults(1);
        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).matches("ok http://127\\.0\\.0\\.1:\\d+/s3/upload/image/\\d+\\.jpg"));
        // the address answered serves the picture's bytes
        try (java.io.InputStream in = new java.net.URL(results.get(0).substring(3)).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3, 4}, in.readAllBytes());
        }

        // There is no await here: the failure callback must already have run when upload returns,
        // because results.get(1) is read at once.
        new UploadS3Manager().upload(new File(picture.getParentFile(), "missing.jpg"), listener);
        assertEquals("failed " + UploadS3Manager.ERROR_NO_FILE, results.get(1));
    }
}
