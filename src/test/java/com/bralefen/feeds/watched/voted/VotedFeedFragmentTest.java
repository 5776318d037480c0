/*
 * Checks the voted-feeds page, which lists the feeds whose ids are stored under the user in the
 * server's votedFeeds record. Each test seeds that record before attaching the fragment, then
 * waits for the adapter to fill. The second test signs in as another user and removes the feed
 * from the server after the list has loaded. It then walks the row's more button, the menu's
 * delete row and the confirm dialog, and checks the page's state once a toast appears.
 */
package com.bralefen.feeds.watched.voted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.feeds.LinearFeedAdapter;
import com.bralefen.feeds.vote.LinearVoteView;
import com.bralefen.feeds.watched.WatchedFeedItem;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
        // The seed lists id 7007 under uid 3001. It must be in the store before the fragment is
        // attached, because the list loads on attach.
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
        // The single voted feed gets the vote row view.
        assertEquals(LinearVoteView.class, holder.itemView.getClass());
    }

    @Test
    public void aDeleteTheServerRefusesTakesItsProgressOffTheList() throws Exception {
        // Mira took part in her own vote, and deleted it on another phone after the list came
        PreferenceManagerLite.setString("uid", "3000009");
        // Overrides the user 3001 set in setUp. This test seeds its own record under 3000009
        // instead.
        UserUtilsLite.setToken("token-3000009");
        JsonObject voted = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add("7007");
        voted.add("relateids", ids);
        server.store().put("votedFeeds", "3000009", voted);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VotedFeedFragment fragment = VotedFeedFragment.Companion.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idleUntil(() -> fragment.getListAdapter().getDataCount() == 1);
        // The feed is removed only after the list holds it, so the row exists but the delete
        // targets a feed the server no longer has.
        server.store().table("feeds").remove("7007");

        // the row's "more" button, the menu's delete row, then OK
        RecyclerView list = fragment.getRecyclerListWrapper().getRecyclerView();
        // Under Robolectric the list has no real size until it is measured and laid out. Doing
        // that at 1080 by 4000 creates the child rows that getChildAt(0) reads and gives them the
        // size that seen requires.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        seen(list.getChildAt(0).findViewById(R.id.linear_footer_more)).performClick();
        // Each idle lets the dialog that the previous click opens be shown before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        seen(ShadowDialog.getLatestDialog().findViewById(R.id.feed_more_delete)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        seen(((CustomDialogNew) ShadowDialog.getLatestDialog()).okButton).performClick();
        // Any toast counts as the end of the delete request.
        idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(View.GONE, fragment.getView().findViewById(R.id.progress_bar).getVisibility());
        // The progress bar is hidden, and the row is still in the list, since the count stays at
        // 1.
        assertEquals(1, fragment.getListAdapter().getDataCount());
    }

    /**
     * Unlike the loops in the first test, this one asserts at the end, so a timeout fails right
     * here.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The view, as the user sees it: shown, with a size in its window. */
    private static View seen(View view) {
        // isShown also requires every ancestor to be visible. A width and height of zero would
        // mean the view was never laid out.
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        return view;
    }
}
