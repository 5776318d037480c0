package com.bralefen.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixvavan.kuaiya.R;

import java.time.Duration;

/** The main screen's + tab and the publish menu it opens. */
public final class PlusMenu {

    private PlusMenu() {
    }

    /** Taps the + tab, lets the menu slide in, and taps its item with this id once it is shown, with a size, inside the window. */
    public static void tap(MainActivity main, int id) {
        ((ViewGroup) main.findViewById(R.id.bmt)).getChildAt(MainTabView.TAB_PUBLISH).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View item = main.findViewById(id);
        View window = main.getWindow().getDecorView();
        int[] at = new int[2];
        item.getLocationInWindow(at);
        assertTrue(item.isShown() && item.getWidth() > 0 && item.getHeight() > 0);
        assertTrue(at[0] >= 0 && at[1] >= 0 && at[0] + item.getWidth() <= window.getWidth() && at[1] + item.getHeight() <= window.getHeight());
        item.performClick();
    }
}
