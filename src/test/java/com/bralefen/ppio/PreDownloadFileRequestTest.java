/*
 * Downloads with PreDownloadFileRequest against the StandInServer and records each listener
 * callback in events, in order. The first request saves the live info feed URL into the cache
 * directory. Its expected order is task start, finished progress, the async response on a worker
 * thread, then the response on the main thread. The second request targets a path the server lacks
 * and is run through execute. It must report a failure and leave no file behind.
 */
package com.bralefen.ppio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.FileRequestListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PreDownloadFileRequestTest {

    private StandInServer server;
    /**
     * Callbacks add from worker threads while the test thread reads, so a thread-safe list is
     * used.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private PreDownloadFileRequest request(String url, File target) {
        PreDownloadFileRequest request = new PreDownloadFileRequest();
        request.setUrl(url);
        request.setSavePath(target.getAbsolutePath());
        request.setFileRequestListener(new FileRequestListener<File>() {
            @Override
            public void onAsyncResponse(File file) {
                // Records which thread ran the callback, so the test can check it came off the
                // main looper.
                events.add("async " + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker"));
            }

            @Override
            public void onResponse(File file) {
                events.add("done " + file.getName());
            }

            @Override
            public void onFailure(HttpError error) {
                events.add("failed");
            }
        });
        request.setDownloadStateListener(new IPPIODownloadStateListener() {
            @Override
            public void onTaskStart(HttpTask task) {
                events.add("task");
            }

            @Override
            public void onProgress(long current, long total, boolean finished) {
                // Only the finishing progress call is recorded, so events does not depend on how
                // many chunks arrive.
                if (finished) {
                    events.add("progress end");
                }
            }
        });
        return request;
    }

    /**
     * Waits up to 15 s, idling the main looper, where main-thread callbacks are delivered, then
     * sleeping 5 ms. It does not assert on timeout.
     */
    private void await(String last) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!events.contains(last) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void fileIsSavedAndReportedOffThenOnTheMainThreadAFailureLeavesNoFile() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // The target lies in a res subfolder of the cache dir, and the success event names it by
        // file name only.
        File target = new File(dir, "res/live.json");
        // start() must return a non-null value for this request.
        assertNotNull(request(HttpConstant.FEED.LIVE_INFO + "?liveid=1001", target).start());
        await("done live.json");

        // The exact order shows onAsyncResponse ran on a worker before onResponse, and the final
        // progress came before both.
        assertEquals(List.of("task", "progress end", "async worker", "done live.json"), events);
        // The saved bytes, decoded as UTF-8, must contain text from the server's reply.
        assertTrue(new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8).contains("Evening songs"));

        events.clear();
        File missing = new File(dir, "res/none.bin");
        request("https://" + HttpConstant.HOST + "/no/such/file", missing).execute();
        await("failed");
        assertTrue(events.contains("failed"));
        // After a failed download, nothing may exist at the save path.
        assertFalse(missing.exists());
    }
}
