/*
 * Opens the encounter screen as user 3001 against a test server, likes the first card and waits
 * until the server's meetMarks record lists 2001 as liked. The favourite button must then start
 * XiehouLikeActivity. That activity, built from the recorded intent, must show exactly one row
 * once its list loads.
 */
package com.bralefen.xiehou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.xiehou.utils.XiehouUtils;
import com.bralefen.xiehou.view.SwipeStack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The encounter screen's favourite button opens the anchors the user liked there, as the server keeps them. */
@RunWith(RobolectricTestRunner.class)
public class XiehouLikeActivityTest {

    private StandInServer server;
    private ActivityController<XiehouActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        // These make the screen's requests come from user 3001, whose meetMarks record the test
        // reads.
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * Polls for up to 15000 ms, idling the main looper between checks so queued callbacks run; the
     * final assert fails on timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theAnchorLikedOnACardIsListedBehindTheFavouriteButton() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Same opening as the encounter screen test: the guide is marked shown, the start intent
        // is recorded and built, then two cards and an enabled stack are awaited.
        XiehouUtils.setSwipeGuideShown(true);
        XiehouActivity.start(app);
        controller = Robolectric.buildActivity(XiehouActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        XiehouActivity activity = controller.get();
        SwipeStack stack = activity.findViewById(R.id.xiehou_swipe_stack);
        waitFor(() -> stack.getChildCount() == 2);
        waitFor(stack::isEnabled);
        activity.findViewById(R.id.xiehou_like).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // find returns null until the server has stored any mark for 3001, so the null check must
        // come first.
        waitFor(() -> server.store().find("meetMarks", "3001") != null
                && server.store().find("meetMarks", "3001").getAsJsonArray("liked").toString().contains("2001"));

        activity.findViewById(R.id.xiehou_favorite).performClick();
        // Robolectric records the started intent rather than launching it, so the test builds the
        // list screen from it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(XiehouLikeActivity.class.getName(), started.getComponent().getClassName());
        XiehouLikeActivity likes = Robolectric.buildActivity(XiehouLikeActivity.class, started).setup().get();
        RecyclerView list = likes.findViewById(R.id.xiehou_like_list);
        // The count is polled because the list fills after the server replies; one row matches the
        // single like.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }
}
