package com.bralefen.detail.refactor.gamefeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.detail.fly.FlyView;
import com.bralefen.live.guesslike.LiveGusseDialog;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.google.gson.JsonArray;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.PlayView;
import com.qihoo.qchatkit.agent.PrivateChatServerTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** A game room opened from the watch screen, as a game live of the home tab opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRoomTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aGameLiveShowsItsHostChatAndGiftEntryThroughTheGameMode() throws Exception {
        // the stand-in answers the room's chat history once the danmaku is watched
        CountDownLatch watching = new CountDownLatch(1);
        Thread hold = holdStore(watching);
        ActivityController<WatchesListActivity> controller = open();
        PlayView playView = playView(controller.get().findViewById(R.id.b9m));
        List<String> flown = danmaku(playView);
        watching.countDown();
        hold.join();
        // the game room's portrait mode flies the stand-in's chat history over the game as
        // danmaku, in place of the chat list, and shows the anchor
        String line = "Hello everyone, the songs start soon";
        waitFor(() -> flown.contains(line));
        assertEquals(View.INVISIBLE, playView.gradualLayout.getVisibility());
        assertEquals("Anchor A", ((TextView) playView.hostFocusView.findViewById(R.id.dsp)).getText().toString());
        // the gift entry opens the gift panel for the anchor
        playView.bottomView.giftAreaView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(playView.giftView.isShowing());
        assertEquals("2001", playView.giftView.getReceiver().uid);
    }

    @Test
    public void theGuessEntryOpensGuessYouLikeWithTheOtherLives() throws Exception {
        ActivityController<WatchesListActivity> controller = open();
        PlayView playView = playView(controller.get().findViewById(R.id.b9m));

        playView.dispatchTitleView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LiveGusseDialog && dialog.isShowing());
        waitFor(() -> hasText(dialog.getWindow().getDecorView(), "Anchor B"));
        // the room's own live is not guessed; a tap on another watches it
        assertFalse(hasText(dialog.getWindow().getDecorView(), "Evening songs"));
        ((View) find(dialog.getWindow().getDecorView(), "Anchor B").getParent()).performClick();
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WatchesListActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void leavingTheRoomWhileAFlyScreenLineFliesStopsIt() throws Exception {
        // a signed-in viewer, whose push connection (started at sign-in) brings the room's messages
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        PushInitManager.getInstance().initPush();
        ActivityController<WatchesListActivity> controller = open();
        PlayView playView = playView(controller.get().findViewById(R.id.b9m));
        waitFor(() -> hasText(playView.hostFocusView, "Anchor A"));

        // Top Fan's fly-screen line comes to the room through the viewer's push connection
        synchronized (server.store()) {
            JsonArray pushes = new JsonArray();
            pushes.add("{\"type\":9,\"roomid\":\"1001\",\"text\":\"Fly high\",\"extends\":"
                    + "{\"uid\":\"3002\",\"nickname\":\"Top Fan\",\"gift\":1,\"gift_level\":1}}");
            server.store().table("privatePushes").add("3001", pushes);
            server.store().notifyAll();
        }
        PrivateChatServerTest.runStartedReceiver();
        // it flies in from the lane's right edge, a frame at a time (an idle would fly it all the way)
        FlyView lane = playView.flyManager.flyViews.get(0);
        long end = System.currentTimeMillis() + 10000;
        while (!(hasText(lane, "Fly high") && flying(lane.getChildAt(0))) && System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            Thread.sleep(5);
        }
        View line = lane.getChildAt(0);
        assertTrue(hasText(lane, "Fly high") && line.isShown() && flying(line));

        // the viewer leaves while it flies: the line stops and the lane is free
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        assertEquals(View.INVISIBLE, line.getVisibility());
        assertEquals(FlyView.STATE_IDLE, lane.getState());
    }

    /** A fly-screen line on its way across its lane: in from the right edge, not yet off the left. */
    private static boolean flying(View line) {
        return line.getX() > 0 && line.getX() < ((View) line.getParent()).getWidth();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Holds the stand-in's store (its answers wait) until released, or for 10 s at most. */
    private Thread holdStore(CountDownLatch release) throws InterruptedException {
        CountDownLatch held = new CountDownLatch(1);
        Thread thread = new Thread(() -> {
            synchronized (server.store()) {
                held.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        });
        thread.start();
        held.await();
        return thread;
    }

    /** The lines that fly over the room as danmaku (each leaves the view when its flight ends). */
    private static List<String> danmaku(PlayView playView) {
        List<String> lines = new ArrayList<>();
        playView.danmakuView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                lines.add(((TextView) child).getText().toString());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return lines;
    }

    /** A home-tab item of the stand-in's live 1001, marked a game live as the server marks one. */
    private static ActivityController<WatchesListActivity> open() throws Exception {
        JSONObject item = new JSONObject("{\"type\":1,\"relateid\":\"1001\","
                + "\"author\":{\"uid\":\"2001\",\"nickname\":\"Anchor A\"},"
                + "\"feed\":{\"relateid\":\"1001\",\"liveid\":\"1001\",\"title\":\"Evening songs\",\"sn\":\"stream_1001\","
                + "\"is_game\":\"Y\"},"
                + "\"relay\":{\"channel\":\"live_stream\",\"usign\":\"usign_1001\"}}");
        LiveFeed feed = (LiveFeed) BaseFocusFeed.parseBaseFocusFeed(item);
        assertTrue(feed.isGame());
        // as a card of the main screen's feeds opens its live
        ActivityJumpUtils.jumpFocuse(feed, RuntimeEnvironment.getApplication(), "hot", "", 0, "");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WatchesListActivity.class, intent).setup();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static PlayView playView(ViewGroup root) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < root.getChildCount(); i++) {
                if (root.getChildAt(i) instanceof PlayView) {
                    return (PlayView) root.getChildAt(i);
                }
            }
            Thread.sleep(5);
        }
        throw new AssertionError("no play view");
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
