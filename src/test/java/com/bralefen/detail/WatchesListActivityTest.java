package com.bralefen.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.Relay;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.backpack.BackpackActivityCloseManager;
import com.bralefen.detail.backpack.WebViewDialogActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.h5plugin.H5PluginManager;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.main.MainActivity;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.me.MeTab;
import com.bralefen.profile.watchhistory.MyWatchHistoryActivity;
import com.bralefen.search.SearchActivity;
import com.bralefen.search.SearchTopBar;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.live.LiveLoadingView;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.PlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

// The app's own start (BaseApplication) sets up process-wide SDKs and managers; a sandbox of its
// own (native graphics) keeps that from the tests that start them fresh.
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchesListActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theHomeTabsFirstLiveCardOpensItsRoomAndBackLeavesIt() throws Exception {
        // the start: the main screen's home tab; the user picks its hot lives and taps the first card
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View home = main.get().getWindow().getDecorView();
        ((View) find(home, "热门").getParent()).performClick();
        WatchesListActivity activity = enterFromHome(home).get();
        ViewGroup root = activity.findViewById(R.id.b9m);
        PlayView playView = playView(root);
        assertTrue(WatchesListActivity.isActivityCreated);
        assertEquals("1001", activity.getRoomId());
        LiveLoadingView page = (LiveLoadingView) ((ViewGroup) root.getChildAt(root.indexOfChild(playView) + 1)).getChildAt(0);
        assertTrue(hasText(page, activity.getString(R.string.ax0)));
        // the player stand-in reports the stream started: the entering text goes, and the host bar
        // shows the anchor of the feed it was opened with
        long end = System.currentTimeMillis() + 10000;
        while (page.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(View.GONE, page.getVisibility());
        assertTrue(playView.hostFocusView.isShown());
        TextView name = playView.hostFocusView.findViewById(R.id.dsp);
        assertEquals("Anchor A", name.getText().toString());
        // the name is drawn in a colour that stands out from the bar behind it; the avatar beside
        // it shows with a size inside the bar, and the viewers' row keeps room for an avatar
        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        int[] at = new int[2];
        name.getLocationInWindow(at);
        int contrast = 0;
        for (int x = at[0]; x < at[0] + name.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + name.getHeight(); y++) {
                contrast = Math.max(contrast, Math.abs(brightness(shot.getPixel(x, y)) - brightness(shot.getPixel(at[0], at[1]))));
            }
        }
        assertTrue(contrast > 128);
        View avatar = playView.hostFocusView.findViewById(R.id.jj);
        assertTrue(avatar.isShown() && avatar.getWidth() >= 24 && avatar.getHeight() >= 24
                && avatar.getHeight() <= playView.hostFocusView.getHeight());
        assertTrue(playView.userListView.getWidth() >= avatar.getWidth());

        // no swipe guide covers the room; with another live after this one in the list, the first
        // back shows the guide and the next leaves
        assertFalse(playView.guideView.isShown());
        activity.onBackPressed();
        assertTrue(playView.guideView.isShown());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSwipeUpOnTheRoomOpensTheNextLiveOfItsListAndTheBottomBarStillTakesTaps() throws Exception {
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        View home = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        ((View) find(home, "热门").getParent()).performClick();
        WatchesListActivity activity = enterFromHome(home).get();
        PlayView playView = ready(activity);

        // a finger's swipe up from the room's middle, on its chat list (which has too few lines to
        // scroll): the list's next live plays, its host in the host bar
        View window = activity.getWindow().getDecorView();
        int[] chat = new int[2];
        playView.gradualLayout.getLocationInWindow(chat);
        assertTrue(chat[1] < window.getHeight() * 0.7f && window.getHeight() * 0.7f < chat[1] + playView.gradualLayout.getHeight());
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, window.getWidth() / 2f, window.getHeight() * (0.7f - 0.05f * i), 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idleUntil(() -> "1002".equals(activity.getRoomId())
                && "Anchor B".contentEquals(((TextView) playView.hostFocusView.findViewById(R.id.dsp)).getText()));
        PrepareLiveActivityTest.tap(playView.bottomView.shareBtnView);
        assertTrue(playView.shareGroup != null && playView.shareGroup.isShowing());
    }

    @Test
    public void aRoomClosedAndEnteredAgainFromTheHomeListShowsItsLive() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View home = main.get().getWindow().getDecorView();
        ((View) find(home, "热门").getParent()).performClick();
        for (int entry = 0; entry < 2; entry++) {
            // each entry's stream starts: its entering page goes; with another live after it in the
            // list the first close shows the swipe guide, and the next (past the click lock) leaves
            ActivityController<WatchesListActivity> room = enterFromHome(home);
            ready(room.get());
            PrepareLiveActivityTest.tap(room.get().findViewById(R.id.cgr));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            PrepareLiveActivityTest.tap(room.get().findViewById(R.id.cgr));
            assertTrue(room.get().isFinishing());
            room.pause().stop().destroy();
        }
    }

    @Test
    public void aLiveWatchedFromTheHomeListIsInWatchHistoryAndClearEmptiesIt() throws Exception {
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        View home = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        ((View) find(home, "热门").getParent()).performClick();
        ActivityController<WatchesListActivity> room = enterFromHome(home);
        ready(room.get());
        PrepareLiveActivityTest.tap(room.get().findViewById(R.id.cgr));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PrepareLiveActivityTest.tap(room.get().findViewById(R.id.cgr));
        assertTrue(room.get().isFinishing());
        room.pause().stop().destroy();

        // Me -> Watch history lists the live's anchor; Clear, confirmed with its OK, empties the list
        MyWatchHistoryActivity history = Robolectric.buildActivity(MyWatchHistoryActivity.class, MeTab.tap(R.id.bz2)).setup().get();
        View screen = history.getWindow().getDecorView();
        idleUntil(() -> find(screen, "Anchor A") != null);
        PrepareLiveActivityTest.tap(((TopBarView) history.findViewById(R.id.cek)).rightButton);
        TextView confirm = ((CustomDialogNew) ShadowDialog.getLatestDialog()).rightButton;
        assertEquals("OK", confirm.getText().toString());
        PrepareLiveActivityTest.tap(confirm);
        assertNull(find(screen, "Anchor A"));
        assertTrue(history.findViewById(com.qihoo.qchatkit.R.id.empty_view).isShown());
    }

    /** Taps the shown card of Anchor A's live in the home tab's list and opens the room it starts. */
    @Test
    public void aStreamWhoseFirstFrameComesBeforeTheRoomIsLaidOutLeavesNoEnteringTipOverIt() throws Exception {
        ActivityJumpUtils.jumpFocuse(LiveRoom.gameFeed(), RuntimeEnvironment.getApplication(), "hot", "", 0, "");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // created, not laid out yet: the stream's first frame takes the close button off the cover
        ActivityController<WatchesListActivity> room = Robolectric.buildActivity(WatchesListActivity.class, intent).create();
        LiveRoom.until(() -> room.get().findViewById(R.id.bvw).getVisibility() == View.INVISIBLE);
        WatchesListActivity activity = room.start().postCreate(null).resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(activity.getWindow().getDecorView(), activity.getString(R.string.ax0)));
    }

    private static ActivityController<WatchesListActivity> enterFromHome(View home) throws InterruptedException {
        View card = null;
        long shown = System.currentTimeMillis() + 20000;
        while (card == null && System.currentTimeMillis() < shown) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            card = find(home, "Anchor A");
        }
        assertNotNull(card);
        ((View) card.getParent()).findViewById(com.bralefen.feeds.R.id.cover_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WatchesListActivity.class.getName(), room.getComponent().getClassName());
        return Robolectric.buildActivity(WatchesListActivity.class, room).setup();
    }

    @Test
    public void leavingTheScreenPausesTheRoomAndComingBackKeepsIt() throws Exception {
        ActivityController<WatchesListActivity> controller = open();
        WatchesListActivity activity = controller.get();
        playView(activity.findViewById(R.id.b9m));

        // leaving (another app comes up) pauses the live: the paused cover with its close button
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bvw).getVisibility());
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1001", activity.getRoomId());

        // the close button over the cover leaves as back does
        activity.findViewById(R.id.bvw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheScreenPausesTheRoomsPluginPageAndComingBackDrawsItOnTheGpuAgain() throws Exception {
        // a signed-in viewer's room has its web plugin, drawn on the GPU; leaving the screen pauses
        // it (drawn in software), coming back draws it on the GPU again
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        ActivityController<WatchesListActivity> controller = open();
        H5PluginManager plugin = ReflectionHelpers.getField(ready(controller.get()).h5Group, "h5PluginManager");
        WebView page = plugin.webView;
        assertEquals(View.LAYER_TYPE_HARDWARE, page.getLayerType());
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.LAYER_TYPE_SOFTWARE, page.getLayerType());
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.LAYER_TYPE_HARDWARE, page.getLayerType());
    }

    @Test
    public void theShownCloseLeavesTheRoom() throws Exception {
        // a signed-in viewer's room loads its web plugin (with the plugin's token); leaving unloads its page
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        WatchesListActivity activity = open().get();
        H5PluginManager plugin = ReflectionHelpers.getField(ready(activity).h5Group, "h5PluginManager");
        idleUntil(() -> !plugin.getToken().isEmpty());
        PrepareLiveActivityTest.tap(activity.findViewById(R.id.cgr));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRoomOfTheSearchsLivesShowsTheSwipeGuideOnTheFirstCloseOrBackAndTheNextCloseLeaves() throws Exception {
        // a live tapped in the search's lives opens its room with the other found lives after it
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchTopBar topBar = search.findViewById(R.id.search_activity_top_bar);
        topBar.getKeywordEdit().setText("Anchor");
        PrepareLiveActivityTest.tap(topBar.getSearchButton());
        RecyclerView lives = search.findViewById(R.id.d1a);
        idleUntil(() -> lives.getChildCount() > 1);
        PrepareLiveActivityTest.tap(lives.getChildAt(0));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WatchesListActivity activity = Robolectric.buildActivity(WatchesListActivity.class, intent).setup().get();
        PlayView playView = ready(activity);
        assertFalse(playView.guideView.isShown());

        // the first close shows the guide instead of leaving, and a tap on it takes it away
        PrepareLiveActivityTest.tap(activity.findViewById(R.id.cgr));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PrepareLiveActivityTest.tap(playView.guideView);
        assertFalse(playView.guideView.isShown());
        // so does back; the close, beside the shown guide, then leaves
        activity.onBackPressed();
        assertTrue(playView.guideView.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PrepareLiveActivityTest.tap(activity.findViewById(R.id.cgr));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLiveShowsItsHostChatAndGiftEntryFromTheServer() throws Exception {
        ActivityController<WatchesListActivity> controller = open("1001", "2001", "Anchor A");
        PlayView playView = playView(controller.get().findViewById(R.id.b9m));
        // the room's chat history from the stand-in comes into the chat list
        String line = "Hello everyone, the songs start soon";
        long end = System.currentTimeMillis() + 10000;
        while (!chatShows(playView.gradualLayout.getRecyclerView(), line) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(chatShows(playView.gradualLayout.getRecyclerView(), line));
        assertEquals("Anchor A", ((TextView) playView.hostFocusView.findViewById(R.id.dsp)).getText().toString());
        // the gift entry opens the gift panel for the anchor
        playView.bottomView.giftAreaView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(playView.giftView.isShowing());
        assertEquals("2001", playView.giftView.getReceiver().uid);
    }

    @Test
    public void aSimpleUiLiveLeavesOutItsPopularityAndViewerList() throws Exception {
        LiveFeed feed = feed("1001", "2001", "Anna");
        feed.isSimpleUI = true;
        PlayView playView = playView(open(feed).get().findViewById(R.id.b9m));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, playView.popularityView.getVisibility());
        assertEquals(View.INVISIBLE, playView.userListView.getVisibility());
        // the same screen's plain live shows them
        PlayView plain = playView(open().get().findViewById(R.id.b9m));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, plain.popularityView.getVisibility());
    }

    @Test
    public void aLiveThatHasEndedShowsItsEnd() throws Exception {
        server.store().find("lives", "1002").addProperty("ended", true);
        ActivityController<WatchesListActivity> controller = open("1002", "2002", "Anchor B");
        PlayView playView = playView(controller.get().findViewById(R.id.b9m));
        long end = System.currentTimeMillis() + 10000;
        while (!playView.isCovered() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(playView.isCovered());
    }

    @Test
    public void aLandscapeVideoShowsInItsBandAndItsEnlargeButtonTurnsTheScreen() throws Exception {
        ActivityController<WatchesListActivity> controller = open();
        WatchesListActivity activity = controller.get();
        PlayView playView = playView(activity.findViewById(R.id.b9m));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LiveLayoutManager.LayoutType.PORTAL_DIFFERENT_SIZE, playView.getLayoutManager().getLayoutType());
        // the player reports a wide video: the landscape video's mode lays it out as a band
        activity.setViewVideoSize(1280, 720, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LiveLayoutManager.LayoutType.LAND_SPLIT_EQUAL, playView.getLayoutManager().getLayoutType());
        assertEquals(View.VISIBLE, playView.floatIconView.getVisibility());

        // its enlarge button asks for landscape; the device turns and the same screen shows the
        // landscape mode: the video across the whole screen, without the enlarge button
        playView.floatIconView.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity, controller.get());
        assertTrue(activity.isFullScreen());
        assertEquals(LiveLayoutManager.LayoutType.LAND_SPLIT_EQUAL, playView.getLayoutManager().getLayoutType());
        assertEquals(View.GONE, playView.floatIconView.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theRoomsBackpackItemsExpiryLineOpensItsPageInTheRoundWebDialog() throws Exception {
        // user 3001 holds a Lucky Star whose expiry line links to its description page
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        String page = "https://h.app.example/backpack/501";
        server.store().find("backpacks", "3001").getAsJsonObject("item_list").getAsJsonObject("501").addProperty("desc_url", page);
        PlayView playView = playView(open().get().findViewById(R.id.b9m));
        playView.bottomView.giftAreaView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        playView.giftView.findViewById(R.id.axr).performClick();
        idleUntil(() -> find(playView.giftView.findViewById(R.id.gift_backpack_view), "Lucky Star") != null);
        View item = find(playView.giftView.findViewById(R.id.gift_backpack_view), "Lucky Star");
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the expiry line opens the page in the round web dialog, 280 dp wide
        playView.giftView.findViewById(R.id.ke).performClick();
        Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(page, dialog.getStringExtra("URL"));
        assertEquals(280, dialog.getIntExtra("width", 0));
        // it shows the page, and the backpack closes the screen it opened last
        WebViewDialogActivity web = Robolectric.buildActivity(WebViewDialogActivity.class, dialog).setup().get();
        ViewGroup container = web.findViewById(R.id.webview_container);
        boolean shown = false;
        for (int i = 0; i < container.getChildCount(); i++) {
            shown |= container.getChildAt(i) instanceof WebView;
        }
        assertTrue(shown);
        BackpackActivityCloseManager.closeActivity();
        assertTrue(web.isFinishing());
    }

    private static ActivityController<WatchesListActivity> open() {
        return open("1001", "2001", "Anna");
    }

    private static ActivityController<WatchesListActivity> open(String liveId, String uid, String nickname) {
        return open(feed(liveId, uid, nickname));
    }

    private static LiveFeed feed(String liveId, String uid, String nickname) {
        // as the home tab's live card has it: its cover, stream and pull ticket
        LiveFeed feed = new LiveFeed();
        feed.relateid = liveId;
        feed.title = "Evening songs";
        feed.image = "res:///" + R.drawable.bq7;
        feed.setSn("stream_" + liveId);
        feed.relay = new Relay();
        feed.relay.channel = "live_stream";
        feed.relay.setUsign("usign_" + liveId);
        feed.author = new AuchorBean();
        feed.author.uid = uid;
        feed.author.nickname = nickname;
        return feed;
    }

    private static ActivityController<WatchesListActivity> open(LiveFeed feed) {
        // as a card of the main screen's feeds opens its live (ActivityJumpUtils.jumpFocuse)
        ActivityJumpUtils.jumpFocuse(feed, RuntimeEnvironment.getApplication(), "hot", "", 0, "");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WatchesListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WatchesListActivity.class, intent).setup();
    }

    /** The room's play view once its entering page has gone (the stream started). */
    private static PlayView ready(WatchesListActivity activity) throws InterruptedException {
        ViewGroup root = activity.findViewById(R.id.b9m);
        PlayView playView = playView(root);
        View page = ((ViewGroup) root.getChildAt(root.indexOfChild(playView) + 1)).getChildAt(0);
        idleUntil(() -> page.getVisibility() == View.GONE);
        return playView;
    }

    private static PlayView playView(ViewGroup root) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < root.getChildCount(); i++) {
                if (root.getChildAt(i) instanceof PlayView) {
                    return (PlayView) root.getChildAt(i);
                }
            }
            Thread.sleep(5);
        }
        throw new AssertionError("no play view");
    }

    /** Whether a line of the chat list, bound as the list binds it, shows the text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean chatShows(RecyclerView list, String text) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (hasText(holder.itemView, text)) {
                return true;
            }
        }
        return false;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    private static int brightness(int color) {
        return (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
    }

    public static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
