/*
 * Downloads through HttpClient.addDownload into a file named by the request, then checks the saved
 * content, progress completion, and what a failed download leaves behind. download builds an
 * anonymous DownloadFileRequest that overrides getFile with the target path and onDownloadProgress
 * to record whether the final report covered all bytes. Its listener stores either the file or the
 * error. awaitCallback polls the main looper until one of them arrives or 15 seconds pass.
 */
package com.bralefen.network.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileRequestTest {

    /**
     * A fresh temporary directory for each test, removed afterwards, so targets never collide
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;
    private final AtomicReference<File> downloaded = new AtomicReference<>();
    private final AtomicReference<HttpError> failure = new AtomicReference<>();
    /**
     * Set only on the progress report flagged done, to whether the bytes received equal the total.
     */
    private final AtomicBoolean completed = new AtomicBoolean();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private DownloadFileRequest download(String url, final File target) {
        return new DownloadFileRequest(url, new HttpListener<File>() {
            @Override
            public void onResponse(File response) {
                downloaded.set(response);
            }

            @Override
            public void onFailure(HttpError error) {
                failure.set(error);
            }
        }) {
            @Override
            public File getFile() {
                return target;
            }

            @Override
            public void onDownloadProgress(long soFarBytes, long totalBytes, boolean done) {
                if (done) {
                    completed.set(soFarBytes == totalBytes);
                }
            }
        };
    }

    private void awaitCallback() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (downloaded.get() == null && failure.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void answerIsSavedToTheRequestsFile() throws Exception {
        // The cache subfolder does not exist yet, so this test passes only if the download creates
        // it.
        File target = new File(tmp.getRoot(), "cache/live.json");
        DownloadFileRequest request = download(HttpConstant.FEED.LIVE_INFO, target);
        request.addGetParameter("liveid", "1001");
        HttpClient.addDownload(request, false);
        awaitCallback();

        assertEquals(target, downloaded.get());
        assertTrue(completed.get());
        // Reads the file back as UTF-8; the saved file is the raw live-info answer, with liveid
        // under data.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        assertEquals("1001", json.getJSONObject("data").getString("liveid"));
    }

    @Test
    public void failedDownloadLeavesNoFile() throws Exception {
        // The target is created before the request, so the assertion shows that a failed download
        // removes an existing file at the path, not just that it writes none.
        File target = tmp.newFile("missing.bin");
        HttpClient.addDownload(download("https://" + HttpConstant.HOST + "/no/such/file", target), false);
        awaitCallback();

        assertNotNull(failure.get());
        assertFalse(target.exists());
    }
}
