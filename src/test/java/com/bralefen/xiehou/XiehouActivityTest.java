/*
 * Drives the encounter screen against a test server as user 3001. After two cards load, a like
 * click and a leftward drag each use one encounter, which the test checks through the server's
 * meetLeft and meetMarks records. At zero the RechargeDialog shows: its sunshine purchase leaves
 * the count at 0 with a toast, and its bean purchase restores 2 and leaves the wallet at 110.
 */
package com.bralefen.xiehou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.xiehou.utils.XiehouUtils;
import com.bralefen.xiehou.view.CommonDialog;
import com.bralefen.xiehou.view.RechargeDialog;
import com.bralefen.xiehou.view.SwipeStack;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The encounter screen, opened by its start call: the anchors' cards come from the server; a like
 * (button) and a pass (drag) are marked there and use up the day's encounters, after which the pay
 * dialog offers another round: refused for sunshine the user lacks, bought with beans.
 */
@RunWith(RobolectricTestRunner.class)
public class XiehouActivityTest {

    private StandInServer server;
    private ActivityController<XiehouActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        // The uid and token make the screen's requests come from user 3001, the key under which
        // left() and the asserts read the server's records.
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        // controller stays null when a test fails before building the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * Polls for up to 15000 ms, idling the paused main looper so posted callbacks run and sleeping
     * 5 ms so other threads can progress; the closing assert fails the test on timeout instead of
     * returning quietly.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void touch(SwipeStack stack, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, and the event goes straight to the
        // stack; recycle returns it to the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        stack.dispatchTouchEvent(event);
        event.recycle();
    }

    private int left() {
        JsonObject r = server.store().find("meetLeft", "3001");
        // -1 means there is no meetLeft record for user 3001 yet.
        return r == null ? -1 : r.get("left").getAsInt();
    }

    @Test
    public void swipingUsesUpTheEncountersAndBeansBuyAnotherRound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        XiehouUtils.setSwipeGuideShown(true); // shown on an earlier visit
        XiehouActivity.start(app);
        // Robolectric records the intent that start sends instead of launching it, so the activity
        // is built from that recorded intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(XiehouActivity.class, started).setup();
        XiehouActivity activity = controller.get();
        SwipeStack stack = activity.findViewById(R.id.xiehou_swipe_stack);
        // the party room's card is not offered
        waitFor(() -> stack.getChildCount() == 2);
        waitFor(stack::isEnabled); // the card's player is ready

        activity.findViewById(R.id.xiehou_like).performClick();
        // idleFor moves the paused looper's clock on 300 ms so delayed tasks from the click run
        // before the server count is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> left() == 1);
        assertTrue(server.store().find("meetMarks", "3001").getAsJsonArray("liked").toString().contains("2001"));

        // The drag runs from half the width and a third of the height, through a 40 px move, to x
        // minus half the width, which is the left edge; a 480 px stack gives x values of 240, 200
        // and 0.
        float x = stack.getWidth() / 2f;
        float y = stack.getHeight() / 3f;
        touch(stack, MotionEvent.ACTION_DOWN, x, y);
        touch(stack, MotionEvent.ACTION_MOVE, x - 40, y);
        touch(stack, MotionEvent.ACTION_MOVE, x - stack.getWidth() / 2f, y);
        touch(stack, MotionEvent.ACTION_UP, x - stack.getWidth() / 2f, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> left() == 0);
        assertTrue(server.store().find("meetMarks", "3001").getAsJsonArray("disliked").toString().contains("2002"));

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof RechargeDialog && shown.isShowing());
        RechargeDialog recharge = (RechargeDialog) shown;

        // Each pay button opens a CommonDialog whose confirm button carries out the purchase.
        recharge.sunPayButton.performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        waitFor(() -> "您的阳光余额不足，试试用快呀豆吧～".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, left());

        recharge.beanPayButton.performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        waitFor(() -> left() == 2);
        assertEquals(110, server.store().find("wallets", "3001").get("balance").getAsLong());
    }
}
