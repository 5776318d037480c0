/*
 * Drives SettingActivity for signed-in user 3001 against a StandInServer. One test checks that the
 * Me tab's settings button starts SettingActivity, that it shows "Log out", and that its about row
 * starts AboutUsActivity. The other scrolls the Log out row fully into view, taps it, confirms the
 * dialog, and waits for MainActivity to start with the user signed out. The row and dialog taps go
 * through PrepareLiveActivityTest.tap. swipeUp scrolls by dispatching touch events to the window's
 * decor view.
 */
package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.main.MainActivity;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.me.MeTab;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** Settings, from the Me tab: its rows, "About us" opening the about screen, and "Log out". */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aboutUsRowOpensTheAboutScreen() throws InterruptedException {
        // the signed-in user's Me tab, its settings button
        Intent opened = MeTab.tap(R.id.dgr);
        // MeTab.tap returns the intent that the tap started. Its component names the screen that
        // would open.
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
        assertEquals("Log out", ((TextView) activity.findViewById(R.id.djq)).getText().toString());
        activity.findViewById(R.id.at).performClick();
        assertEquals(AboutUsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutSignsOutAfterTheDialogsOk() throws InterruptedException {
        SettingActivity activity = MeTab.settings();
        View out = activity.findViewById(R.id.djq);
        Rect seen = new Rect();
        // The loop stops once the row's visible rectangle is its full height, meaning it is not
        // clipped. It stops after 20 swipes in any case, and the tap below then happens anyway.
        for (int i = 0; i < 20 && !(out.getGlobalVisibleRect(seen) && seen.height() == out.getHeight()); i++) {
            swipeUp(activity.getWindow().getDecorView());
        }
        PrepareLiveActivityTest.tap(out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        PrepareLiveActivityTest.tap(dialog.findViewById(R.id.H1));
        Intent next = null;
        // Sign-out and the start of MainActivity happen later, so the loop sleeps, runs the main
        // looper and checks for a started activity until one appears or 15 s pass. If none
        // appears, next stays null and the final assert throws on getComponent.
        for (long end = System.currentTimeMillis() + 15000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertFalse(UserUtilsLite.isLogin());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A finger drags the shown list up by half the window, slowly (no fling). */
    private static void swipeUp(View window) {
        // Example: in a window 800 px high, from is 600. Each of the ten moves goes up 40 px (800
        // / 20), ending at 200, which is half the window.
        float x = window.getWidth() / 2f;
        float from = window.getHeight() * 3 / 4f;
        long down = SystemClock.uptimeMillis();
        // The loop sends twelve events: DOWN at i = 0, MOVE at 1 to 10, and UP at 11. Math.min
        // holds UP at the last move's position so the release adds no distance, and 100 ms between
        // events keeps the drag slow.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 100, action, x, from - Math.min(i, 10) * window.getHeight() / 20f, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        // This runs the work posted by the scroll before the caller measures the row's visible
        // rectangle again.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
