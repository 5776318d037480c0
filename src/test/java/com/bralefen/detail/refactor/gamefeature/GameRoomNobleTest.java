/*
 * Runs a hidden noble through a game room end to end against StandInServer. signInHiddenKnight
 * sets the user, token, noble id and hidden entrance, then waits for the noble levels. openGame
 * parses a feed item, routes it through ActivityJumpUtils and builds WatchesListActivity from the
 * intent that was started. playView finds the room's PlayView, and the test sends through the gift
 * panel or the chat bar and answers the stay-hidden dialog. It then checks the server's stored
 * records. Every wait idles the main looper and polls, because the requests and UI updates finish
 * asynchronously.
 */
package com.bralefen.detail.refactor.gamefeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.dialog.CustomDialogWithNotShowAgain;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.NobleInvisibleHelper;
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

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * A noble who enters rooms hidden (the privacy setting "hide my room entrance") watches a game
 * live: a gift or a chat message they send shows them, and the room is told they are visible from
 * then on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRoomNobleTest {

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
    public void aHiddenNoblesGiftMakesThemVisibleInTheRoom() throws Exception {
        signInHiddenKnight();
        // the game rooms' gifts (platform 15) are the lives' here
        server.store().put("giftList", "15", server.store().find("giftList", "1").deepCopy());

        // The PlayView is looked for among the children of the R.id.b9m container of the opened
        // room.
        PlayView playView = playView(openGame().findViewById(R.id.b9m));
        // Hiding has to be on before anything is sent, so the final check that it is off shows the
        // send turned it off.
        waitFor(NobleInvisibleHelper::isInvisibleEnabled);
        playView.bottomView.giftAreaView.performClick();
        // The Heart is tapped only once its cell and the text 120 are both shown in the panel, so
        // the tap does not race the panel's loading.
        waitFor(() -> gift(playView, "Heart") != null && findText(playView.giftView.findViewById(R.id.eqb), "120") != null);
        gift(playView, "Heart").performClick();
        ViewGroup send = playView.giftView.findViewById(R.id.eeq);
        // The send button, the second child of R.id.eeq, is enabled only after a gift is selected.
        waitFor(() -> send.getChildAt(1).isEnabled());
        send.getChildAt(1).performClick();

        // the panel asks whether to stay hidden; the noble sends anyway
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialogWithNotShowAgain);
        ((CustomDialogWithNotShowAgain) ShadowDialog.getLatestDialog()).cancelButton.performClick();

        // the visibility and the gift are two requests: either may come first
        waitFor(() -> server.store().find("nobleEntrances", "1001") != null
                && server.store().find("wallets", "3001").get("balance").getAsLong() == 110);
        // User 3001 listed under the room's nobleEntrances users shows the room was told the noble
        // is visible. The balance of 110 shows the gift request was also processed.
        assertTrue(server.store().find("nobleEntrances", "1001").getAsJsonObject("users").has("3001"));
        assertEquals(110, server.store().find("wallets", "3001").get("balance").getAsLong());
        // Sending through the dialog's cancel button turns the local hidden flag off.
        assertTrue(!NobleInvisibleHelper.isInvisibleEnabled());
    }

    @Test
    public void aHiddenNoblesChatMessageMakesThemVisibleInTheRoom() throws Exception {
        signInHiddenKnight();
        PlayView playView = playView(openGame().findViewById(R.id.b9m));
        waitFor(NobleInvisibleHelper::isInvisibleEnabled);
        // A tap on the bottom bar's frame opens the input. shown returns the input view, whose
        // second child is the bar holding the EditText and the send button.
        PrepareLiveActivityTest.tap(playView.bottomView.frameContainer);
        ViewGroup bar = (ViewGroup) PrepareLiveActivityTest.shown(playView.editInputView).getChildAt(1);
        EditText edit = (EditText) bar.getChildAt(0);
        edit.setText("Hello from the shadows");
        bar.getChildAt(1).performClick();

        // the input asks whether to stay hidden; staying hidden keeps the message in the bar
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialogWithNotShowAgain);
        // The first dialog is kept, so the second wait can tell a new dialog from this one.
        Dialog stay = ShadowDialog.getLatestDialog();
        ((CustomDialogWithNotShowAgain) stay).okButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing to stay hidden neither sends nor clears the typed text, and the hidden flag
        // stays on.
        assertEquals("Hello from the shadows", edit.getText().toString());
        assertTrue(NobleInvisibleHelper.isInvisibleEnabled());

        // asked again, the noble sends anyway
        bar.getChildAt(1).performClick();
        // Waits for a different dialog object, since this second send must raise a fresh question.
        waitFor(() -> ShadowDialog.getLatestDialog() != stay);
        ((CustomDialogWithNotShowAgain) ShadowDialog.getLatestDialog()).cancelButton.performClick();

        // the visibility and the message are two requests: either may come first (read under the store's lock, as the server writes)
        waitFor(() -> {
            synchronized (server.store()) {
                // The room's chat record has to contain the exact text typed above.
                return server.store().find("nobleEntrances", "1001") != null
                        && server.store().find("roomChats", "1001").toString().contains("Hello from the shadows");
            }
        });
        assertTrue(server.store().find("nobleEntrances", "1001").getAsJsonObject("users").has("3001"));
        assertTrue(!NobleInvisibleHelper.isInvisibleEnabled());
    }

    /** User 3001 is a Knight (noble 101), as sign-in keeps it, and hides their room entrance. */
    private static void signInHiddenKnight() throws InterruptedException {
        // The uid and token go in first, so the requests that follow are made as user 3001.
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        PreferenceManagerLite.putString("noble_id", "101");
        // Turning on the hidden room entrance is what makes the game room raise the stay-hidden
        // question.
        UserUtils.setHiddenRoomAccess(true);
        // the noble levels, as the start screen asks for them
        NobilityManager.getInstance().requestNobilityConfiguration();
        // Noble 101 counts as a noble only after the configuration request has answered.
        waitFor(() -> NobilityManager.getInstance().isNoble("101"));
    }

    /** A home-tab item of live 1001, marked a game live as the server marks one. */
    private static WatchesListActivity openGame() throws Exception {
        // is_game "Y" marks the game live. liveid 1001 and uid 3001 are the keys the store records
        // are checked under later.
        JSONObject item = new JSONObject("{\"type\":1,\"relateid\":\"1001\","
                + "\"author\":{\"uid\":\"2001\",\"nickname\":\"Anchor A\"},"
                + "\"feed\":{\"relateid\":\"1001\",\"liveid\":\"1001\",\"title\":\"Evening songs\",\"sn\":\"stream_1001\","
                + "\"is_game\":\"Y\"},"
                + "\"relay\":{\"channel\":\"live_stream\",\"usign\":\"usign_1001\"}}");
        LiveFeed feed = (LiveFeed) BaseFocusFeed.parseBaseFocusFeed(item);
        ActivityJumpUtils.jumpFocuse(feed, RuntimeEnvironment.getApplication(), "hot", "", 0, "");
        // Robolectric records the activity started by jumpFocuse instead of launching it, so the
        // intent is taken and the activity is built from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WatchesListActivity.class, intent).setup().get();
    }

    /**
     * Polls for up to 10 seconds for a PlayView among the root's direct children, and fails with
     * an AssertionError if none appears.
     */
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

    /** The gift cell on show in the panel whose name reads name. */
    private static View gift(PlayView playView, String name) {
        return cell(playView.giftView.findViewById(R.id.axh), name);
    }

    /**
     * A GiftBaseItemView is returned only if some text inside it equals name, and the search does
     * not go deeper into it. Any other ViewGroup is searched depth first, and the first match
     * wins.
     */
    private static View cell(View view, String name) {
        if (view instanceof com.bralefen.detail.gift.GiftBaseItemView) {
            return findText(view, name) != null ? view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = cell(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View findText(View v, String text) {
        // contentEquals compares against the TextView's CharSequence, so a styled text still
        // matches on its characters.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Polls the condition for up to 10 seconds, idling the main looper every 5 ms, and then
     * asserts it, so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }
}
