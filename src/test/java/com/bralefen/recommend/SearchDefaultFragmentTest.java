/*
 * Hosts the default search page in a real SearchActivity, with a local server and a logged-in
 * user. The test waits until the page view becomes visible after the server reply. It then checks
 * the number of children in each container. It also checks that "more" starts the two-column feed
 * with feedName "recommend". Finally, a hot-word click must show the results view and record the
 * word among the recent searches.
 */
package com.bralefen.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.search.SearchActivity;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.topic.twocoloum.TwoColumnFeedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The search screen's default page (no first-commit file hosts it; hosted on the search screen, whose
 * members it calls): the server's hot words and live rows show, a hot word searches, "more" opens the row's list.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchDefaultFragmentTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles the main looper between 5 ms sleeps so that replies posted to the main thread are
     * delivered. After 15 seconds it gives up silently and leaves the assertions to fail.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void theDefaultPageShowsWhatTheServerListsAndAHotWordSearches() throws Exception {
        // setup drives the activity to resumed before the fragment is added.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be found right after.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SearchDefaultFragment.newInstance("", false)).commitNow();
        View page = activity.findViewById(R.id.bvh);
        // The page view's visibility marks the end of loading.
        waitFor(() -> page.getVisibility() == View.VISIBLE);

        // These child counts match what the local server returns for this user: two, one, one, and
        // two hot words.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.cbw)).getChildCount());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.cbt)).getChildCount());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.d78)).getChildCount());
        ViewGroup hotWords = activity.findViewById(R.id.cnk);
        assertEquals(2, hotWords.getChildCount());

        activity.findViewById(R.id.bqw).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(TwoColumnFeedActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("recommend", more.getStringExtra("feedName"));

        // The first hot word's click runs the search on the host activity. Idling lets the results
        // view show, and the word "Mira" is then in the recent list.
        hotWords.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_activity_results).getVisibility());
        assertTrue(activity.recentSearchManager.recentWords().contains("Mira"));
    }
}
