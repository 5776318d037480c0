package com.bralefen.live;

import static org.junit.Assert.assertEquals;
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
import com.bralefen.main.PlusMenu;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.finish.LiveFinishActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
        // signed in (the session token-3001): the app's refresh of the signed-in user stores the usign
        // that the server keeps for the account
        UserUtilsLite.setToken("token-3001");
        CountDownLatch saved = new CountDownLatch(1);
        UserHttpManager.getInstance().getMeWithCallback(0, type -> saved.countDown());
        assertTrue(saved.await(15, TimeUnit.SECONDS));
        UserUtils.setNickname("Ann");
        UserUtils.setRealnameStatus(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlusMenu.tap(main, R.id.c7c);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PrepareLiveActivity.class.getName(), intent.getComponent().getClassName());
        PrepareLiveActivity activity = Robolectric.buildActivity(PrepareLiveActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aVerifiedHostGoesLiveFromTheStartButtonAndClosingTheLiveEndsOnTheFinishPage() throws Exception {
        // a host who turned sharing off goes live from the home screen
        PreferenceManagerLite.setString("prepare_default_share", "empty");
        PrepareLiveActivity activity = openFromHome();
        View start = activity.findViewById(R.id.pk);
        shown(start);

        // the start button asks the live cloud for a push session, signed with the usign the server
        // gave the host; the server opens it and the live screen starts with its sn
        assertEquals("Start live", ((TextView) start).getText().toString());
        tap(start);
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && HardLiveActivity.class.getName().equals(started[0].getComponent().getClassName()));
        assertEquals(HardLiveActivity.class.getName(), started[0].getComponent().getClassName());
        String sn = started[0].getStringExtra("SN");
        assertEquals(server.store().find("usigns", "3001").get("usign").getAsString(),
                server.store().find("pushSessions", sn).get("sign").getAsString());
        assertEquals("rtmp://push.live.example/live/" + sn, started[0].getStringExtra("RTMP"));

        // the host's live screen: the stream's surface and the room's close button
        HardLiveActivity live = Robolectric.buildActivity(HardLiveActivity.class, started[0]).setup().get();
        LiveFragment room = (LiveFragment) live.getSupportFragmentManager().findFragmentById(com.qihoo.qchatkit.R.id.rl_main);
        idleUntil(() -> live.isFinishing() || room.isLiving());
        assertTrue(room.isLiving());
        shown(live.findViewById(R.id.enk));
        View close = withText(room.getView(), live.getString(R.string.golive_quit_confirm));
        shown(close);

        // the close, confirmed in the quit sheet, ends the live on the finish page
        tap(close);
        shadowOf(Looper.getMainLooper()).idle();
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.sv);
        shown(confirm);
        tap(confirm);
        Intent[] finish = new Intent[1];
        idleUntil(() -> (finish[0] = shadowOf(live).getNextStartedActivity()) != null
                && LiveFinishActivity.class.getName().equals(finish[0].getComponent().getClassName()));
        assertEquals(LiveFinishActivity.class.getName(), finish[0].getComponent().getClassName());
        LiveFinishActivity page = Robolectric.buildActivity(LiveFinishActivity.class, finish[0]).setup().get();
        TextView host = page.findViewById(R.id.agz);
        shown(host);
        assertEquals("Ann", host.getText().toString());
    }

    @Test
    public void aNewHostsFirstStartSharesToTheWeChatShownSelectedAndReachesTheHostScreen() throws Exception {
        // first use: no share choice kept, so the screen shares to WeChat and shows its icon selected
        PrepareLiveActivity activity = openFromHome();
        assertTrue(shown(activity.findViewById(R.id.bd0)).isSelected());
        tap(activity.findViewById(R.id.pk));
        // WeChat is not installed here: its answer reaches the screen, which goes on to the host screen
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && HardLiveActivity.class.getName().equals(started[0].getComponent().getClassName()));
        assertEquals(HardLiveActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(0, PreferenceManagerLite.getInt("share_status", -1));
        assertEquals("weixin", PreferenceManagerLite.getString("prepare_default_share"));
    }

    @Test
    public void aTitleWithADollarSignIsSharedAndTheHostReachesTheHostScreen() throws Exception {
        PrepareLiveActivity activity = openFromHome();
        ((TextView) activity.findViewById(R.id.ag8)).setText("Win $5 tonight");
        tap(activity.findViewById(R.id.pk));
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && HardLiveActivity.class.getName().equals(started[0].getComponent().getClassName()));
        assertEquals(HardLiveActivity.class.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void theStartSaysThePreparingFailedWhenTheSchedulerRefusesTheSign() throws Exception {
        PreferenceManagerLite.setString("prepare_default_share", "empty");
        PrepareLiveActivity activity = openFromHome();
        // the server has since kept another usign for the account: the app's is no signed-in user's
        server.store().find("usigns", "3001").addProperty("usign", "renewed");
        activity.findViewById(R.id.pk).performClick();
        String failed = activity.getString(R.string.b04);
        idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.store().table("pushSessions").size());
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
