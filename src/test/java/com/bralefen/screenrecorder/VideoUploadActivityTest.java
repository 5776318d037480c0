/*
 * Runs VideoUploadActivity against a local server that useForApp points the app at, then checks
 * what that server stored: user 3001's feeds entry, the videoUploads record vt1, and the clip
 * bytes served back from the feed's mp4 address. open writes a clip of seeded random bytes and a
 * blank JPEG cover, and registers a 12000 ms duration with the shadow retriever. It then launches
 * the activity either with a ready clip, or with the composed clip reported afterwards through
 * ComposeVideoManager. waitFor pumps the main looper until a view or finishing condition holds.
 * The upload tests sign in first, and the signed-out test clears the token and expects no upload
 * record.
 */
package com.bralefen.screenrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** A composed clip is uploaded in slices with its cover and lists in the user's feed; a signed-out upload is refused. */
@RunWith(RobolectricTestRunner.class)
public class VideoUploadActivityTest {

    /**
     * A server is started before each test and stopped after it.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The app environment is set up before each test, and useForApp then directs the app's
        // requests to this server.
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Unlike a plain poll, this idles the main looper once more after the loop. That runs work
     * posted by the last state change, or left pending at timeout, before the assertions read the
     * views.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private VideoUploadActivity open() throws Exception {
        return open(false);
    }

    /** As the video editor hands its clip on: composed already, or (compose) still being composed. */
    private VideoUploadActivity open(boolean compose) throws Exception {
        // 150 * 1024 = 153600 bytes, which checkUploaded expects as the stored filesize.
        return open(compose, 150 * 1024);
    }

    private VideoUploadActivity open(boolean compose, int size) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File clip = new File(dir, "clip.mp4");
        byte[] bytes = new byte[size];
        // The fixed seed 7 makes the clip identical on every run. The bytes served back are
        // compared with this file on disk.
        new Random(7).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(bytes);
        }
        File cover = new File(dir, "clip_cover.jpg");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            // A 72x128 bitmap compressed to JPEG at quality 90 gives the cover a real image file.
            Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The shadow retriever reports 12000 ms for this path, and the stored feed duration is
        // then expected to be 12.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        VideoUploadData data = new VideoUploadData().setTitle("Sunset run").setWidth(720).setHeight(1280).setMode(VideoUploadData.MODE_COMMON_VIDEO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoUploadActivity.class).putExtra("upload_data", data);
        // Without composition, the clip and cover paths travel inside the upload data and
        // should_compose is false. With composition they arrive only later, through
        // ComposeVideoManager.
        if (!compose) {
            data.setVideo(clip.getPath()).setCover(cover.getPath());
            return Robolectric.buildActivity(VideoUploadActivity.class, intent.putExtra("should_compose", false)).setup().get();
        }
        // The manager is reset before the activity is built. Progress and success for task 41 are
        // reported only after setup, carrying the clip and cover paths, 720x1280 and 12000 ms.
        ComposeVideoManager.getInstance().reset(1);
        VideoUploadActivity activity = Robolectric.buildActivity(VideoUploadActivity.class, intent).setup().get();
        // the video plugin's composer (not in this build) reports the clip it made
        ComposeVideoManager.getInstance().notifyProgress(41);
        ComposeVideoManager.getInstance().notifySuccess(41, clip.getPath(), cover.getPath(), 720, 1280, 12000);
        return activity;
    }

    @Test
    public void theClipIsUploadedAndListsInTheUsersFeed() throws Exception {
        checkUploaded(false);
    }

    @Test
    public void aClipIsComposedThenUploaded() throws Exception {
        checkUploaded(true);
    }

    private void checkUploaded(boolean compose) throws Exception {
        // Signs in as uid 3001, and the posted feed is then looked up under that uid.
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        VideoUploadActivity activity = open(compose);
        View share = activity.findViewById(R.id.share_layout);
        // The share layout becoming visible marks the end of the upload flow.
        waitFor(() -> share.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, share.getVisibility());
        // The given failure toast must not have appeared during the upload.
        assertFalse(ShadowToast.showedToast("QHVCNet初始化失败！"));
        // Takes the first entry of user 3001's feeds array, so the new post is expected to come
        // first.
        JsonObject post = server.store().find("userFeeds", "3001").getAsJsonArray("feeds").get(0).getAsJsonObject();
        JsonObject feed = post.getAsJsonObject("feed");
        // The post type must be 4, and the duration must be 12, from the 12000 ms metadata.
        assertEquals(4, post.get("type").getAsInt());
        assertEquals("Sunset run", feed.get("title").getAsString());
        assertEquals(12, feed.get("duration").getAsInt());
        JsonObject upload = server.store().find("videoUploads", "vt1");
        // The feed's mp4 address must equal the url stored for upload vt1, and the stored filesize
        // must be all 153600 bytes written.
        assertEquals(feed.get("mp4").getAsString(), upload.get("url").getAsString());
        assertEquals(150 * 1024, upload.get("filesize").getAsInt());
        // The cover image must have been stored under the server's /s3/ path.
        assertTrue(feed.get("image").getAsString().startsWith(server.baseUrl() + "/s3/"));
        // the feed's video plays from the address answered: this server serves the clip's bytes there
        try (InputStream in = new URL(feed.get("mp4").getAsString()).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4").toPath()), in.readAllBytes());
        }
    }

    @Test
    public void aClipOfAHundredSlicesShowsItsProgress() throws Exception {
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        // 100 * 64 * 1024 = 6553600 bytes, so the upload runs over 100 slices and the progress
        // text has many chances to change.
        VideoUploadActivity activity = open(false, 100 * 64 * 1024); // 100 slices of this server's 64 KB
        List<String> shown = new ArrayList<>();
        ((TextView) activity.findViewById(com.qihoo.qchatkit.R.id.tv_progress)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        View share = activity.findViewById(R.id.share_layout);
        waitFor(() -> share.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, share.getVisibility());
        // The pattern accepts 1% to 99% only: a digit 1-9, optionally followed by one more digit.
        // So 37% matches, while 0% and 100% do not. The recorded list is the failure message.
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.matches("[1-9][0-9]?%")));
    }

    @Test
    public void aSignedOutUploadIsRefused() throws Exception {
        // With an empty token the activity is expected to finish, show the failure toast and leave
        // the videoUploads table empty.
        UserUtilsLite.setToken("");
        VideoUploadActivity activity = open();
        // The wait is on isFinishing rather than on a view, since a refused upload closes the
        // screen.
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals("视频发布失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.store().table("videoUploads").size());
    }
}
