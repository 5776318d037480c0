/*
 * Two tests on the draft box. The first taps the Me tab, drags the drafts entry into view and taps
 * it twice with the plugin marked unloaded, expecting ToffeeDraftActivity only after the second
 * tap. The second stores a broken draft directly and makes a real one through the editing test's
 * pick, cut and publish path and doSaveDraft. It then checks the list's order and title, the
 * broken row's toast, and the saved row's publish intent with the draft's own file copies.
 */
package com.dalvalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.effvideo.manager.ToffeePluginManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.localvideo.edit.callback.ILocalVideoControlListener;
import com.bralefen.main.MainActivity;
import com.bralefen.main.MainTabView;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.dalvalor.R;
import com.dalvalor.db.CameraInfo;
import com.dalvalor.manager.ToffeeCameraHistoryManager;
import com.dalvalor.manager.ToffeeLocalVideoControlManager;
import com.dalvalor.view.ToffeeBaseSwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import standin.server.StandInServer;

/**
 * The draft box opens from the Me tab's "Video drafts"; a draft kept by the preview and saved as the host's publish
 * page does is listed in it and opens for publishing; a broken one says so.
 */
@RunWith(RobolectricTestRunner.class)
public class ToffeeDraftActivityTest {

    /**
     * Started in setUp for both tests and stopped in tearDown.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        // releaseAll runs before the server stops, so each test leaves the shared control manager
        // released.
        ToffeeLocalVideoControlManager.getInstance().releaseAll();
        server.stop();
    }

    /**
     * A finger drags the list up, slowly (no fling), until the view shows whole, and not past the list's end: Robolectric
     * draws no frames, so a stretched end would never settle and would take every later touch.
     */
    private static void dragIntoView(View view) {
        View root = view.getRootView();
        int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        View list = view;
        // The list that scrolls is the nearest ScrollView above the view, found by climbing
        // parents.
        while (!(list instanceof ScrollView)) {
            list = (View) list.getParent();
        }
        Rect shown = new Rect();
        int[] at = new int[2];
        // At most 20 gestures; each round ends the helper once the view's bottom in the window is
        // at or above the list's visible bottom.
        for (int i = 0; i < 20; i++) {
            list.getGlobalVisibleRect(shown);
            view.getLocationInWindow(at);
            if (at[1] + view.getHeight() <= shown.bottom) {
                return;
            }
            // The drag covers the hidden part plus 4 px, capped at half the root height; with a
            // 1920 px root, a view bottom at 2100 and a visible bottom at 1900, that is 204 px.
            float step = Math.min(root.getHeight() / 2f, at[1] + view.getHeight() + 4 - shown.bottom);
            float x = root.getWidth() / 2f;
            float from = root.getHeight() * 3 / 4f;
            long down = SystemClock.uptimeMillis();
            // Twelve events 100 ms apart: a down, ten moves each one tenth of step plus twice the
            // slop, and an up at the last move's height. With a slop of 16 and a step of 204, each
            // move is 23.6 px, ending 236 px above the start.
            for (int m = 0; m <= 11; m++) {
                int action = m == 0 ? MotionEvent.ACTION_DOWN : m == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                MotionEvent event = MotionEvent.obtain(down, down + m * 100, action, x, from - Math.min(m, 10) * (step + 2 * slop) / 10, 0);
                root.dispatchTouchEvent(event);
                event.recycle();
            }
            // 1200 ms of looper time lets the scroll settle before the next measurement.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        }
    }

    @Test
    public void theMeTabsVideoDraftsOpensTheDraftBox() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // the plugin as the program starts: not loaded yet
        ReflectionHelpers.setField(ToffeePluginManager.getInstance(), "loaded", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrepareLiveActivityTest.tap(((ViewGroup) main.findViewById(com.ixvavan.kuaiya.R.id.bmt)).getChildAt(MainTabView.TAB_ME));
        // (the main screen has asked the user without a nickname for one)
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        View drafts = main.findViewById(com.ixvavan.kuaiya.R.id.eoa);
        dragIntoView(drafts);
        // the first tap loads the plugin (LocalVideoManager.checkToffeePlugin), the second opens its draft box
        PrepareLiveActivityTest.tap(drafts);
        assertNull(shadowOf(main).getNextStartedActivity());
        PrepareLiveActivityTest.tap(drafts);
        Intent box = shadowOf(main).getNextStartedActivity();
        assertEquals(ToffeeDraftActivity.class.getName(), box.getComponent().getClassName());
        ToffeeDraftActivity activity = Robolectric.buildActivity(ToffeeDraftActivity.class, box).setup().get();
        assertEquals("Drafts", ((TextView) PrepareLiveActivityTest.shown(activity.findViewById(R.id.draft_title_text))).getText().toString());
    }

    @Test
    public void aSavedDraftIsListedNewestFirstAndOpensForPublishingFromItsSavedFilesWhileABrokenOneSaysSo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This test sets up the app environment itself; setUp does not.
        AppEnvLite.init(app, "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        // an older draft whose video is gone
        CameraInfo broken = new CameraInfo();
        broken.videoId = "d1";
        broken.type = CameraInfo.DRAFT;
        // A save time of 100 makes this draft older than the one saved below, so it lists second.
        broken.mSaveTime = 100;
        broken.mTitle = "broken";
        // The path names a file in the cache folder that is never written, which is what makes
        // this draft broken.
        broken.mVideoMixPath = new File(app.getCacheDir(), "gone.mp4").getPath();
        ToffeeCameraHistoryManager.getInstance().saveCameraInfo(broken);

        // the preview keeps the picked and cut clip in the draft box; the host's publish page saves it
        String videoId = ToffeeLocalVideoEditingActivityTest.pickCutAndPublish(app).getStringExtra("video_id");
        // A one-element array lets the anonymous listener record its outcome; it stays null until
        // a callback fires.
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
        // Polls for up to 15 s, idling the main looper so the save's callback can be delivered.
        for (long end = System.currentTimeMillis() + 15000; saved[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("saved", saved[0]);

        ToffeeDraftActivity activity = Robolectric.buildActivity(ToffeeDraftActivity.class,
                new Intent(app, ToffeeDraftActivity.class).putExtra("UserId", "3001")).setup().get();
        RecyclerView list = ((ToffeeBaseSwipeRefreshLayout) activity.findViewById(R.id.draft_refresh_layout)).getRecyclerView();
        // Measuring with unspecified specs and laying out at 1080 by 1920 makes the list bind its
        // rows, so getChildAt returns them.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Two rows, newest first: row 0 is the saved draft and row 1 is the broken one with save
        // time 100.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("my day", ((TextView) list.getChildAt(0).findViewById(R.id.draft_item_title)).getText().toString());

        list.getChildAt(1).performClick();
        // idle lets the click's toast be posted before it is read.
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
        // 5000 ms is the length the shared helper cut the 8 s video to.
        assertEquals(5000L, publish.getLongExtra("duration", 0));
        // the video and its cover are the copies kept in the draft's own folder
        String draftDir = GlobalFunctionsLite.getAppDataDir(app) + "drafts/" + videoId + "/";
        for (String file : new String[]{publish.getStringExtra("save_path"), publish.getStringExtra("thumbpath")}) {
            assertTrue(file, file.startsWith(draftDir) && new File(file).isFile());
        }
    }
}
