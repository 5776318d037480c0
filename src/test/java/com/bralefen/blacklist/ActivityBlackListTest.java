/*
 * Blocks one user through BlackManager, opens ActivityBlackList, finds the list and the row's
 * button by walking the view tree, and taps it. The row must leave the adapter at once and, after
 * waiting, the manager must no longer report the user as blocked. A small polling helper drives
 * the main looper while waiting on each network step.
 */
package com.bralefen.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClientNative;
import com.bralefen.user.UserUtilsLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The settings' black list: a blocked user is listed, and its button lets them back. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBlackListTest {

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
     * Polls for up to 15 s, draining the main looper between 5 ms sleeps; on timeout it simply
     * returns, so the assertion after each call reports the failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void blockedUserIsListedAndCanBeLetBack() throws Exception {
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        BlackManager manager = BlackManager.getInstance();
        manager.addToBlacklist("u9");
        // addToBlacklist may complete later, so the test waits for isBlocked before going on.
        await(() -> manager.isBlocked("u9"));
        assertTrue(manager.isBlocked("u9"));

        ActivityController<ActivityBlackList> controller = Robolectric.buildActivity(ActivityBlackList.class).setup();
        // the screen reloads the list from the server: its answer comes before the user's tap
        await(() -> HttpClientNative.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        ListView list = findList(controller.get().getWindow().getDecorView());
        // populateItems makes the ListView build its row views, so getChildAt(0) returns a row
        // instead of null.
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
        // The first Button found in the row is the one whose click removes the user.
        Button remove = findButton(list.getChildAt(0));
        remove.performClick();
        // The row leaves the adapter right after the click, with no waiting, while the manager's
        // state is awaited below.
        assertEquals(0, list.getAdapter().getCount());

        // The manager's blocked state only clears later, so it is polled rather than checked at
        // once.
        await(() -> !manager.isBlocked("u9"));
        assertFalse(manager.isBlocked("u9"));
    }

    /**
     * Depth-first search returning the first ListView in child order, or null when the tree has
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        // The instanceof test sits in the loop condition, so a plain view skips the loop and
        // returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = findButton(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
