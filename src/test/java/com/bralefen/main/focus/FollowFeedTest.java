package com.bralefen.main.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.feeds.FocusFeedUpdateInterface;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.main.MainActivity;
import com.bralefen.main.MainTabView;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.share.ContentShareMenu;
import com.bralefen.share.ShareInfo;
import com.bralefen.user.UserUtilsLite;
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
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.server.StandInServer;

/** The main screen's Follow tab lists the lives of the anchors the user follows, and no others, then their posts. */
@RunWith(RobolectricTestRunner.class)
public class FollowFeedTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3005");
        account.addProperty("token", "token-3005");
        server.store().put("accounts", "3005", account);
        PreferenceManagerLite.setString("uid", "3005");
        UserUtilsLite.setToken("token-3005");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theFollowTabListsOnlyTheFollowedAnchorsLives() throws Exception {
        // 3005 follows Anchor B (live 1002) and not Anchor A (live 1001)
        JsonObject anchor = new JsonObject();
        anchor.addProperty("uid", "2002");
        anchor.addProperty("nickname", "Anchor B");
        JsonArray users = new JsonArray();
        users.add(anchor);
        JsonObject follows = new JsonObject();
        follows.add("users", users);
        server.store().put("follows", "3005", follows);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = main.findViewById(R.id.bmt);
        // the Follow tab, then again: a tap on the tab shown loads its page
        tabs.getChildAt(MainTabView.TAB_FOCUS).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tabs.getChildAt(MainTabView.TAB_FOCUS).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SubFocusFragment page = null;
        List<String> names = Collections.emptyList();
        long end = System.currentTimeMillis() + 15000;
        while (names.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (page == null) {
                for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().findFragmentByTag("BaseFragment")
                        .getChildFragmentManager().getFragments()) {
                    if (f instanceof SubFocusFragment) {
                        page = (SubFocusFragment) f;
                    }
                }
            }
            names = page == null || page.getView() == null ? Collections.emptyList() : shownNames(page.getView());
        }
        RecyclerView list = page == null || page.getView() == null ? null : find(page.getView());
        assertEquals("page " + page + ", items " + (list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount()),
                Collections.singletonList("Anchor B"), names);
    }

    @Test
    public void aFollowedUsersPostShowsOnTheFollowTab() throws Exception {
        // 3005 follows Anchor B, whose video post "Morning warm-up" (4006) his userFeeds list
        PrepareLiveActivityTest.shown(followTabRow("2002", "4006"));
    }

    @Test
    public void aFollowedAnchorsVideoPostOpensFromItsRowAndKeepsALike() throws Exception {
        VideoDetailActivity page = evening();
        // once the video has started and the pager may scroll again, a finger's double tap on it likes it, and the stand-in keeps the like
        android.view.View video = page.findViewById(R.id.eop);
        PrepareLiveActivityTest.tap(video);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PrepareLiveActivityTest.tap(video);
        long end = System.currentTimeMillis() + 15000;
        while (server.store().find("favorites", "3005") == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, server.store().find("feeds", "4001").getAsJsonObject("feed").get("praises").getAsInt());
        // the page's Follow, tapped, opens Anchor A's page
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        PrepareLiveActivityTest.tap(page.findViewById(R.id.golive_follow));
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.bralefen.profile.ta.PersonalActivity", profile.getComponent().getClassName());
        assertEquals("2001", profile.getStringExtra("userid"));
    }

    @Test
    public void theVideoPagesShareOpensTheSharePanelForThePost() throws Exception {
        VideoDetailActivity page = evening();
        // a finger on the page's Share shows the share panel, made for the post 4001
        PrepareLiveActivityTest.tap(page.findViewById(R.id.bac));
        ContentShareMenu menu = ReflectionHelpers.getField(page.getVideoPlayManager(), "shareMenu");
        assertTrue(menu.isShowing());
        String url = ((ShareInfo) ReflectionHelpers.getField(menu, "hjShareInfo")).url;
        assertTrue(url, url.contains("relateid=4001"));
    }

    /** Anchor A's video post "Evening song clip" (4001), opened from its Follow tab row's picture by a finger, once its video has started. */
    private VideoDetailActivity evening() throws Exception {
        android.view.View row = followTabRow("2001", "4001");
        // a finger on the picture's part shown above the tab strip
        android.graphics.Rect shown = new android.graphics.Rect();
        row.findViewById(R.id.video_cover_image).getGlobalVisibleRect(shown);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        long t = android.os.SystemClock.uptimeMillis();
        row.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, shown.centerX(), shown.centerY(), 0));
        row.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, shown.centerX(), shown.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        VideoDetailActivity page = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        // the video shows once the page has its post from the stand-in; past the pager's 300 ms it may scroll again
        android.view.View video = page.findViewById(R.id.eop);
        long end = System.currentTimeMillis() + 15000;
        while (!video.isShown() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return page;
    }

    /** The Follow tab's row of the post, once 3005 follows its author. */
    private android.view.View followTabRow(String author, String relateid) throws Exception {
        JsonObject anchor = new JsonObject();
        anchor.addProperty("uid", author);
        JsonArray users = new JsonArray();
        users.add(anchor);
        JsonObject follows = new JsonObject();
        follows.add("users", users);
        server.store().put("follows", "3005", follows);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrepareLiveActivityTest.tap(((ViewGroup) main.findViewById(R.id.bmt)).getChildAt(MainTabView.TAB_FOCUS));
        android.view.View row = null;
        long end = System.currentTimeMillis() + 15000;
        while (row == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            row = post(main.getWindow().getDecorView(), relateid);
        }
        assertNotNull("the post's row on the Follow tab", row);
        return row;
    }

    /** The feed row showing the dynamic with this relate id, if any. */
    private static android.view.View post(android.view.View v, String relateid) {
        if (v instanceof FocusFeedUpdateInterface && ((FocusFeedUpdateInterface) v).getFeed() != null
                && relateid.equals(((FocusFeedUpdateInterface) v).getFeed().relateid)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.view.View found = post(((ViewGroup) v).getChildAt(i), relateid);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The anchor names on the page's list cells. */
    private static List<String> shownNames(android.view.View page) {
        List<String> names = new ArrayList<>();
        RecyclerView list = find(page);
        if (list == null) {
            return names;
        }
        // lays the list out at a phone's size, as the screen would draw it
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof FrameLayout && ((FrameLayout) list.getChildAt(i)).getChildAt(1) instanceof TextView) {
                names.add(((TextView) ((FrameLayout) list.getChildAt(i)).getChildAt(1)).getText().toString());
            }
        }
        return names;
    }

    private static RecyclerView find(android.view.View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = find(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
