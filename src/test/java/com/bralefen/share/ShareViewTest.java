/*
 * Gives ShareView twelve entries and checks that they are split into grid pages of at most ten. It
 * then checks that tapping a cell calls the listener method for that entry's channel.
 */
package com.bralefen.share;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import com.bralefen.share.bean.ShareViewType;
import com.bralefen.views.BrowserViewsPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareViewTest {

    @Test
    public void entriesArePagedByTenAndATapSharesToTheEntrysChannel() {
        ShareView view = new ShareView(RuntimeEnvironment.getApplication(), null);
        List<ShareViewType> types = new ArrayList<>();
        // Eleven QQ entries plus one Weibo make twelve: page one holds ten QQ cells, and page two
        // holds the last QQ cell and Weibo, hence 2 pages and a second-page count of 2.
        for (int i = 0; i < 11; i++) {
            types.add(new ShareViewType("QQ", 3, ShareViewType.ICON_QQ));
        }
        types.add(new ShareViewType("Weibo", 2, ShareViewType.ICON_WEIBO));
        view.setShareTypes(types);
        final List<String> shared = new ArrayList<>();
        view.setListener(new SimpleShareViewListener() {
            @Override
            public void onWeiboShare() {
                shared.add("weibo");
            }

            @Override
            public void onQqShare() {
                shared.add("qq");
            }
        });

        List<View> pages = ((BrowserViewsPager) view.findViewById(com.bralefen.baseui.R.id.C4)).getPages();
        assertEquals(2, pages.size());
        GridView second = pages.get(1).findViewById(com.bralefen.baseui.R.id.Y0);
        assertEquals(2, second.getAdapter().getCount());
        // Position 1 on the second page is the twelfth entry, Weibo, so this click must reach
        // onWeiboShare.
        second.getAdapter().getView(1, null, second).performClick();
        GridView first = pages.get(0).findViewById(com.bralefen.baseui.R.id.Y0);
        first.getAdapter().getView(0, null, first).performClick();
        // The recorded order shows that each click calls the listener before the next line runs,
        // with Weibo first and then QQ from the first page's cell 0.
        assertEquals("[weibo, qq]", shared.toString());
    }
}
