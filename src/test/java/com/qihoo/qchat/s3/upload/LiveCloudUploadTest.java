package com.qihoo.qchat.s3.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.qihoo.qchat.s3.upload.utils.UploadError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/** The chat image upload (MsgSender's LiveCloudUpload.uploadFile) to the object store of the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveCloudUploadTest {

    private StandInServer server;
    private File file;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        file = File.createTempFile("chat", ".jpg");
        Files.write(file.toPath(), "picture bytes".getBytes(StandardCharsets.UTF_8));
        server.store().put("uploadTokens", "t-1", new JsonObject());
    }

    @After
    public void tearDown() {
        server.stop();
        file.delete();
    }

    private static final class Result implements OnUploadListener {
        final CountDownLatch done = new CountDownLatch(1);
        String url;
        UploadError error;

        @Override public void onProgress(long total, long per) { }
        @Override public void onBlockProgress(int total, int per) { }
        @Override public void onFailed(UploadError e) { error = e; done.countDown(); }
        @Override public void onSuccess(String fileUrl) { url = fileUrl; done.countDown(); }
    }

    @Test
    public void anImageReachesTheStoreAndATokenItDoesNotKnowIsRefused() throws Exception {
        Result ok = new Result();
        LiveCloudUpload.uploadFile(file, "t-1", server.baseUrl(), ok);
        assertTrue(ok.done.await(20, TimeUnit.SECONDS));
        assertNull(ok.error);
        assertTrue(ok.url, ok.url.contains("/s3/t-1/" + file.getName()));
        JsonObject kept = server.store().find("s3objects", "t-1/" + file.getName());
        assertEquals("picture bytes", new String(Base64.getDecoder().decode(kept.get("data").getAsString()), StandardCharsets.UTF_8));

        Result refused = new Result();
        LiveCloudUpload.uploadFile(file, "stolen", server.baseUrl(), refused);
        assertTrue(refused.done.await(20, TimeUnit.SECONDS));
        // The JDK's URLConnection (this host's) turns a 401 on a streamed post into an IOException, so the
        // uploader retries before it fails; Android's answers the 401 at once. Either way nothing is kept.
        assertTrue(refused.error != null && refused.url == null);
        assertNull(server.store().find("s3objects", "stolen/" + file.getName()));
    }
}
