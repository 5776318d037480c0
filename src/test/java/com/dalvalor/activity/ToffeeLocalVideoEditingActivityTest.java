package com.dalvalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.plugin.PluginDispatchActivity;
import com.bralefen.screenrecorder.VideoUploadActivity;
import com.bralefen.user.UserUtilsLite;
import com.dalvalor.R;
import com.dalvalor.manager.ToffeeLocalVideoControlManager;
import com.engine.imageloader.FrescoImageLoader;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;

import standin.server.StandInServer;

/** A video picked from the album is cut in the editing screen, previewed and published into the user's feed. */
@RunWith(RobolectricTestRunner.class)
public class ToffeeLocalVideoEditingActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;

    @After
    public void tearDown() {
        ToffeeLocalVideoControlManager.getInstance().releaseAll();
        if (server != null) {
            server.stop();
        }
    }

    /** The editor's starter hands it the picked file, its length and the longest clip allowed (s). */
    private Intent editVideo(long durationMs, int maxSeconds) throws Exception {
        File video = new File(folder.getRoot(), "clip.mp4");
        // an 8 s clip: H.264, 32x32 at 5 frames a second, and AAC
        try (InputStream in = getClass().getResourceAsStream("/media/clip8s.mp4")) {
            Files.copy(in, video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 32, 32);
        format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), format, new byte[16]);
        return new Intent()
                .putExtra("intent_video_path", video.getPath())
                .putExtra("intent_video_duraction", durationMs)
                .putExtra("intent_video_duraction_max", maxSeconds);
    }

    @Test
    public void aPickedVideoIsCutToTheSelectedLengthThenPreviewedAndPublishedToTheUsersFeed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEnvLite.init(app, "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        FrescoImageLoader.getInstance().init(app, false);

        ToffeeLocalVideoEditingActivity editing =
                Robolectric.buildActivity(ToffeeLocalVideoEditingActivity.class, editVideo(8_000, 5)).setup().get();
        assertEquals("已选取5s", ((TextView) editing.findViewById(R.id.y1)).getText().toString());
        editing.findViewById(R.id.s1).performClick();
        for (long end = System.currentTimeMillis() + 15000; !editing.isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(ShadowToast.getTextOfLatestToast(), Activity.RESULT_OK, shadowOf(editing).getResultCode());
        String cut = shadowOf(editing).getResultIntent().getStringExtra("video_path");
        Movie movie = MovieCreator.build(cut);
        assertEquals(2, movie.getTracks().size());
        for (Track track : movie.getTracks()) {
            assertEquals(track.getHandler(), 5.0, (double) track.getDuration() / track.getTrackMetaData().getTimescale(), 0.2);
            track.close();
        }

        // the cut clip opens in the preview, which publishes it
        DataSource source = DataSource.toDataSource(cut);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addFrame(source, 5, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        Intent open = new Intent(app, ToffeeLocalVideoPreviewActivity.class)
                .putStringArrayListExtra("pathlist", new ArrayList<>(Collections.singletonList(cut)))
                .putStringArrayListExtra("labels", new ArrayList<>())
                .putExtra("UserId", "3001");
        ToffeeLocalVideoPreviewActivity preview = Robolectric.buildActivity(ToffeeLocalVideoPreviewActivity.class, open).setup().get();
        preview.findViewById(R.id.cover_text).performClick();
        Intent publish = null;
        for (long end = System.currentTimeMillis() + 15000; publish == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            publish = shadowOf(preview).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals("com.bralefen.plugin.PluginDispatchActivity", publish.getComponent().getClassName());
        assertEquals("plugin_video", publish.getStringExtra("type"));
        assertEquals(5000L, publish.getLongExtra("duration", 0));
        assertTrue(new File(publish.getStringExtra("thumbpath")).exists());
        // the preview keeps the clip in the draft box under the id it publishes
        assertTrue(ToffeeLocalVideoControlManager.getInstance().getVideoIds().contains(publish.getStringExtra("video_id")));

        PluginDispatchActivity dispatch = Robolectric.buildActivity(PluginDispatchActivity.class, publish).setup().get();
        assertTrue(dispatch.isFinishing());
        Intent upload = shadowOf(dispatch).getNextStartedActivity();
        VideoUploadActivity uploading = Robolectric.buildActivity(VideoUploadActivity.class, upload).setup().get();
        View share = uploading.findViewById(com.ixvavan.kuaiya.R.id.share_layout);
        for (long end = System.currentTimeMillis() + 15000; share.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        JsonObject post = server.store().find("userFeeds", "3001").getAsJsonArray("feeds").get(0).getAsJsonObject();
        assertEquals(4, post.get("type").getAsInt());
        assertEquals(5, post.getAsJsonObject("feed").get("duration").getAsInt());
    }

    @Test
    public void aVideoShorterThanFiveSecondsClosesTheEditor() throws Exception {
        ToffeeLocalVideoEditingActivity activity =
                Robolectric.buildActivity(ToffeeLocalVideoEditingActivity.class, editVideo(3_000, 15)).create().get();
        assertTrue(activity.isFinishing());
    }
}
