package com.dalvalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.plugin.PluginDispatchActivity;
import com.bralefen.screenrecorder.VideoUploadActivity;
import com.bralefen.user.UserUtilsLite;
import com.dalvalor.R;
import com.dalvalor.db.CameraInfo;
import com.dalvalor.manager.ToffeeCameraHistoryManager;
import com.dalvalor.manager.ToffeeLocalVideoControlManager;
import com.dalvalor.manager.ToffeeRecordCheckHelper;
import com.dalvalor.utils.ToffeeUtils;
import com.engine.imageloader.FrescoImageLoader;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import standin.server.StandInServer;

/** The short-video preview, opened from a draft as the host opens it, publishes the video through the app's dispatcher into the user's feed. */
@RunWith(RobolectricTestRunner.class)
public class ToffeeLocalVideoPreviewActivityTest {

    private StandInServer server;

    @After
    public void tearDown() {
        ToffeeCameraHistoryManager.getInstance().deleteByVideoId("v1");
        ToffeeLocalVideoControlManager.getInstance().releaseAll();
        server.stop();
    }

    @Test
    public void aDraftOpenedInThePreviewIsPublishedToTheUsersFeedAndKeptAsADraft() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEnvLite.init(app, "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        FrescoImageLoader.getInstance().init(app, false);
        File dir = new File(ToffeeRecordCheckHelper.getRecordDir(app));
        dir.mkdirs();
        File clip = new File(dir, "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[64]);
        }
        DataSource source = DataSource.toDataSource(clip.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        ShadowMediaMetadataRetriever.addFrame(source, 5, Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));
        CameraInfo draft = new CameraInfo();
        draft.videoId = "v1";
        draft.type = CameraInfo.DRAFT;
        draft.mTitle = "my clip";
        draft.dirs = dir.getPath() + File.separator;
        draft.files = ToffeeUtils.listToString(new ArrayList<>(Arrays.asList(clip.getPath())));
        ToffeeCameraHistoryManager.getInstance().saveCameraInfo(draft);

        ToffeeLocalVideoControlManager.getInstance().startEditVideo("v1", "my clip", new ArrayList<>(), "draft", false, false);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ToffeeLocalVideoPreviewActivity.class.getName(), open.getComponent().getClassName());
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
        assertEquals("v1", publish.getStringExtra("video_id"));
        assertEquals("my clip", publish.getStringExtra("title"));
        assertEquals(8000L, publish.getLongExtra("duration", 0));
        assertTrue(new File(publish.getStringExtra("thumbpath")).exists());
        assertTrue(ToffeeLocalVideoControlManager.getInstance().getVideoIds().contains("v1"));

        assertEquals(app.getPackageName(), publish.getComponent().getPackageName());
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
        assertEquals("my clip", post.getAsJsonObject("feed").get("title").getAsString());
        assertEquals(8, post.getAsJsonObject("feed").get("duration").getAsInt());
    }
}
