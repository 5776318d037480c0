/*
 * Exercises the replay highlights screen against the server's data for replay 7002. The first test
 * reaches it as a user would: it hosts the liked feeds fragment, binds the replay's feed row by
 * hand, clicks its highlights title and replays the resulting intent into `MomentActivity`. The
 * second test pages through twelve clips, failing a page once by removing the record and restoring
 * it between two drags to the list's end. The third empties the clips, follows the anchor from the
 * head, and checks the end-of-live row stays last. Every wait idles the paused main looper until
 * rows appear or 15 seconds pass.
 */
package com.bralefen.moment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.env.AppEnvLite;
import com.bralefen.feeds.FeedsInterfaceImpl;
import com.bralefen.feeds.InjectHelper;
import com.bralefen.feeds.LinearFeedAdapter;
import com.bralefen.feeds.watched.WatchedFeedItem;
import com.bralefen.feeds.watched.liked.LikedFeedFragment;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.TimeUtils;
import com.bralefen.video.VideoDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** A replay's highlights: the head, each clip and the end show; a clip opens in the video player. */
@RunWith(RobolectricTestRunner.class)
public class MomentActivityTest {

    /**
     * Started per test in setUp and stopped in tearDown, so store edits in one test never leak
     * into the next.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The app environment is initialised before the server and before any activity or fragment
        // is built.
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
    public void theReplaysClipsListAndOneOpensInThePlayer() throws Exception {
        // Mira's replay 7002, with two highlight clips, on the liked feeds page (no first-commit screen
        // hosts it), whose rows take the app's listeners as its start sets them
        JsonArray clips = new JsonArray();
        // Two clip ids, 9101 and 9102, are attached to feed 7002 so its feed row offers
        // highlights.
        for (String id : new String[]{"9101", "9102"}) {
            JsonObject clip = new JsonObject();
            clip.addProperty("videoid", id);
            clips.add(clip);
        }
        server.store().find("feeds", "7002").add("videos", clips);
        // The feeds interface must be injected before the fragment is created, because its rows
        // take their listeners from it.
        InjectHelper.INSTANCE.setFeedsInterface(FeedsInterfaceImpl.INSTANCE);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LikedFeedFragment liked = LikedFeedFragment.Companion.newInstance();
        // `commitNow` attaches the fragment synchronously, so its adapter exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, liked).commitNow();
        LinearFeedAdapter<WatchedFeedItem> feeds = liked.getListAdapter();
        long shown = System.currentTimeMillis() + 15000;
        // Waits until the feed adapter holds at least two items, since position 1 is bound below.
        while (feeds.getDataCount() < 2 && System.currentTimeMillis() < shown) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // the replay's highlights title opens them
        FeedViewHolder row = feeds.onCreateViewHolder(new FrameLayout(host), feeds.getItemViewType(1));
        feeds.onBindViewHolder(row, 1);
        ((ViewGroup) row.itemView.findViewById(com.bralefen.feeds.R.id.w0)).getChildAt(0).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MomentActivity.class.getName(), intent.getComponent().getClassName());
        MomentActivity activity = Robolectric.buildActivity(MomentActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.bv7);
        long end = System.currentTimeMillis() + 15000;
        // At least four rows past the headers are needed: the head, the two clips and the end of
        // the live.
        while ((list.getAdapter() == null || list.getAdapter().getCount() < 4 + list.getHeaderViewsCount()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Adapter positions include header views, so `first` skips them to reach the head row.
        int first = list.getHeaderViewsCount();
        View head = list.getAdapter().getView(first, null, list);
        assertEquals("Mira", ((TextView) head.findViewById(R.id.em_)).getText().toString());
        View clip = list.getAdapter().getView(first + 1, null, list);
        assertEquals(View.VISIBLE, clip.findViewById(R.id.ca0).getVisibility());

        // Clicking the first clip's `c_y` view starts the video player for that clip's id, 9101.
        clip.findViewById(R.id.c_y).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("9101", opened.getStringExtra("relateid"));
    }

    @Test
    public void aLaterPageThatFailedLoadsOnTheNextPullAtTheEnd() throws Exception {
        // Mira's replay 7002 with twelve clips: the first page holds ten
        JsonObject moments = server.store().find("moments", "7002");
        JsonArray clips = moments.getAsJsonArray("list");
        for (int i = 3; i <= 12; i++) {
            JsonObject clip = clips.get(0).getAsJsonObject().deepCopy();
            clip.addProperty("videoid", String.valueOf(9100 + i));
            clips.add(clip);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentActivity.class).putExtra("relateid", "7002");
        MomentActivity activity = Robolectric.buildActivity(MomentActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.bv7);
        // Eleven rows: the head plus the first page's ten clips.
        waitForRows(list, 11, 15000);

        // the second page's first ask fails, the next pull at the end asks again
        server.store().table("moments").remove("7002");
        pullAtTheEnd(activity, list);
        server.store().put("moments", "7002", moments);
        pullAtTheEnd(activity, list);

        // the head, the twelve clips and the end of the live
        waitForRows(list, 14, 15000);
    }

    /**
     * Counts rows without headers and footers and asserts the exact number after the wait, so too
     * many rows fails as well as too few.
     */
    private static void waitForRows(ListView list, int rows, long wait) throws InterruptedException {
        long end = System.currentTimeMillis() + wait;
        while ((list.getAdapter() == null || list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() < rows)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(rows, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    /** A finger drags the list up, slowly, until its end shows, and once more there; the page asked for is answered. */
    private static void pullAtTheEnd(MomentActivity activity, ListView list) throws InterruptedException {
        // The drag runs down the middle of the window, starting three quarters of the way down.
        View window = activity.getWindow().getDecorView();
        float x = window.getWidth() / 2f;
        float from = window.getHeight() * 3 / 4f;
        boolean atTheEnd = false;
        // `atTheEnd` is computed before each drag, so once the last row shows, one more drag is
        // still sent. Drags stop after ten tries even if the end never shows.
        for (int pulls = 0; pulls < 10 && !atTheEnd; pulls++) {
            atTheEnd = list.getLastVisiblePosition() == list.getCount() - 1;
            long down = SystemClock.uptimeMillis();
            for (int i = 0; i <= 11; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                // Each drag has 12 events, a down, ten moves and an up, 100 ms apart. Each move
                // goes up by a twentieth of the height, and the up repeats the last move's y. With
                // a height of 800 the finger goes from 600 to 200.
                MotionEvent event = MotionEvent.obtain(down, down + i * 100, action, x, from - Math.min(i, 10) * window.getHeight() / 20f, 0);
                window.dispatchTouchEvent(event);
                event.recycle();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Idles for one more second so the page requested by the last drag is answered.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void followingTheAnchorOfAReplayWithNoClipsLeftKeepsTheListWithItsEndLast() throws Exception {
        // Mira's replay 7002 whose clips are all gone (its head still counts two); the end of the live stays
        server.store().find("moments", "7002").add("list", new JsonArray());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentActivity.class).putExtra("relateid", "7002");
        MomentActivity activity = Robolectric.buildActivity(MomentActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.bv7);
        long end = System.currentTimeMillis() + 15000;
        // Waits for the head's follow view, `c_t`, to be attached, since it appears only after the
        // replay loads.
        while (activity.findViewById(R.id.c_t) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        PrepareLiveActivityTest.tap(activity.findViewById(R.id.c_t));

        // the head now shows Mira followed, and the end of the live is still the list's last row
        PrepareLiveActivityTest.shown(activity.findViewById(R.id.c_u));
        TextView length = PrepareLiveActivityTest.shown(activity.findViewById(R.id.ary));
        // The end row shows the live's length, 3600 seconds formatted by `formatDuration`.
        assertEquals(TimeUtils.formatDuration(3600), length.getText().toString());
        // The row holding the length must be the last row before the footers, even after the
        // follow changes the head.
        assertEquals(list.getCount() - list.getFooterViewsCount() - 1, list.getPositionForView(length));
    }
}
