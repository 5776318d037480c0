package com.bralefen.giftnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.Relay;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.giftnew.manager.HostSpecifiedGiftListFilter;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.push.service.BusinessHJReceiver;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.PlayView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The gift panel's lists from the server, as user 3001 sees them in live 1001 (host 2001): the
 * host's gift filter (asked for by the game room) and the backpack's list of whom the user sends
 * items for; a gift sent from the panel comes back as the room's gift line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomGiftPanelTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    /** The filter stays with the process (a fresh one has none); later tests in this JVM start without it. */
    @After
    public void stopServer() {
        server.stop();
        HostSpecifiedGiftListFilter.INSTANCE.clearFilterConfig();
    }

    @Test
    public void theHostsGiftFilterTakesAGiftOutOfTheirRoom() throws Exception {
        // host 2001 has taken the Rose out of their room's first tab; the game room asks for the filter
        // (its gifts are the game rooms' platform, 15: here the same gifts as the lives')
        server.store().put("giftList", "15", server.store().find("giftList", "1").deepCopy());
        server.store().put("giftFilters", "2001", JsonParser.parseString(
                "{list: [{category: [{category_id: 'c1', reduce: [{giftid: '101'}]}]}], room_show_category: []}").getAsJsonObject());
        PlayView playView = playView(openGame().findViewById(R.id.b9m));
        playView.bottomView.giftAreaView.performClick();
        idleUntil(() -> find(playView.giftView, "Heart") != null && find(playView.giftView, "Rose") == null);
        assertNotNull(find(playView.giftView, "Star"));
    }

    @Test
    public void theBackpackSendsForSomeoneFromTheUsersEarlierList() throws Exception {
        // the Lucky Star can be sent for another user; the user sent one for Anchor B before
        JsonObject star = server.store().find("backpacks", "3001").getAsJsonObject("item_list").getAsJsonObject("501");
        star.addProperty("business", "support_pay_for_another");
        server.store().put("receivedGifts", "1002", JsonParser.parseString(
                "{gifts: [{sender: '3001', receiver: '2002', item_id: '501', payforuid: '2002'}]}").getAsJsonObject());
        PlayView playView = playView(open().findViewById(R.id.b9m));
        playView.bottomView.giftAreaView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        playView.giftView.findViewById(R.id.axr).performClick();
        View backpack = playView.giftView.findViewById(R.id.gift_backpack_view);
        idleUntil(() -> find(backpack, "Lucky Star") != null);
        clickable(find(backpack, "Lucky Star")).performClick();
        View sendFor = playView.giftView.findViewById(R.id.kh);
        idleUntil(sendFor::isShown);

        // "send for" opens the list of whom the user sent for before
        sendFor.performClick();
        View search = playView.giftView.findViewById(R.id.ks);
        idleUntil(() -> find(search, "Anchor B") != null);
        find(search, "Anchor B").performClick();
        // picked: the button now takes the pick back
        idleUntil(() -> "取消".contentEquals(((TextView) sendFor).getText()));

        // the item goes to the host, sent for Anchor B
        View use = playView.giftView.findViewById(R.id.ki);
        idleUntil(use::isEnabled);
        use.performClick();
        idleUntil(() -> server.store().find("receivedGifts", "1001") != null);
        JsonArray uses = server.store().find("receivedGifts", "1001").getAsJsonArray("gifts");
        assertEquals("2001", uses.get(0).getAsJsonObject().get("receiver").getAsString());
        assertEquals("2002", uses.get(0).getAsJsonObject().get("payforuid").getAsString());
    }

    @Test
    public void aGiftSentFromThePanelShowsAsALineInTheRoomsChat() throws Exception {
        server.store().put("accounts", "3001", JsonParser.parseString("{uid: '3001', nickname: 'Big Spender'}").getAsJsonObject());
        // the push connection, as the app starts it for the signed-in user; the room joins its chat on it
        PushInitManager.getInstance().initPush();
        PlayView playView = playView(open().findViewById(R.id.b9m));
        playView.bottomView.giftAreaView.performClick();
        idleUntil(() -> find(playView.giftView, "Heart") != null && find(playView.giftView.findViewById(R.id.eqb), "120") != null);
        clickable(find(playView.giftView, "Heart")).performClick();
        ViewGroup send = playView.giftView.findViewById(R.id.eeq);
        idleUntil(() -> send.getChildAt(1).isEnabled());
        send.getChildAt(1).performClick();

        // the room's gift message comes over the push connection to the receiver service
        RecyclerView chat = playView.gradualLayout.getRecyclerView();
        idleUntil(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null && BusinessHJReceiver.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(BusinessHJReceiver.class, started).create().startCommand(0, 1);
            }
            return chatShows(chat, "Big Spender gave a Heart");
        });
        assertEquals(110, server.store().find("wallets", "3001").get("balance").getAsLong());
    }

    @Test
    public void threeQuickGiftsShowTheirCountOnTheBanner() throws Exception {
        PushInitManager.getInstance().initPush();
        PlayView playView = playView(open().findViewById(R.id.b9m));
        playView.bottomView.giftAreaView.performClick();
        // (a Star: the Heart that another test sends stays selected in the process's gift list)
        idleUntil(() -> find(playView.giftView, "Star") != null && find(playView.giftView.findViewById(R.id.eqb), "120") != null);
        clickable(find(playView.giftView, "Star")).performClick();
        View send = ((ViewGroup) playView.giftView.findViewById(R.id.eeq)).getChildAt(1);
        for (int i = 0; i < 3; i++) {
            idleUntil(send::isEnabled);
            send.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }

        // the gifts come back over the push link; the banner's counter shows the combo, with a size
        TextView counter = playView.findViewById(R.id.bqv).findViewById(R.id.bqt);
        idleUntil(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null && BusinessHJReceiver.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(BusinessHJReceiver.class, started).create().startCommand(0, 1);
            }
            return "x3".contentEquals(counter.getText()) && counter.isShown() && counter.getWidth() > 0 && counter.getHeight() > 0;
        });
        assertEquals(60, server.store().find("wallets", "3001").get("balance").getAsLong());
    }

    private static WatchesListActivity open() {
        LiveFeed feed = new LiveFeed();
        feed.relateid = "1001";
        feed.title = "Evening songs";
        feed.image = "res:///" + R.drawable.bq7;
        feed.setSn("stream_1001");
        feed.relay = new Relay();
        feed.relay.channel = "live_stream";
        feed.relay.setUsign("usign_1001");
        feed.author = new AuchorBean();
        feed.author.uid = "2001";
        feed.author.nickname = "Anna";
        // as a card of the main screen's feeds opens its live
        ActivityJumpUtils.jumpFocuse(feed, RuntimeEnvironment.getApplication(), "hot", "", 0, "");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WatchesListActivity.class, intent).setup().get();
    }

    /** A home-tab item of live 1001, marked a game live as the server marks one. */
    private static WatchesListActivity openGame() throws Exception {
        JSONObject item = new JSONObject("{\"type\":1,\"relateid\":\"1001\","
                + "\"author\":{\"uid\":\"2001\",\"nickname\":\"Anchor A\"},"
                + "\"feed\":{\"relateid\":\"1001\",\"liveid\":\"1001\",\"title\":\"Evening songs\",\"sn\":\"stream_1001\","
                + "\"is_game\":\"Y\"},"
                + "\"relay\":{\"channel\":\"live_stream\",\"usign\":\"usign_1001\"}}");
        LiveFeed feed = (LiveFeed) BaseFocusFeed.parseBaseFocusFeed(item);
        ActivityJumpUtils.jumpFocuse(feed, RuntimeEnvironment.getApplication(), "hot", "", 0, "");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WatchesListActivity.class, intent).setup().get();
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

    /** Whether a row that the chat list has laid out (shown, with a size) shows the text. */
    private static boolean chatShows(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.isShown() && row.getWidth() > 0 && row.getHeight() > 0 && has(row, text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean has(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (has(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    private static View clickable(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View v, String text) {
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
}
