package com.dalvalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.effvideo.manager.ToffeePluginUtil;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.main.MainActivity;
import com.bralefen.main.MainTabView;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.picturecreate.PhotoPickActivity;
import com.bralefen.picturecreate.PhotoPickActivityTest;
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

import standin.server.StandInServer;

/** A video picked from the album (the main screen's + -> Album) is cut in the editing screen, previewed and published into the user's feed. */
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

    /** A clip as the media engine reads it: H.264 at 32x32, of the given length. */
    private static void track(String path, long durationMs) {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 32, 32);
        format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[16]);
    }

    private static Intent started(Activity activity) throws InterruptedException {
        Intent intent = null;
        for (long end = System.currentTimeMillis() + 15000; intent == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        return intent;
    }

    /**
     * From the main screen, + -> Album: the album's 8 s video is picked, cut to 5 s in the editor and
     * previewed; the preview's publish (it keeps the clip in the draft box) is returned. The signed-in
     * user's server stand-in runs. The draft test goes this way too.
     */
    static Intent pickCutAndPublish(Application app) throws Exception {
        PreferenceManagerLite.setInt("video_select_max_ms", 5000);
        FrescoImageLoader.getInstance().init(app, false);

        // the test's own call: the device's gallery holds an 8 s video in "Camera" (with photos), its
        // bytes the project's clip (H.264, 32x32 at 5 frames a second, and AAC)
        Robolectric.buildContentProvider(PhotoPickActivityTest.Media.class).create(MediaStore.AUTHORITY);
        shadowOf(app.getContentResolver()).registerInputStream(
                ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 4),
                ToffeeLocalVideoEditingActivityTest.class.getResourceAsStream("/media/clip8s.mp4"));
        // + -> Album opens the picker of videos; the video is tapped
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // (the main screen has asked the user without a nickname for one)
        shadowOf(app).clearNextStartedActivities();
        PrepareLiveActivityTest.tap(((ViewGroup) main.findViewById(com.ixvavan.kuaiya.R.id.bmt)).getChildAt(MainTabView.TAB_PUBLISH));
        PrepareLiveActivityTest.tap(main.findViewById(com.ixvavan.kuaiya.R.id.main_float_album));
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoPickActivity.class.getName(), album.getComponent().getClassName());
        PhotoPickActivity picker = Robolectric.buildActivity(PhotoPickActivity.class, album).setup().get();
        RecyclerView grid = picker.findViewById(com.ixvavan.kuaiya.R.id.photo_recycler);
        for (long end = System.currentTimeMillis() + 15000; grid.findViewHolderForAdapterPosition(0) == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // the video alone: the picker shows videos
        assertEquals(1, grid.getAdapter().getItemCount());
        PrepareLiveActivityTest.tap(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(com.qihoo.qchat.R.id.image));

        // the picker opens the cutter on its copy of the video, with the longest clip allowed
        Intent cutting = started(picker);
        track(cutting.getStringExtra("intent_video_path"), 8_000);
        ToffeeLocalVideoEditingActivity editing = Robolectric.buildActivity(ToffeeLocalVideoEditingActivity.class, cutting).setup().get();
        assertEquals("已选取5s", ((TextView) editing.findViewById(R.id.y1)).getText().toString());
        PrepareLiveActivityTest.tap(editing.findViewById(R.id.s1));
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

        // the cut goes back to the picker, which opens the preview on it; the preview publishes it
        track(cut, 5_000);
        for (String clip : new String[]{cut, cut + ".mp4"}) {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
            ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip), 5, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        }
        shadowOf(picker).receiveResult(cutting, Activity.RESULT_OK, shadowOf(editing).getResultIntent());
        ToffeeLocalVideoPreviewActivity preview = Robolectric.buildActivity(ToffeeLocalVideoPreviewActivity.class, started(picker)).setup().get();
        PrepareLiveActivityTest.tap(preview.findViewById(R.id.cover_text));
        Intent publish = started(preview);
        assertEquals("the preview's synthesis of the clip", cut + ".mp4", publish.getStringExtra("save_path"));
        return publish;
    }

    @Test
    public void aPickedVideoIsCutToTheSelectedLengthThenPreviewedAndPublishedToTheUsersFeed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEnvLite.init(app, "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        Intent publish = pickCutAndPublish(app);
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
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        ToffeePluginUtil.startVideoCut(picker, folder.newFile("clip.mp4").getPath(), 15_000, 3_000, 1, true, null, 0);
        ToffeeLocalVideoEditingActivity activity =
                Robolectric.buildActivity(ToffeeLocalVideoEditingActivity.class, started(picker)).create().get();
        assertTrue(activity.isFinishing());
    }
}
