package com.bralefen.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.live.hard.HardLiveActivity;
import com.bralefen.main.MainActivity;
import com.bralefen.main.MainTabView;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PrepareLiveActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A signed-in, named and verified host with camera and microphone allowed taps the home screen's publish
     * tab and its menu's live entry; the go-live screen is built from the intent that started.
     */
    public static PrepareLiveActivity openFromHome() throws Exception {
        // the plugin loader starts as in a fresh process: an earlier test's load must not count
        java.lang.reflect.Constructor<DynamicLoaderMgr> fresh = DynamicLoaderMgr.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        java.lang.reflect.Field instance = DynamicLoaderMgr.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, fresh.newInstance());
        UserUtilsLite.setToken("token-3001");
        UserUtilsLite.setUsign("usign-3001");
        UserUtils.setNickname("Ann");
        UserUtils.setRealnameStatus(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(com.ixvavan.kuaiya.R.id.bmt)).getChildAt(MainTabView.TAB_PUBLISH).performClick();
        main.findViewById(com.ixvavan.kuaiya.R.id.c7c).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PrepareLiveActivity.class.getName(), intent.getComponent().getClassName());
        PrepareLiveActivity activity = Robolectric.buildActivity(PrepareLiveActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void goingLiveShowsThePreviewStartsPreparingAndItsCloseButtonLeavesWithTheResult() throws Exception {
        // a host who turned sharing off goes live from the home screen
        PreferenceManagerLite.setString("prepare_default_share", "empty");
        PrepareLiveActivity activity = openFromHome();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PrepareLiveFragmentTag"));
        assertTrue(activity.widgetReady);

        // the plugin loader reports its files loaded, so the start button asks the live cloud for
        // a push session (the server opens it) and the live screen starts with its sn
        TextView start = activity.findViewById(com.ixvavan.kuaiya.R.id.pk);
        assertEquals("Start live", start.getText().toString());
        tap(start);
        Intent live = null;
        long end = System.currentTimeMillis() + 15000;
        while (live == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            live = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(5);
        }
        assertEquals(HardLiveActivity.class.getName(), live.getComponent().getClassName());
        assertTrue(live.getStringExtra("SN").startsWith("stream_"));
        assertEquals("rtmp://push.live.example/live/" + live.getStringExtra("SN"), live.getStringExtra("RTMP"));

        tap(activity.findViewById(com.qihoo.qchatkit.R.id.img_close));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    /** The view as the user sees it once the screen is laid out: shown, with a size. */
    public static <T extends View> T shown(T view) {
        long end = System.currentTimeMillis() + 15000;
        while (!(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(view.isShown());
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        return view;
    }

    /** A finger's tap on the middle of the shown view, through its window: it reaches the view only if none lies over it. */
    public static void tap(View view) {
        shown(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
