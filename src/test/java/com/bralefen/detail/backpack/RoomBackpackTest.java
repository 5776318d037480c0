/*
 * Robolectric tests drive the live room's gift panel against an in-process server whose JSON store
 * holds backpacks and received gifts, then check both the store and the screens after an item is
 * used. Each test seeds or edits the store and calls use, which opens room 1001 through the feed's
 * jump, opens the gift panel's backpack tab, picks the named item and presses the use button. A
 * fresh server and signed-in user 3001 are set up before every test and torn down after it. The
 * helpers poll for up to ten seconds, idling the main looper every 5 ms so that work posted back
 * after a server reply gets to run.
 */
package com.bralefen.detail.backpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.Relay;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The room's backpack: user 3001 opens the gift panel in live 1001 (host 2001) and uses an item;
 * the server's answer may ask first and show what the use gave.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomBackpackTest {

    /**
     * Recreated for each test; tests seed and inspect its store directly instead of going through
     * the app.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start().useForApp();
        // The uid and token sign in user 3001, which is the key the store files the backpack
        // under.
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void stopServer() {
        // Stopping after each test keeps one test's store edits out of the next.
        server.stop();
    }

    @Test
    public void theRoomsBackpackUsesAnItemForTheHost() throws Exception {
        // the user's last Lucky Star
        server.store().find("backpacks", "3001").getAsJsonObject("item_list").getAsJsonObject("501")
                .getAsJsonObject("user_property").addProperty("free_num", 1);
        View backpack = use("Lucky Star", () -> { });

        // Received gifts are keyed by the live id 1001, and the first entry in gifts is the one
        // just used, addressed to host 2001.
        idleUntil(() -> server.store().find("receivedGifts", "1001") != null);
        JsonObject used = server.store().find("receivedGifts", "1001").getAsJsonArray("gifts").get(0).getAsJsonObject();
        assertEquals("501", used.get("item_id").getAsString());
        assertEquals("2001", used.get("receiver").getAsString());
        assertFalse(server.store().find("backpacks", "3001").getAsJsonObject("item_list").has("501"));
        // the panel reloads the backpack: the used item has gone
        idleUntil(() -> find(backpack, "Lucky Star") == null);
        // Still shown means the panel stays open after a successful use.
        assertTrue(backpack.isShown());
    }

    @Test
    public void anItemTheServerNoLongerHoldsIsRefusedWithItsReason() throws Exception {
        // the panel was loaded before the last one went (used elsewhere)
        View backpack = use("Lucky Star", () -> server.store().find("backpacks", "3001").getAsJsonObject("item_list").remove("501"));
        idleUntil(() -> "no such item in the backpack".equals(ShadowToast.getTextOfLatestToast()));
        // A refused use records no gift for the live.
        assertEquals(null, server.store().find("receivedGifts", "1001"));
        assertTrue(backpack.isShown());
    }

    @Test
    public void aBoxAsksFirstAndOpensToItsRewards() throws Exception {
        JsonObject pack = server.store().find("backpacks", "3001");
        // The item must be listed both in the first category's item ids and in item_list for the
        // panel to show it.
        pack.getAsJsonArray("category").get(0).getAsJsonObject().getAsJsonArray("item").add("502");
        // The confirm block makes the server ask before using, rewards says what opening gives
        // (two of item 503), and result fills the result screen and its button target.
        pack.getAsJsonObject("item_list").add("502", JsonParser.parseString("{id: 502, item_id: 502, name: 'Gift Box', icon: '',"
                + " use_type: 1, platform: 1, user_property: {free_num: 1, last_usetime: 0},"
                + " confirm: {title: 'Open the Gift Box?', ok_txt: 'Open', cancel_txt: 'Later'},"
                + " rewards: [{item_id: 503, name: 'Rose Card', icon: '', num: 2}],"
                + " result: {title: 'Gift Box opened', msg: 'Two cards are in your backpack', ok_txt: 'See them', ok_schema: 'https://h.app.example/backpack/cards'}}").getAsJsonObject());
        View backpack = use("Gift Box", () -> { });

        // the server asks first: nothing is used until the user confirms
        Intent ask = nextStarted(BackpackResultVerifyActivity.class);
        // Built from the intent the app started, so the screen reads the extras the app actually
        // sent.
        BackpackResultVerifyActivity verify = Robolectric.buildActivity(BackpackResultVerifyActivity.class, ask).setup().get();
        assertEquals("Open the Gift Box?", verify.titleView.getText().toString());
        assertEquals(null, server.store().find("receivedGifts", "1001"));
        // Confirming is what lets the server spend the box and grant the rewards.
        verify.okButton.performClick();

        // opened: the result shows its rewards, which the panel now lists, and its button opens its page
        Intent opened = nextStarted(BackpackResultOkActivity.class);
        assertFalse(pack.getAsJsonObject("item_list").has("502"));
        // Rewards land as a new backpack entry whose free_num is the reward's num, here 2.
        assertEquals(2, pack.getAsJsonObject("item_list").getAsJsonObject("503").getAsJsonObject("user_property").get("free_num").getAsInt());
        BackpackResultOkActivity result = Robolectric.buildActivity(BackpackResultOkActivity.class, opened).setup().get();
        assertEquals("Gift Box opened", ((TextView) result.findViewById(R.id.axp)).getText().toString());
        // The count is shown with a plus sign: num 2 becomes "+2".
        assertEquals("+2", ((TextView) result.findViewById(R.id.aw6)).getText().toString());
        assertEquals("Rose Card", ((TextView) result.findViewById(R.id.aw2)).getText().toString());
        idleUntil(() -> find(backpack, "Rose Card") != null);
        // The result button finishes its own screen and starts another one carrying ok_schema in
        // its URL extra.
        result.findViewById(R.id.eg2).performClick();
        assertTrue(result.isFinishing());
        // A null class accepts whatever screen starts next.
        assertTrue(nextStarted(null).getStringExtra("URL").startsWith("https://h.app.example/backpack/cards"));
    }

    /** Opens the room, its gift panel from the gift entry and the backpack tab, picks the item and uses it. */
    private View use(String name, Runnable beforeTheUse) throws InterruptedException {
        // The play view is added to the room's container later, so playView polls for it.
        PlayView playView = playView(open().findViewById(R.id.b9m));
        playView.bottomView.giftAreaView.performClick();
        // Idling lets the panel open and lay out before its tab is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        playView.giftView.findViewById(R.id.axr).performClick();
        View backpack = playView.giftView.findViewById(R.id.gift_backpack_view);
        // The backpack tab loads its items from the server, so the name appears only after the
        // reply.
        idleUntil(() -> find(backpack, name) != null);
        // The matched label may not be clickable itself, so the click goes to its nearest
        // clickable ancestor.
        clickable(find(backpack, name)).performClick();
        View use = playView.giftView.findViewById(R.id.ki);
        // The use button is enabled only once the selection has been registered.
        idleUntil(use::isEnabled);
        // The hook runs after selection and before the click, the only point where a test can
        // change the store under a loaded panel.
        beforeTheUse.run();
        use.performClick();
        return backpack;
    }

    /** The next screen started (of that class, when given), as the app started it. */
    private static Intent nextStarted(Class<?> screen) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // getNextStartedActivity removes each intent from the queue, so started screens of
            // another class are taken off and skipped.
            if (intent != null && (screen == null || screen.getName().equals(intent.getComponent().getClassName()))) {
                return intent;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("not started: " + screen);
    }

    private static WatchesListActivity open() {
        LiveFeed feed = new LiveFeed();
        feed.relateid = "1001";
        feed.title = "Evening songs";
        // The cover image points at a bundled drawable, so loading it needs no network.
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

    private static PlayView playView(ViewGroup root) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Only direct children are scanned, since the play view sits straight under the root.
            for (int i = 0; i < root.getChildCount(); i++) {
                if (root.getChildAt(i) instanceof PlayView) {
                    return (PlayView) root.getChildAt(i);
                }
            }
            Thread.sleep(5);
        }
        throw new AssertionError("no play view");
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked first, so nothing is idled when it already holds.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Asserting again turns a timeout into a test failure rather than a silent return.
        assertTrue(done.getAsBoolean());
    }

    private static View clickable(View view) {
        // A view that is already clickable is returned as it is.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View v, String text) {
        // isShown excludes hidden views, so an item whose label is still in the tree but hidden
        // counts as gone.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // The search is depth-first in child order and returns the first match.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
