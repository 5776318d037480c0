/*
 * Binds a SlidingTabLayout to a three-page ViewPager and checks three things: tab titles come from
 * the adapter, a tab click moves the pager and reports onTabSelect, and a numeric badge shows and
 * hides. The tab strip and the pager go into one LinearLayout, which becomes the activity's
 * content before setViewPager is called, so both are attached when they are bound.
 */
package com.bralefen.mytask.slidingTabLayout;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidingTabLayoutTest {

    @Test
    public void tabsFollowThePagerAndCarryBadges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        final String[] titles = {"Likes", "Comments", "Forwards"};
        // Each page is a bare View, and getPageTitle supplies the text the tab strip shows for
        // each position.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = new View(container.getContext());
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        SlidingTabLayout tabs = new SlidingTabLayout(activity);
        LinearLayout root = new LinearLayout(activity);
        root.addView(tabs);
        root.addView(pager);
        activity.setContentView(root);
        tabs.setViewPager(pager);

        // A one-element array lets the anonymous listener write the selected position; -1 means no
        // callback has run yet.
        final int[] selected = {-1};
        tabs.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                selected[0] = position;
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        assertEquals("Comments", tabs.title(1).getText().toString());
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, selected[0]);

        // Puts a count of 120 on tab 1; the assertions below expect that count to show as "99+" on
        // a visible badge.
        tabs.showMsg(1, 120, 4, 7);
        TextView badge = tabs.badge(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("99+", badge.getText().toString());
        // The badge reference taken above is checked again, so hideMsg must act on that same view.
        tabs.hideMsg(1);
        assertEquals(View.GONE, badge.getVisibility());
    }
}
