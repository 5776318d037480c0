package com.bralefen.feeds.watched.voted;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.env.AppEnvLite;
import com.bralefen.feeds.LinearFeedAdapter;
import com.bralefen.feeds.vote.LinearVoteView;
import com.bralefen.feeds.watched.WatchedFeedItem;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The voted feeds page lists the votes the signed-in user took part in. */
@RunWith(RobolectricTestRunner.class)
public class VotedFeedFragmentTest {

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

    @Test
    public void theVotesTakenPartInAreListed() throws Exception {
        JsonObject voted = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add("7007");
        voted.add("relateids", ids);
        server.store().put("votedFeeds", "3001", voted);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VotedFeedFragment fragment = VotedFeedFragment.Companion.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        LinearFeedAdapter<WatchedFeedItem> adapter = fragment.getListAdapter();
        long end = System.currentTimeMillis() + 15000;
        while (adapter.getDataCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        assertEquals(1, adapter.getDataCount());
        FeedViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        assertEquals(LinearVoteView.class, holder.itemView.getClass());
    }
}
