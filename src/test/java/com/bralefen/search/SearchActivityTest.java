/*
 * Runs SearchActivity against a local server, with uid 3001 signed in by default. Each test types
 * a keyword into SearchTopBar, presses its search button and inspects the ViewPager's pages. page
 * moves the pager to an index and returns that page's fragment view: index 0 is read as the
 * all-results page and indices 1 to 6 as the tabs. count reads a RecyclerView's adapter size,
 * layOut and searchFeeds give views a fixed size so shows can require width and height, and the
 * two find overloads search a view tree by text or by class. Some tests follow taps through
 * started intents into further activities. Others add or change server records first, or check
 * what the server stored after a click, like or delete.
 */
package com.bralefen.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bralefen.detail.LiveRoom;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.env.AppEnvLite;
import com.bralefen.main.MainActivity;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.PlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** Search: a keyword typed and searched for lists what matches it on the all-results page and each tab. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * A server is started before each test and stopped after it.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        // Every test starts signed in as uid 3001 unless it switches uid and token itself.
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 15 seconds, idling the main looper between 5 ms sleeps, then idles once more
     * so work posted by the final change runs before the assertions.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns -1 when the page lacks the list or the list has no adapter yet. A wait on count > 0
     * or == n then keeps polling instead of failing on null, and an expected 0 proves the list
     * exists with an adapter.
     */
    private static int count(View page, int listId) {
        RecyclerView list = page.findViewById(listId);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static View page(ViewPager pager, int index) {
        // Passing false switches pages without a smooth scroll. Idling then runs the work the
        // switch posts, so the page's fragment is in place before its view is read.
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the fragment for the index back from the adapter and returns its view.
        return ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
    }

    @Test
    public void aSearchListsWhatMatchesOnEveryPage() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchTopBar topBar = activity.findViewById(R.id.search_activity_top_bar);
        // The keyword is set directly on the edit, and the search starts only on the button click.
        topBar.getKeywordEdit().setText("Mira");
        topBar.getSearchButton().performClick();
        ViewPager pager = activity.findViewById(R.id.search_activity_pager);

        View all = page(pager, 0);
        // The wait ends at the first item. For Mira the page must then show 2 children in bsx and
        // 4 items in d19, with d2z and d3p visible.
        waitFor(() -> count(all, R.id.d19) > 0);
        assertEquals(2, ((ViewGroup) all.findViewById(R.id.bsx)).getChildCount());
        assertEquals(4, count(all, R.id.d19));
        assertEquals(View.VISIBLE, all.findViewById(R.id.d2z).getVisibility());
        assertEquals(View.VISIBLE, all.findViewById(R.id.d3p).getVisibility());

        // d31 must stay hidden while d1b holds exactly one item.
        assertEquals(View.GONE, all.findViewById(R.id.d31).getVisibility());
        assertEquals(1, count(all, R.id.d1b));

        // Clicking ddj must switch the pager to index 1 at once; this is checked before page is
        // called, so page's own setCurrentItem cannot mask it.
        all.findViewById(R.id.ddj).performClick();
        assertEquals(1, pager.getCurrentItem());
        View users = page(pager, 1);
        // The page at index 1 must load 2 items into cb0 for the same keyword.
        waitFor(() -> count(users, R.id.cb0) == 2);
        assertEquals(2, count(users, R.id.cb0));

        View lives = page(pager, 2);
        // Index 2 has nothing for Mira, so the wait is on its empty view appearing. d1c must then
        // report 0 and not -1, so the list is there with an adapter.
        waitFor(() -> lives.findViewById(com.qihoo.qchatkit.R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(0, count(lives, R.id.d1c));

        View rooms = page(pager, 3);
        // Indices 3 and 4 both keep their list under the id cap, and each must hold one item.
        waitFor(() -> count(rooms, R.id.cap) == 1);
        assertEquals(1, count(rooms, R.id.cap));

        View groups = page(pager, 4);
        waitFor(() -> count(groups, R.id.cap) == 1);
        assertEquals(1, count(groups, R.id.cap));

        View topics = page(pager, 5);
        waitFor(() -> ((ViewGroup) topics.findViewById(R.id.bqb)).getChildCount() == 1);
        // The single child of bqb must read the topic text wrapped in # marks.
        assertEquals("#Mira sings#", ((TextView) ((ViewGroup) topics.findViewById(R.id.bqb)).getChildAt(0)).getText().toString());

        View feeds = page(pager, 6);
        // Page 6 must list 4 items, the same count as d19 on the all-results page.
        waitFor(() -> count(feeds, R.id.search_more_feeds_list) == 4);
        assertEquals(4, count(feeds, R.id.search_more_feeds_list));
    }

    @Test
    public void aHostOnAirIsFoundByNameAsAUserAndAsTheirLive() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchTopBar topBar = activity.findViewById(R.id.search_activity_top_bar);
        topBar.getKeywordEdit().setText("Anchor");
        topBar.getSearchButton().performClick();
        ViewPager pager = activity.findViewById(R.id.search_activity_pager);

        View all = page(pager, 0);
        waitFor(() -> count(all, R.id.d1a) > 0);
        // layOut gives the page a size, so shows can pass its width and height test.
        layOut(all);
        assertTrue(shows(all.findViewById(R.id.bsx), "Anchor A"));
        assertTrue(shows(all.findViewById(R.id.d1a), "Evening songs"));

        View lives = page(pager, 2);
        // For Anchor, d1c on index 2 must hold 2 items, one of which reads the live's title.
        waitFor(() -> count(lives, R.id.d1c) == 2);
        layOut(lives);
        assertTrue(shows(lives.findViewById(R.id.d1c), "Evening songs"));
    }

    @Test
    @Config(application = com.bralefen.base.BaseApplication.class)
    public void aHostOnAirTappedInTheResultsOpensTheirRoomWithTheHostAndTitleShown() throws Exception {
        // This test runs with BaseApplication, and these permissions are granted before
        // MainActivity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // the main screen's home top bar has the search entry
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrepareLiveActivityTest.tap(main.findViewById(R.id.home_search));
        // Each step builds the next activity from the intent the previous screen started: main
        // screen, search, ActivityJumpCenter, then WatchesListActivity.
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        SearchTopBar topBar = activity.findViewById(R.id.search_activity_top_bar);
        PrepareLiveActivityTest.tap(topBar.getKeywordEdit());
        topBar.getKeywordEdit().setText("Anchor");
        PrepareLiveActivityTest.tap(topBar.getSearchButton());
        View all = page(activity.findViewById(R.id.search_activity_pager), 0);
        // find is called twice because the first call may return null. The tap waits until the
        // text view is found and shown.
        waitFor(() -> find(all, "Anchor A") != null && find(all, "Anchor A").isShown());
        PrepareLiveActivityTest.tap(find(all, "Anchor A"));

        Intent jump = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityJumpCenter.class.getName(), jump.getComponent().getClassName());
        ActivityJumpCenter center = Robolectric.buildActivity(ActivityJumpCenter.class, jump).setup().get();
        // ActivityJumpCenter is expected to start the room and finish itself, so its started
        // intent is read only after it is finishing.
        waitFor(center::isFinishing);
        Intent room = shadowOf(center).getNextStartedActivity();
        assertEquals(WatchesListActivity.class.getName(), room.getComponent().getClassName());
        WatchesListActivity watch = Robolectric.buildActivity(WatchesListActivity.class, room).setup().get();
        PlayView playView = LiveRoom.playView(watch);
        // The host's name must show on the play view's hostFocusView as soon as the room is built.
        assertTrue(shows(playView.hostFocusView, "Anchor A"));
        // the room plays: its entering page goes
        waitFor(() -> find(watch.getWindow().getDecorView(), watch.getString(R.string.ax0)) == null);
        assertNull(find(watch.getWindow().getDecorView(), watch.getString(R.string.ax0)));
        // the live's title shows under the host bar
        assertTrue(shows(playView.dispatchTitleView, "Evening songs"));
    }

    /** The shown text view under root that reads text. */
    private static View find(View root, String text) {
        // Requires isShown, so hidden views with matching text are skipped. contentEquals compares
        // the CharSequence directly. The search is depth-first, and the first match in child order
        // wins.
        if (root.isShown() && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Measures exactly 1080 by 4000 and lays out at the origin, a tall area so long result pages
     * get nonzero sizes.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /** Whether a text view under root reads text, shown with a size. */
    private static boolean shows(View root, String text) {
        // A matching text view settles its own branch even when it fails the shown and size test;
        // the caller's loop then goes on to later siblings.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root.isShown() && root.getWidth() > 0 && root.getHeight() > 0;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aWordThatMatchesNothingShowsTheEmptyPage() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchTopBar topBar = activity.findViewById(R.id.search_activity_top_bar);
        // A keyword that matches nothing must show the empty view and keep d3q and d31 hidden.
        topBar.getKeywordEdit().setText("Zyxwv");
        topBar.getSearchButton().performClick();

        View all = page(activity.findViewById(R.id.search_activity_pager), 0);
        View empty = all.findViewById(com.qihoo.qchatkit.R.id.empty_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, all.findViewById(R.id.d3q).getVisibility());
        assertEquals(View.GONE, all.findViewById(R.id.d31).getVisibility());
    }

    @Test
    public void aWordThatMatchesOnlyATopicShowsTheTopicAndNotTheEmptyPage() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchTopBar topBar = activity.findViewById(R.id.search_activity_top_bar);
        // sings matches only the topic, so d3p must show it and the empty view must stay gone.
        topBar.getKeywordEdit().setText("sings");
        topBar.getSearchButton().performClick();

        View all = page(activity.findViewById(R.id.search_activity_pager), 0);
        waitFor(() -> all.findViewById(R.id.d3p).getVisibility() == View.VISIBLE);
        layOut(all);
        assertTrue(shows(all.findViewById(R.id.d3p), "#Mira sings#"));
        assertEquals(View.GONE, all.findViewById(com.qihoo.qchatkit.R.id.empty_view).getVisibility());
    }

    @Test
    public void aSecondWordListsOnlyItsOwnPublicRooms() throws Exception {
        // Adds a second public room to the server's search all record before the activity opens;
        // the test then expects one room for each keyword.
        server.store().find("search", "all").getAsJsonArray("publicrooms").add(com.google.gson.JsonParser.parseString(
                "{\"prid\": \"5002\", \"prname\": \"Leo's corner\", \"avatar\": \"\", \"liveid\": \"0\", \"collect\": 3, \"current_heat\": 10}"));
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchTopBar topBar = activity.findViewById(R.id.search_activity_top_bar);
        ViewPager pager = activity.findViewById(R.id.search_activity_pager);
        topBar.getKeywordEdit().setText("Mira");
        topBar.getSearchButton().performClick();
        View rooms = page(pager, 3);
        waitFor(() -> count(rooms, R.id.cap) == 1);

        topBar.getKeywordEdit().setText("Leo");
        topBar.getSearchButton().performClick();
        // The second search reuses the page at index 3. The wait lays the page out on every poll
        // and ends only when Leo's corner is shown. A count of 1 then shows that Mira's room was
        // not kept alongside it.
        View again = page(pager, 3);
        waitFor(() -> {
            layOut(again);
            return shows(again.findViewById(R.id.cap), "Leo's corner");
        });
        assertEquals(1, count(again, R.id.cap));
    }

    @Test
    public void aUserTappedInTheResultsIsKeptAsTheSearchersClick() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchTopBar topBar = activity.findViewById(R.id.search_activity_top_bar);
        topBar.getKeywordEdit().setText("Mira");
        topBar.getSearchButton().performClick();
        View users = page(activity.findViewById(R.id.search_activity_pager), 1);
        waitFor(() -> count(users, R.id.cb0) == 2);

        RecyclerView list = users.findViewById(R.id.cb0);
        // Laying out the list makes RecyclerView create its row views; without it getChildAt(0)
        // would have no row to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        // The click must be stored under searchClicks for 3001, with keyword Mira, type user and
        // position "0" as a string.
        waitFor(() -> server.store().find("searchClicks", "3001") != null);

        com.google.gson.JsonObject click = server.store().find("searchClicks", "3001").getAsJsonArray("clicks").get(0).getAsJsonObject();
        assertEquals("Mira", click.get("keyword").getAsString());
        assertEquals("user", click.get("type").getAsString());
        assertEquals("0", click.get("position").getAsString());
    }

    /** The feeds page of a search for the word, its rows laid out on a phone-sized screen. */
    private static RecyclerView searchFeeds(SearchActivity activity, String word, int rows) throws InterruptedException {
        // Runs a search for word, waits for exactly rows items on page 6, then lays the list out
        // at 1080x4000 so its rows exist as child views. Shared by the feed tests.
        SearchTopBar topBar = activity.findViewById(R.id.search_activity_top_bar);
        topBar.getKeywordEdit().setText(word);
        topBar.getSearchButton().performClick();
        View feeds = page(activity.findViewById(R.id.search_activity_pager), 6);
        waitFor(() -> count(feeds, R.id.search_more_feeds_list) == rows);
        RecyclerView list = feeds.findViewById(R.id.search_more_feeds_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void anAuthorDeletesTheirFeedFromItsMoreMenu() throws Exception {
        // Switches to uid 3000009 before the activity opens, so the search runs as that user.
        PreferenceManagerLite.setString("uid", "3000009");
        UserUtilsLite.setToken("token-3000009");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView list = searchFeeds(activity, "Mira", 4);

        // the first row is Mira's replay: its "more" button, the menu's delete row, then OK
        list.getChildAt(0).findViewById(R.id.linear_footer_more).performClick();
        // The delete row brings up a confirmation dialog, read back as the latest dialog and cast
        // to CustomDialogNew so its okButton can be clicked.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.feed_more_delete).performClick();
        ((com.bralefen.dialog.CustomDialogNew) org.robolectric.shadows.ShadowDialog.getLatestDialog()).okButton.performClick();
        // The delete is checked by feed record 7002 vanishing from the server's feeds table.
        waitFor(() -> server.store().find("feeds", "7002") == null);
        assertEquals(null, server.store().find("feeds", "7002"));

        // searched again, the feeds page no longer lists it
        assertEquals(3, searchFeeds(activity, "Mira", 3).getAdapter().getItemCount());
    }

    @Test
    public void aPhotoOpenedAndAWebCardTappedInTheResultsAreCounted() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Sunset matches one photo feed. Opening its first photo must set image_views to 1 in
        // feedStats 7003.
        RecyclerView photos = searchFeeds(activity, "Sunset", 1);
        ((ViewGroup) photos.getChildAt(0).findViewById(R.id.photo_contents)).getChildAt(0).performClick();
        waitFor(() -> server.store().find("feedStats", "7003") != null);
        assertEquals(1, server.store().find("feedStats", "7003").get("image_views").getAsInt());

        RecyclerView cards = searchFeeds(activity, "summer", 1);
        // the list holds the earlier search's row until the new answer comes
        waitFor(() -> {
            // The list is laid out again on each poll, so the row that the new answer brings is
            // bound and its WebDynamicCoverView can be found.
            cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            cards.layout(0, 0, 1080, 4000);
            return find(cards.getChildAt(0), com.bralefen.feeds.web.WebDynamicCoverView.class) != null;
        });
        View card = find(cards.getChildAt(0), com.bralefen.feeds.web.WebDynamicCoverView.class);
        card.performClick();
        // The card click must set clicks to 1 in feedStats 7009.
        waitFor(() -> server.store().find("feedStats", "7009") != null);
        assertEquals(1, server.store().find("feedStats", "7009").get("clicks").getAsInt());
    }

    @Test
    public void aVoiceFeedLikedOnTheAllPageIsKeptAndShownLikedOnTheFeedsPage() throws Exception {
        // Registers uid 3000770 with token-770 in the server's accounts table, then signs in as
        // that user.
        com.google.gson.JsonObject account = new com.google.gson.JsonObject();
        account.addProperty("uid", "3000770");
        account.addProperty("token", "token-770");
        server.store().put("accounts", "+8613800000770", account);
        PreferenceManagerLite.setString("uid", "3000770");
        UserUtilsLite.setToken("token-770");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView feeds = searchFeeds(activity, "song", 1);
        // Before the like, the praise button on page 6 must not be selected.
        assertFalse(feeds.getChildAt(0).findViewById(R.id.linear_footer_praise).isSelected());

        ViewPager pager = activity.findViewById(R.id.search_activity_pager);
        View all = page(pager, 0);
        waitFor(() -> count(all, R.id.d19) == 1);
        RecyclerView list = all.findViewById(R.id.d19);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // The like is made on the all-results page, and the server must then hold 7008 as this
        // user's only favorite.
        list.getChildAt(0).findViewById(R.id.linear_footer_praise).performClick();
        waitFor(() -> server.store().find("favorites", "3000770") != null);
        assertEquals("[\"7008\"]", server.store().find("favorites", "3000770").getAsJsonArray("list").toString());

        // The feeds page is not searched again. Its list is only laid out, so a selected praise
        // button means the like reached the page that was already loaded.
        RecyclerView again = page(pager, 6).findViewById(R.id.search_more_feeds_list);
        again.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        again.layout(0, 0, 1080, 4000);
        assertTrue(again.getChildAt(0).findViewById(R.id.linear_footer_praise).isSelected());
    }

    @Test
    public void aVoiceFeedWithoutItsVoiceInfoIsListedWithTheOtherFeeds() throws Exception {
        // Feed 7010 is a type 17 feed and 7011 a type 25 feed, both by Nora. The search for Nora
        // must list both.
        server.store().put("feeds", "7010", com.google.gson.JsonParser.parseString("{\"type\": 17, \"author\": {\"uid\": \"3000011\", "
                + "\"nickname\": \"Nora\", \"avatar\": \"\"}, \"feed\": {\"relateid\": \"7010\", \"publishtime\": \"2026-12-01 10:00:00\", "
                + "\"praises\": 0, \"replies\": 0, \"reposts\": 0, \"title\": \"Tea time\"}}").getAsJsonObject());
        // a voice feed whose record has no "feedVoiceInfo"
        server.store().put("feeds", "7011", com.google.gson.JsonParser.parseString("{\"type\": 25, \"author\": {\"uid\": \"3000011\", "
                + "\"nickname\": \"Nora\", \"avatar\": \"\"}, \"feed\": {\"relateid\": \"7011\", \"publishtime\": \"2026-12-01 10:00:00\", "
                + "\"praises\": 0, \"replies\": 0, \"reposts\": 0, \"title\": \"Humming along\"}}").getAsJsonObject());
        RecyclerView list = searchFeeds(Robolectric.buildActivity(SearchActivity.class).setup().get(), "Nora", 2);

        assertTrue(shows(list, "Tea time"));
        // The voice row is found by its LinearVoiceView class, and must show both its title and
        // the author's name.
        View voice = find(list, com.bralefen.feeds.voice.LinearVoiceView.class);
        assertTrue(shows(voice, "Humming along"));
        assertTrue(shows(voice, "Nora"));
    }

    @Test
    public void aFeedIsFoundLikedByTheUserWhoLikedItAndNotByAnother() throws Exception {
        // user 3001 has liked Leo's voice feed "A little song"; Mira has not
        RecyclerView mine = searchFeeds(Robolectric.buildActivity(SearchActivity.class).setup().get(), "song", 1);
        // User 3001, signed in by setUp, must see the praise button selected. After switching to
        // 3000009, the same search must show it unselected.
        assertTrue(mine.getChildAt(0).findViewById(R.id.linear_footer_praise).isSelected());

        PreferenceManagerLite.setString("uid", "3000009");
        UserUtilsLite.setToken("token-3000009");
        RecyclerView hers = searchFeeds(Robolectric.buildActivity(SearchActivity.class).setup().get(), "song", 1);
        assertFalse(hers.getChildAt(0).findViewById(R.id.linear_footer_praise).isSelected());
    }

    /**
     * Depth-first by class, returning the first instance in child order, root included. Unlike the
     * text find, it does not require the view to be shown.
     */
    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
