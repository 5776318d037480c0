/*
 * Opens VideoFeedActivity for the tag "dance" with the server running, finds its ViewPager by
 * walking the view tree, and waits until the pager's adapter reports two pages. It then checks the
 * page titles in order, moves to the second page and reads the feed count from that page
 * fragment's list adapter.
 */
package com.bralefen.main.exploretag.video.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bralefen.env.AppEnvLite;
import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.main.exploretag.video.ExploreVideoAdapter;
import com.bralefen.main.feed.RecyclerListViewWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** A tag's video page: one tab per list the server gives, each showing that list's videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoFeedActivityTest {

    private StandInServer server;

    /**
     * The image loader is set up before any activity is built, and each test gets a fresh server
     * that tearDown stops.
     */
    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Depth-first, parent before children; returns the first ViewPager met, or null when the tree
     * has none.
     */
    private static ViewPager pagerIn(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = pagerIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void eachListOfTheTagGetsATabWithItsVideos() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoFeedActivity.class).putExtra("tag", "dance");
        VideoFeedActivity activity = Robolectric.buildActivity(VideoFeedActivity.class, intent).setup().get();
        ViewPager pager = pagerIn(activity.getWindow().getDecorView());
        long end = System.currentTimeMillis() + 15000;
        // Waits up to 15 s of real time for the second page to appear, running main-looper work
        // and sleeping 10 ms per pass.
        while (pager.getAdapter().getCount() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Hot", pager.getAdapter().getPageTitle(0));
        assertEquals("All", pager.getAdapter().getPageTitle(1));

        // Selecting page 1 and idling lets the pager create that page's fragment before
        // instantiateItem is asked for it.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        VideoFeedFragment all = (VideoFeedFragment) pager.getAdapter().instantiateItem(pager, 1);
        // The fragment's root view is cast to RecyclerListViewWrapper, and two is the number of
        // videos held by the All list's adapter.
        RecyclerView list = ((RecyclerListViewWrapper<?, ?>) all.getView()).getRecyclerView();
        assertEquals(2, ((ExploreVideoAdapter) list.getAdapter()).getFeedList().size());
    }
}
