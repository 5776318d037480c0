/*
 * Builds a WatchTopMoreMenuView directly and gives it two items. It checks that each item gets one
 * child view and that a disabled item's click never reaches the listener. It also checks that a
 * count set on an item shows on its badge after refresh, capped at "99+".
 */
package com.bralefen.detail.refactor.dialog;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchTopMoreMenuViewTest {

    @Test
    public void entriesShowTheirCountsAndOnlyEnabledOnesReact() {
        WatchTopMoreMenuView view = new WatchTopMoreMenuView(RuntimeEnvironment.getApplication());
        final List<Integer> clicked = new ArrayList<>();
        view.setOnItemClickListener(new WatchTopMoreMenuView.OnItemClickListener() {
            @Override
            public void onItemClick(View v, WatchTopMoreMenuView.WatchTopMoreItemModel data) {
                // The first constructor argument is what getType returns, so the list records 1
                // for the message entry and 5 for the link entry.
                clicked.add(data.getType());
            }
        });
        WatchTopMoreMenuView.WatchTopMoreItemModel message = new WatchTopMoreMenuView.WatchTopMoreItemModel(1, 0, "私信", false);
        WatchTopMoreMenuView.WatchTopMoreItemModel link = new WatchTopMoreMenuView.WatchTopMoreItemModel(5, 0, "连麦", false);
        // Only this entry is disabled, so its click must be ignored.
        link.setDisable(true);
        view.setItems(Arrays.asList(message, link));
        assertEquals(2, view.getChildCount());

        view.getChildAt(0).performClick();
        view.getChildAt(1).performClick();
        // Only the enabled entry's type is recorded.
        assertEquals(Arrays.asList(1), clicked);

        // unread messages show on the entry after a refresh, capped at 99+
        message.setCounts(120);
        // A changed count shows only after refresh redraws the entries.
        view.refresh();
        // The badge is reached by position: the entry's first child is the icon frame, and the
        // frame's second child is the badge.
        ViewGroup iconFrame = (ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        TextView badge = (TextView) iconFrame.getChildAt(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("99+", badge.getText().toString());
    }
}
