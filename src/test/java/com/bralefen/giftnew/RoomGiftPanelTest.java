package com.bralefen.giftnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.bralefen.live.PrepareLiveActivityTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.bralefen.push.service.BusinessHJReceiver;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.user.NewSmsLoginActivity;
import com.bralefen.user.ReceiveSmsCodeActivity;
import com.bralefen.user.SetPwdActivity;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.FileUtils;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The gift panel's lists from the server, as user 3001 sees them in live 1001 (host 2001): the
 * host's gift filter (asked for by the game room) and the backpack's list of whom the user sends
 * items for; a gift sent from the panel, or a backpack item used there, by a user just signed up comes back as
 * the room's gift line.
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
        signUp();
        // the new user has topped up (a payment the stand-in can't take)
        server.store().put("wallets", UserUtilsLite.getUid(), JsonParser.parseString("{balance: 120}").getAsJsonObject());
        PlayView playView = playView(open().findViewById(R.id.b9m));
        tap(playView.bottomView.giftAreaView);
        idleUntil(() -> find(playView.giftView, "Heart") != null && find(playView.giftView.findViewById(R.id.eqb), "120") != null);
        tap(clickable(find(playView.giftView, "Heart")));
        ViewGroup send = playView.giftView.findViewById(R.id.eeq);
        idleUntil(() -> send.getChildAt(1).isEnabled());
        tap(send.getChildAt(1));

        lineShows(playView, "User8000 gave a Heart");
        assertEquals(110, server.store().find("wallets", UserUtilsLite.getUid()).get("balance").getAsLong());
    }

    @Test
    public void aBackpackItemsUseShowsItsLine() throws Exception {
        signUp();
        // the new user has got a Lucky Star
        server.store().put("backpacks", UserUtilsLite.getUid(), server.store().find("backpacks", "3001").deepCopy());
        PlayView playView = playView(open().findViewById(R.id.b9m));
        tap(playView.bottomView.giftAreaView);
        tap(playView.giftView.findViewById(R.id.axr));
        View backpack = playView.giftView.findViewById(R.id.gift_backpack_view);
        idleUntil(() -> find(backpack, "Lucky Star") != null);
        tap(clickable(find(backpack, "Lucky Star")));
        View use = playView.giftView.findViewById(R.id.ki);
        idleUntil(use::isEnabled);
        tap(use);
        lineShows(playView, "User8000 gave a Lucky Star");
    }

    @Test
    public void aTapOnTheRoomAboveThePanelOrBackPutsItAway() throws Exception {
        WatchesListActivity room = open();
        PlayView playView = playView(room.findViewById(R.id.b9m));
        tap(playView.bottomView.giftAreaView);
        View content = playView.giftView.getChildAt(0);
        idleUntil(content::isShown);
        // a finger on the room halfway above the panel's top
        int[] at = new int[2];
        content.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            playView.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + content.getWidth() / 2f, at[1] / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(content.isShown());

        tap(playView.bottomView.giftAreaView);
        assertTrue(content.isShown());
        room.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(content.isShown());
        assertFalse(room.isFinishing());
    }

    /** The room's gift message comes over the push link that the sign-up started, to the receiver service, and shows in the chat. */
    private static void lineShows(PlayView playView, String text) throws InterruptedException {
        RecyclerView chat = playView.gradualLayout.getRecyclerView();
        overPushLink(() -> chatShows(chat, text));
    }

    private static void overPushLink(BooleanSupplier shown) throws InterruptedException {
        idleUntil(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null && BusinessHJReceiver.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(BusinessHJReceiver.class, started).create().startCommand(0, 1);
            }
            return shown.getAsBoolean();
        });
    }

    /** A new user signs up as the start does: the sign-in screen, an SMS code, then the password it asks for. */
    private void signUp() throws Exception {
        PreferenceManagerLite.setString("token", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginAndRegisterActivity.class).putExtra("dialog", true);
        LoginAndRegisterActivity signIn = Robolectric.buildActivity(LoginAndRegisterActivity.class, intent).setup().get();
        tap(signIn.findViewById(R.id.dgm));
        tap(signIn.findViewById(R.id.oe));
        NewSmsLoginActivity sms = Robolectric.buildActivity(NewSmsLoginActivity.class, started(NewSmsLoginActivity.class)).setup().get();
        ((EditText) sms.findViewById(R.id.c_e)).setText("13800138000");
        tap(sms.findViewById(R.id.dkd));
        ReceiveSmsCodeActivity code = Robolectric.buildActivity(ReceiveSmsCodeActivity.class, started(ReceiveSmsCodeActivity.class)).setup().get();
        ViewGroup boxes = code.findViewById(R.id.dkb);
        ((EditText) boxes.getChildAt(boxes.getChildCount() - 1)).setText(server.store().find("smsCodes", "+8613800138000").get("code").getAsString());
        // asked to set a password: yes
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.H1));
        Intent asked = started(SetPwdActivity.class);
        SetPwdActivity password = Robolectric.buildActivity(SetPwdActivity.class, asked).setup().get();
        ((EditText) password.findViewById(R.id.cy8)).setText("start123");
        tap(password.findViewById(R.id.a80));
        idleUntil(password::isFinishing);
        shadowOf(code).receiveResult(asked, shadowOf(password).getResultCode(), shadowOf(password).getResultIntent());
        assertTrue(code.isFinishing());
    }

    /** The screen that the app starts next (the system's permission asks on the way go unanswered). */
    private static Intent started(Class<?> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        return next[0];
    }

    @Test
    public void threeQuickGiftsShowTheirCountOnTheBanner() throws Exception {
        signUp();
        server.store().put("wallets", UserUtilsLite.getUid(), JsonParser.parseString("{balance: 120}").getAsJsonObject());
        PlayView playView = playView(open().findViewById(R.id.b9m));
        tap(playView.bottomView.giftAreaView);
        // (a Star: the Heart that another test sends stays selected in the process's gift list)
        idleUntil(() -> find(playView.giftView, "Star") != null && find(playView.giftView.findViewById(R.id.eqb), "120") != null);
        tap(clickable(find(playView.giftView, "Star")));
        View send = ((ViewGroup) playView.giftView.findViewById(R.id.eeq)).getChildAt(1);
        for (int i = 0; i < 3; i++) {
            idleUntil(send::isEnabled);
            tap(send);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }

        // the gifts come back over the push link; the banner's counter shows the combo, with a size
        TextView counter = playView.findViewById(R.id.bqv).findViewById(R.id.bqt);
        overPushLink(() -> "x3".contentEquals(counter.getText()) && counter.isShown() && counter.getWidth() > 0 && counter.getHeight() > 0);
        // the banner's transition and the send button's effect play videos copied out of the app's assets
        for (String video : new String[] {"repeat_1_1207.webm", "btn_bg_anim_1.mp4"}) {
            idleUntil(() -> new File(FileUtils.getRootDirPath() + "repeatgift/" + video).length() > 0);
        }
        assertEquals(60, server.store().find("wallets", UserUtilsLite.getUid()).get("balance").getAsLong());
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
