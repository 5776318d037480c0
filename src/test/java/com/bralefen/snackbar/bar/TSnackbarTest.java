/*
 * Shows a TSnackbar with a title in a FrameLayout parent and checks that it is attached there and
 * shown. After its 2000 ms duration it must be removed with a timeout event. A second bar shown
 * while one is up must be dismissed with event 4 when a third appears. One callback records every
 * shown and dismissed event in order.
 */
package com.bralefen.snackbar.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TSnackbarTest {

    @Test
    public void pushBarShowsAtTheTopThenHidesAfterItsDurationAndANewOneReplacesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A FrameLayout set as content is the parent passed to make, so the assertSame below
        // checks that the bar was attached to it.
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        List<String> events = new ArrayList<>();
        // Records "shown" and "dismissed <event>" in call order; the assertions compare the whole
        // sequence.
        TSnackbar.Callback callback = new TSnackbar.Callback() {
            @Override
            public void onShown(TSnackbar snackbar) {
                events.add("shown");
            }

            @Override
            public void onDismissed(TSnackbar snackbar, int event) {
                events.add("dismissed " + event);
            }
        };

        TSnackbar first = TSnackbar.make(activity, parent, "主播开播了", 2000);
        first.setTitle("关注提醒");
        first.setCallback(callback);
        first.show();
        // 500 ms lets the posted show run while staying well inside the 2000 ms duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertSame(parent, first.getView().getParent());
        assertTrue(first.isShown());
        assertEquals("关注提醒", ((TSnackbar.SnackbarLayout) first.getView()).getTitleView().getText().toString());

        // With 500 ms already past, another 3 s puts the clock at 3.5 s, beyond the 2000 ms
        // duration and the hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(first.getView().getParent());
        assertFalse(first.isShown());
        // Exactly one shown event and one dismissed event for the first bar, in that order.
        assertEquals(List.of("shown", "dismissed 2"), events); // 2: timed out

        TSnackbar second = TSnackbar.make(activity, parent, "a", 5000);
        second.setCallback(callback);
        second.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The third bar has no callback, so the last recorded event can only come from the second
        // bar.
        TSnackbar third = TSnackbar.make(activity, parent, "b", 5000);
        third.show();
        // 800 ms lets the replacement finish: the second bar is detached and the third shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertNull(second.getView().getParent());
        assertTrue(third.isShown());
        assertEquals("dismissed 4", events.get(events.size() - 1)); // 4: replaced
    }
}
