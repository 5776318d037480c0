package com.bralefen.feeds.watched.liked;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.env.AppEnvLite;
import com.bralefen.feeds.LinearFeedAdapter;
import com.bralefen.feeds.R;
import com.bralefen.feeds.image.LinearImageView;
import com.bralefen.feeds.live.LinearLiveView;
import com.bralefen.feeds.origindelete.LinearOriginDeleteView;
import com.bralefen.feeds.replay.LinearReplayView;
import com.bralefen.feeds.text.LinearTextView;
import com.bralefen.feeds.video.LinearVideoView;
import com.bralefen.feeds.voice.LinearVoiceView;
import com.bralefen.feeds.vote.LinearVoteView;
import com.bralefen.feeds.watched.WatchedFeedItem;
import com.bralefen.feeds.web.LinearWebDynamicView;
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

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The liked feeds page: a linear feed list with a row of each kind. */
@RunWith(RobolectricTestRunner.class)
public class LikedFeedFragmentTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        // The uid and token are written before the fragment is created, so they are already in
        // place when the page first loads.
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 15 seconds. Each pass idles the main looper so posted callbacks run, then
     * sleeps 5 ms to give background work time. It never asserts, so a timeout only shows up as a
     * failure in a later assertion. The final idle runs anything posted after the condition turned
     * true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LinearFeedAdapter<WatchedFeedItem> open() throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LikedFeedFragment fragment = LikedFeedFragment.Companion.newInstance();
        // commitNow attaches the fragment synchronously, so getListAdapter can be read on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        LinearFeedAdapter<WatchedFeedItem> adapter = fragment.getListAdapter();
        // Nine is one item for each kind in the list below. If fewer arrive, the row checks fail
        // on a missing position.
        waitFor(() -> adapter.getDataCount() == 9);
        return adapter;
    }

    /**
     * Builds the row outside any RecyclerView, with a throwaway FrameLayout as parent. The view
     * type from getItemViewType picks the class that gets inflated.
     */
    private static View row(LinearFeedAdapter<WatchedFeedItem> adapter, int position) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        FeedViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void eachKindOfLikedFeedShowsInItsOwnRow() throws Exception {
        LinearFeedAdapter<WatchedFeedItem> adapter = open();

        // The order must match the order of the server's list. For example, position 5 expects
        // LinearTextView, and the header checks below read that row.
        List<Class<?>> kinds = Arrays.asList(LinearLiveView.class, LinearReplayView.class, LinearImageView.class,
                LinearVideoView.class, LinearOriginDeleteView.class, LinearTextView.class, LinearVoteView.class,
                LinearVoiceView.class, LinearWebDynamicView.class);
        for (int i = 0; i < kinds.size(); i++) {
            assertEquals(kinds.get(i), row(adapter, i).getClass());
        }
        // Binds a fresh view for position 5 instead of keeping one from the loop.
        View text = row(adapter, 5);
        assertEquals("Good morning, everyone",
                ((android.widget.TextView) text.findViewById(R.id.linear_header_content)).getText().toString());
        assertEquals("Leo", ((android.widget.TextView) text.findViewById(R.id.linear_header_name)).getText().toString());
    }
}
