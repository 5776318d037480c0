package com.dalvalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.env.AppEnvLite;
import com.dalvalor.R;
import com.dalvalor.db.CameraInfo;
import com.dalvalor.manager.ToffeeCameraHistoryManager;
import com.dalvalor.view.ToffeeBaseSwipeRefreshLayout;
import com.engine.imageloader.FrescoImageLoader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The draft box: the saved drafts listed newest first; one opens for publishing, a broken one says so. */
@RunWith(RobolectricTestRunner.class)
public class ToffeeDraftActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CameraInfo draft(String id, long savedAt, File mix) throws Exception {
        CameraInfo info = new CameraInfo();
        info.videoId = id;
        info.type = CameraInfo.DRAFT;
        info.mSaveTime = savedAt;
        info.mTitle = "draft " + id;
        info.mVideoDuration = 8000;
        info.mVideoMixPath = mix.getPath();
        info.files = "";
        ToffeeCameraHistoryManager.getInstance().saveCameraInfo(info);
        return info;
    }

    @After
    public void tearDown() {
        ToffeeCameraHistoryManager.getInstance().deleteByVideoId("d1");
        ToffeeCameraHistoryManager.getInstance().deleteByVideoId("d2");
    }

    @Test
    public void savedDraftsAreListedAndOneOpensForPublishingWhileABrokenOneSaysSo() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        File mix = folder.newFile("d1_mix.mp4");
        draft("d1", 100, mix);
        draft("d2", 200, new File(folder.getRoot(), "gone.mp4"));

        ToffeeDraftActivity activity = Robolectric.buildActivity(ToffeeDraftActivity.class,
                new Intent().putExtra("UserId", "3001")).setup().get();
        RecyclerView list = ((ToffeeBaseSwipeRefreshLayout) activity.findViewById(R.id.draft_refresh_layout)).getRecyclerView();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("draft d2", ((TextView) list.getChildAt(0).findViewById(R.id.draft_item_title)).getText().toString());

        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("视频已损坏！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        list.getChildAt(1).performClick();
        Intent publish = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.bralefen.plugin.PluginDispatchActivity", publish.getComponent().getClassName());
        assertEquals("plugin_video", publish.getStringExtra("type"));
        assertEquals(mix.getPath(), publish.getStringExtra("save_path"));
        assertEquals("d1", publish.getStringExtra("video_id"));
        assertEquals("draft", publish.getStringExtra("from"));
    }
}
