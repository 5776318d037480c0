package com.bralefen.feeds.watched.repost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.env.AppEnvLite;
import com.bralefen.feeds.LinearFeedAdapter;
import com.bralefen.feeds.R;
import com.bralefen.feeds.watched.WatchedFeedItem;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The reposted feeds page lists the signed-in user's forwards. */
@RunWith(RobolectricTestRunner.class)
public class RepostFeedFragmentTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3000009");
        UserUtilsLite.setToken("token-3000009");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theUsersForwardIsListed() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RepostFeedFragment fragment = RepostFeedFragment.Companion.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        LinearFeedAdapter<WatchedFeedItem> adapter = fragment.getListAdapter();
        long end = System.currentTimeMillis() + 15000;
        // Stops waiting as soon as any item is in, or after 15 seconds. The count check below then
        // expects exactly one.
        while (adapter.getDataCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        assertEquals(1, adapter.getDataCount());
        // The holder is built against a FrameLayout of the activity, not inside the fragment's
        // list, and then bound to position 0.
        FeedViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Look at this!",
                ((android.widget.TextView) holder.itemView.findViewById(R.id.linear_header_content)).getText().toString());
    }
}
