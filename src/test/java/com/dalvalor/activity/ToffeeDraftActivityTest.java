package com.dalvalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.env.AppEnvLite;
import com.bralefen.localvideo.edit.callback.ILocalVideoControlListener;
import com.bralefen.manager.PreferenceManagerLite;
import com.dalvalor.R;
import com.dalvalor.db.CameraInfo;
import com.dalvalor.manager.ToffeeCameraHistoryManager;
import com.dalvalor.manager.ToffeeLocalVideoControlManager;
import com.dalvalor.view.ToffeeBaseSwipeRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** A draft kept by the preview and saved as the host's publish page does is listed in the draft box and opens for publishing; a broken one says so. */
@RunWith(RobolectricTestRunner.class)
public class ToffeeDraftActivityTest {

    @After
    public void tearDown() {
        ToffeeLocalVideoControlManager.getInstance().releaseAll();
    }

    @Test
    public void aSavedDraftIsListedNewestFirstAndOpensForPublishingFromItsSavedFilesWhileABrokenOneSaysSo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEnvLite.init(app, "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        PreferenceManagerLite.setString("uid", "3001");
        // an older draft whose video is gone
        CameraInfo broken = new CameraInfo();
        broken.videoId = "d1";
        broken.type = CameraInfo.DRAFT;
        broken.mSaveTime = 100;
        broken.mTitle = "broken";
        broken.mVideoMixPath = new File(app.getCacheDir(), "gone.mp4").getPath();
        ToffeeCameraHistoryManager.getInstance().saveCameraInfo(broken);

        // the preview keeps the picked and cut clip in the draft box; the host's publish page saves it
        String videoId = ToffeeLocalVideoEditingActivityTest.pickCutAndPublish(app).getStringExtra("video_id");
        String[] saved = new String[1];
        ToffeeLocalVideoControlManager.getInstance().doSaveDraft(videoId, "my day", new ArrayList<>(Collections.singletonList("travel")),
                new ILocalVideoControlListener() {
                    @Override
                    public void onSuccess(String result) {
                        saved[0] = "saved";
                    }

                    @Override
                    public void onFailed(String message, int code, int extra) {
                        saved[0] = "failed";
                    }

                    @Override
                    public void onProgress(String result, int progress, int total) {
                    }
                });
        for (long end = System.currentTimeMillis() + 15000; saved[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("saved", saved[0]);

        ToffeeDraftActivity activity = Robolectric.buildActivity(ToffeeDraftActivity.class,
                new Intent(app, ToffeeDraftActivity.class).putExtra("UserId", "3001")).setup().get();
        RecyclerView list = ((ToffeeBaseSwipeRefreshLayout) activity.findViewById(R.id.draft_refresh_layout)).getRecyclerView();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("my day", ((TextView) list.getChildAt(0).findViewById(R.id.draft_item_title)).getText().toString());

        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("视频已损坏！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        list.getChildAt(0).performClick();
        Intent publish = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.bralefen.plugin.PluginDispatchActivity", publish.getComponent().getClassName());
        assertEquals(videoId, publish.getStringExtra("video_id"));
        assertEquals("my day", publish.getStringExtra("title"));
        assertEquals(Collections.singletonList("travel"), publish.getStringArrayListExtra("labels"));
        assertEquals("draft", publish.getStringExtra("from"));
        assertEquals(5000L, publish.getLongExtra("duration", 0));
        // the video and its cover are the copies kept in the draft's own folder
        String draftDir = GlobalFunctionsLite.getAppDataDir(app) + "drafts/" + videoId + "/";
        for (String file : new String[]{publish.getStringExtra("save_path"), publish.getStringExtra("thumbpath")}) {
            assertTrue(file, file.startsWith(draftDir) && new File(file).isFile());
        }
    }
}
