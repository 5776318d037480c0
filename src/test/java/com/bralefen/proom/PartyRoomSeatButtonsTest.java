/*
 * Opens a party room the way a feed card opens it. It stores a room and its live on a local
 * server, sends a LiveFeed through ActivityJumpUtils, and builds WatchesListActivity from the
 * intent that this starts. openRoom waits until the PlayView has built the room layout and the
 * synced guest name shows. The tests then find a seat's mute or follow button by that name, click
 * it, and poll the server store for the result. Another test posts a room chat that opens the H5
 * page and drives its JS bridge, so that contributor avatars appear. closeRoom pauses and stops
 * the screen and stops the MultiSyncPull singleton, so that no sync runs on after a test.
 */
package com.bralefen.proom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatFactory;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.MultiSyncPull;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The seats' mute and follow buttons of a party room opened from a feed, as the watch screen opens
 * it (its mode LivePRoomNew): they act on the server; the room's contributors come from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PartyRoomSeatButtonsTest {

    // each seat's audio state: the user's name, mic and follow button
    private static final String SEAT = "{'name':'seatView','id':'seat%1$d','prop':{'seat':%1$d,'asHost':'%2$s',"
            + "'layout':{'left':%3$d,'top':40,'width':100,'height':100},'states':{"
            + "'empty':{'name':'emptyView','id':'empty%1$d','prop':{'layout':{'left':0,'top':0,'width':100,'height':100}}},"
            + "'audio':{'name':'audioView','id':'audio%1$d','prop':{'layout':{'left':0,'top':0,'width':100,'height':100}},'child':["
            + "{'name':'label','id':'name%1$d','data':{'text':'sync:p_user.users[seat=%1$d].user.nickname'}},"
            + "{'name':'muteButton','id':'mute%1$d','prop':{'layout':{'right':0,'top':0,'width':20,'height':20}}},"
            + "{'name':'followButton','id':'follow%1$d','prop':{'src':'http://img/follow.png','layout':{'left':0,'bottom':0,'width':20,'height':20}}}]}}},"
            + "'data':{'seatInfo':'sync:p_user.users[seat=%1$d]'}}";
    /**
     * Two seats come from SEAT: seat 1 with asHost "1" at left 0, and seat 2 with asHost "0" at
     * left 120. In SEAT, %1$d fills in both the seat's view ids and its sync path. A contributor
     * view is bound to p_rank. Single quotes become double quotes only in openServer.
     */
    private static final String LAYOUT = "{'name':'root','id':'root','prop':{'layout':{'left':0,'top':0,'width':375,'height':200}},'child':["
            + String.format(SEAT, 1, "1", 0) + "," + String.format(SEAT, 2, "0", 120) + ","
            // the room's top contributors, from the live's rank
            + "{'name':'contributeView','id':'fans','prop':{'fansWidth':24,'fansMargin':4,'layout':{'left':0,'top':0,'width':80,'height':24}},'data':{'rank':'sync:p_rank'}}]}";

    private StandInServer server;
    /**
     * Kept so that closeRoom can pause and stop the same screen that openRoom built.
     */
    private ActivityController<WatchesListActivity> controller;
    /**
     * Set by openRoom once the room's PlayView is found.
     */
    private PlayView playView;

    @Before
    public void openServer() throws Exception {
        server = StandInServer.start().useForApp();
        // The room's managers list holds 3001, the uid that signIn uses, so a signed-in test acts
        // as a manager. Seat 1 holds host 2001, seat 2 holds guest 4001, and both start with
        // av_flags 3.
        JsonObject room = JsonParser.parseString(("{'host':'2001','v':1,'managers':['3001'],'layout':" + LAYOUT + ",'users':["
                + "{'seat':'1','role':'host','av_flags':3,'link_id':'h1','user':{'uid':'2001','nickname':'Host Anna'}},"
                + "{'seat':'2','role':'guest','av_flags':3,'link_id':'l2','user':{'uid':'4001','nickname':'Guest Bo'}}]}").replace('\'', '"')).getAsJsonObject();
        // Stored under the same id that openRoom puts in feed.publicroom.
        server.store().put("prooms", "9001", room);
        // the room's live, which the watch screen asks for (a live not found shows its finish view)
        server.store().put("lives", "live-9001", JsonParser.parseString("{\"title\":\"Party night\",\"watches\":0,\"author\":{\"uid\":\"2001\"}}").getAsJsonObject());
    }

    @After
    public void closeRoom() {
        // the room stops following the server as the watch screen's close does (its destroy fails here:
        // PlayView.getLayoutManager() is null then)
        controller.pause().stop();
        // The sync puller is a shared singleton, so it is stopped here before the next test builds
        // a new room.
        MultiSyncPull.Companion.getInstance().stopSync();
        server.stop();
    }

    /**
     * Signs the user in on both sides. Local preferences get the uid and token, and the server
     * gets an account with the same pair. The contributors test does not call this.
     */
    private void signIn() {
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3001");
        account.addProperty("token", "token-3001");
        server.store().put("accounts", "+8613800003001", account);
    }

    /**
     * relateid and publicroom must match the keys stored in openServer. The wait returns only once
     * a PlayView child exists under the root and Guest Bo's follow button exists, which means the
     * layout is built and seat 2's nickname has synced.
     */
    private WatchesListActivity openRoom() throws Exception {
        LiveFeed feed = new LiveFeed();
        feed.relateid = "live-9001";
        feed.publicroom = "9001";
        feed.isPRoom = true;
        feed.author = new AuchorBean();
        feed.author.uid = "2001";
        // as a card of the main screen's feeds opens its live
        ActivityJumpUtils.jumpFocuse(feed, RuntimeEnvironment.getApplication(), "hot", "", 0, "");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(WatchesListActivity.class, intent).setup();
        WatchesListActivity activity = controller.get();
        ViewGroup root = activity.findViewById(R.id.b9m);
        waitFor(() -> playViewOf(root) != null && seatButton(playViewOf(root).proomLayout, "Guest Bo", 2) != null);
        playView = playViewOf(root);
        return activity;
    }

    /** The seat's button (1 mute, 2 follow) beside the seat user's name. */
    private static View seatButton(View v, String name, int index) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            if (g.getChildCount() == 3 && g.getChildAt(0) instanceof TextView && name.equals(((TextView) g.getChildAt(0)).getText().toString())) {
                return g.getChildAt(index);
            }
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = seatButton(g.getChildAt(i), name, index);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Looks only at the root's direct children.
     */
    private static PlayView playViewOf(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof PlayView) {
                return (PlayView) root.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Polls for up to 10 seconds, idling the main looper every 5 ms. The final assertion makes a
     * timeout fail here rather than at a later use of a missing view.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads users[seat - 1] from the stored room, which relies on the users array being in seat
     * order as stored in openServer.
     */
    private int flagsOnSeat(int seat) {
        return server.store().find("prooms", "9001").getAsJsonArray("users").get(seat - 1).getAsJsonObject().get("av_flags").getAsInt();
    }

    @Test
    public void aManagerClosesAGuestsMicOnTheServer() throws Exception {
        signIn();
        openRoom();
        View mute = seatButton(playView.proomLayout, "Guest Bo", 1);
        waitFor(mute::isClickable);

        mute.performClick();

        // Only the guest's seat may change: seat 2's flags go from 3 to 2 while seat 1 keeps 3.
        waitFor(() -> flagsOnSeat(2) == 2);
        assertEquals(3, flagsOnSeat(1));
    }

    @Test
    public void aSignedInUserFollowsASeatedGuestOnTheServer() throws Exception {
        signIn();
        openRoom();
        View follow = seatButton(playView.proomLayout, "Guest Bo", 2);
        waitFor(follow::isClickable);

        follow.performClick();

        // Passes once the signed-in user 3001's follow record on the server names guest 4001.
        waitFor(() -> server.store().find("follows", "3001").toString().contains("\"uid\":\"4001\""));
    }

    @Test
    public void theRoomsPageFollowsTheContributorsAndTheRoomShowsThemFromTheServer() throws Exception {
        // two viewers gave in the room's live: a Rose (1) and a Star (20); one has an avatar
        JsonObject giver = new JsonObject();
        // Only 5001 gets an account with an avatar; 5002 has none.
        giver.addProperty("uid", "5001");
        giver.addProperty("avatar", "https://img.app.example/avatar/5001.jpg");
        server.store().put("accounts", "+8613800005001", giver);
        server.store().put("receivedGifts", "live-9001", JsonParser.parseString(("{'gifts':[{'sender':'5002','receiver':'2001','giftid':'101'},"
                + "{'sender':'5001','receiver':'2001','giftid':'103'}]}").replace('\'', '"')).getAsJsonObject());
        openRoom();
        View first = playView.proomLayout.findViewById(R.id.b9b);
        View second = playView.proomLayout.findViewById(R.id.b9c);
        // Before the H5 page registers for the rank, no contributor avatar shows.
        assertEquals(View.GONE, first.getVisibility());

        // the room's chat names its H5 page (105), which then follows the live's rank through the JS bridge
        EventBusManager.getInstance().getBus().post(ChatFactory.createChildChat("{\"type\":105,\"roomid\":\"live-9001\",\"extends\":"
                + "{\"iswan\":1,\"loading_url\":\"https://h5.app.example/proom/9001\"}}"));
        // The H5 page exists only after the type 105 chat has reached the room through the event
        // bus.
        waitFor(() -> playView.h5Group.getH5View() != null);
        WebView page = playView.h5Group.getH5View();
        // The prompt is fed straight to the page's WebChromeClient as the bridge call. It
        // registers the callback "onSyncPull" for the p_rank key. The JsPromptResult is created
        // through Shadow because no real dialog runs.
        shadowOf(page).getWebChromeClient().onJsPrompt(page, "", "{\"method\":\"registerSyncPullInfoCallback\","
                + "\"callback\":\"onSyncPull\",\"params\":{\"liveid\":[\"p_rank\"]}}", "", Shadow.newInstanceOf(JsPromptResult.class));

        // the first giver's avatar shows; the second has none
        waitFor(() -> first.getVisibility() == View.VISIBLE);
        // The second avatar stays hidden while the first shows.
        assertEquals(View.GONE, second.getVisibility());
    }

    @Test
    public void aMicSwitchOnALinkThatEndedShowsTheServersReason() throws Exception {
        signIn();
        openRoom();
        View mute = seatButton(playView.proomLayout, "Guest Bo", 1);
        waitFor(mute::isClickable);
        // the guest leaves before the room's next sync reaches the screen
        server.store().find("prooms", "9001").getAsJsonArray("users").remove(1);

        mute.performClick();

        // The toast text must come from the server's answer to the switch on the ended link.
        waitFor(() -> "This link has ended".equals(ShadowToast.getTextOfLatestToast()));
    }
}
