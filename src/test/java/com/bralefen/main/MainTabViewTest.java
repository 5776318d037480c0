/*
 * Checks MainTabView's click reports, selection marks and unread badge on a view built from the
 * application context, with no activity.
 */
package com.bralefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTabViewTest {

    @Test
    public void tapReportsOldAndNewTabMarksTakenTabsAndMeTabShowsUnreadCount() {
        MainTabView tabs = new MainTabView(RuntimeEnvironment.getApplication());
        // clicked keeps the old and new index of the last click. The listener returns false only
        // for tab 0, and the asserts below show that a false return leaves the selection where it
        // was.
        int[] clicked = new int[2];
        tabs.setOnTabClickedListener((oldIndex, index) -> {
            clicked[0] = oldIndex;
            clicked[1] = index;
            return index != 0;
        });
        // Tab 3 is made current and then TAB_PUBLISH, yet the next click reports 3 as the old
        // index, so setting TAB_PUBLISH does not replace the recorded current tab.
        tabs.setCurrentTab(3);
        tabs.setCurrentTab(MainTabView.TAB_PUBLISH);

        ((ViewGroup) tabs.getChildAt(MainTabView.TAB_ME)).performClick();
        assertEquals(3, clicked[0]);
        assertEquals(MainTabView.TAB_ME, clicked[1]);
        assertTrue(((ViewGroup) tabs.getChildAt(MainTabView.TAB_ME)).getChildAt(0).isSelected());
        ((ViewGroup) tabs.getChildAt(0)).performClick();
        assertTrue(((ViewGroup) tabs.getChildAt(MainTabView.TAB_ME)).getChildAt(0).isSelected());
        assertFalse(((ViewGroup) tabs.getChildAt(0)).getChildAt(0).isSelected());

        // A count of 120 shows as "99+". After a count of 0, turning the dot on keeps the badge
        // visible with empty text. The badge is the anchor view's second child.
        tabs.setMessageCount(120);
        TextView badge = (TextView) ((ViewGroup) tabs.getAnchorView()).getChildAt(1);
        assertEquals("99+", badge.getText().toString());
        tabs.setMessageCount(0);
        tabs.setMessageDotVisible(true);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("", badge.getText().toString());
    }
}
