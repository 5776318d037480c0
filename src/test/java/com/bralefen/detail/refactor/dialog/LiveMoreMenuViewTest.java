package com.bralefen.detail.refactor.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The live room's "more" menu, hosted as its room would host it. */
@RunWith(RobolectricTestRunner.class)
public class LiveMoreMenuViewTest {

    @Test
    public void anEntryTellsTheRoomAndClosesTheMenuAndAHiddenEntryGoes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveMoreMenuView menu = new LiveMoreMenuView(activity);
        activity.setContentView(menu);
        final List<String> heard = new ArrayList<>();
        menu.setClickListener(new WatchMoreDialog.OnWatchMoreClickListener() {
            @Override
            public void onPrivateMessageClick() {
                heard.add("message");
            }
        });
        menu.setMenuListener(() -> heard.add("dismiss"));
        menu.initMenuItems();
        WatchTopMoreMenuView entries = menu.findViewById(R.id.eyi);
        int shown = entries.getChildCount();
        assertTrue(shown > 0);

        entries.getChildAt(0).performClick(); // the private message entry comes first
        assertEquals(2, heard.size());
        assertEquals("message", heard.get(0));
        assertEquals("dismiss", heard.get(1));

        // a room without a minimize entry hides it
        menu.setMinimizeVisible(false);
        assertEquals(shown - 1, entries.getChildCount());
        assertEquals(View.GONE, menu.findViewById(R.id.ey3).getVisibility());
    }
}
