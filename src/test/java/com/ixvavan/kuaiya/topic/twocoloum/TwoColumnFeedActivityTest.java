/*
 * Opens the two-column feed activity with a feed name and title as extras, waits for the
 * StandInServer's named list to load two items, and clicks the first item's cover to check that it
 * starts the watch-list activity. The application class comes from Config, and the image loader is
 * initialised in setUp before any activity is built.
 */
package com.ixvavan.kuaiya.topic.twocoloum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseApplication;
import com.engine.imageloader.FrescoImageLoader;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/** The search page's "more" link: the server's named list in two columns; a live opens its room. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class TwoColumnFeedActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so rows created later find the loader already
        // initialised.
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheNamedListAndOpensALive() throws InterruptedException {
        // feedName picks which named list the page shows and feedTitle becomes the page title, as
        // the title assertion checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwoColumnFeedActivity.class)
                .putExtra("feedName", "recommend").putExtra("feedTitle", "Recommended");
        TwoColumnFeedActivity activity = Robolectric.buildActivity(TwoColumnFeedActivity.class, intent).setup().get();
        assertEquals("Recommended", ((TextView) activity.findViewById(R.id.two_column_feed_title)).getText().toString());

        RecyclerView list = activity.findViewById(R.id.two_column_feed_list);
        long end = System.currentTimeMillis() + 15000;
        // The adapter is read here with no null check, so the screen must set it during setup or
        // this loop throws.
        while (list.getAdapter().getItemCount() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(2, list.getAdapter().getItemCount());

        // Without this layout the recycler has no child rows and getChildAt(0) returns null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(com.bralefen.feeds.R.id.cover_view).performClick();
        // Robolectric records started activities instead of launching them; the next one recorded
        // is taken from the activity's shadow.
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertNotNull(room);
        assertEquals("com.bralefen.detail.WatchesListActivity", room.getComponent().getClassName());
    }
}
