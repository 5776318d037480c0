/*
 * Robolectric tests that seed the StandInServer with party room 9001 and its live, open the room
 * as a feed card does, and act in it as the manager 3001 or as viewer 3002. signIn puts a uid and
 * token into the app and a matching session into the server, and it must run before openRoom.
 * openRoom builds WatchesListActivity from the intent that jumpFocuse started and waits for its
 * PlayView. Each open controller goes into opened, so closeRooms can stop it before stopping the
 * shared sync puller and the server.
 */
package com.bralefen.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.google.gson.JsonArray;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * A party room opened from a feed card, as the watch screen opens it (its mode LivePRoomNew): a
 * manager of the room kicks a viewer from the viewer's card, and the room refuses that viewer
 * after; a viewer sends a gift to a seated guest through the room's gift panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PartyRoomWatchTest {

    // each seat: the user's name and mic button
    private static final String SEAT = "{'name':'seatView','id':'seat%1$d','prop':{'seat':%1$d,'asHost':'%2$s',"
            + "'layout':{'left':%3$d,'top':40,'width':100,'height':100},'states':{"
            + "'empty':{'name':'emptyView','id':'empty%1$d','prop':{'layout':{'left':0,'top':0,'width':100,'height':100}}},"
            + "'audio':{'name':'audioView','id':'audio%1$d','prop':{'layout':{'left':0,'top':0,'width':100,'height':100}},'child':["
            + "{'name':'label','id':'name%1$d','data':{'text':'sync:p_user.users[seat=%1$d].user.nickname'}},"
            + "{'name':'muteButton','id':'mute%1$d','prop':{'layout':{'right':0,'top':0,'width':20,'height':20}}}]}}},"
            + "'data':{'seatInfo':'sync:p_user.users[seat=%1$d]'}}";
    /**
     * A root of 375 by 200 holds two seats built from SEAT, where %1$d is the seat number, %2$s is
     * asHost and %3$d is the left edge. Seat 1 is the host at left 0 and seat 2 is a guest at left
     * 120; each is 100 wide, so they do not overlap. Each seat's audio state holds a label bound
     * to that seat's nickname and a mute button, which is the pair seatButton looks for.
     */
    private static final String LAYOUT = "{'name':'root','id':'root','prop':{'layout':{'left':0,'top':0,'width':375,'height':200}},'child':["
            + String.format(SEAT, 1, "1", 0) + "," + String.format(SEAT, 2, "0", 120) + "]}";

    private StandInServer server;
    /**
     * Holds the rooms opened in a test, in order; a test that closes a room itself removes it from
     * here first.
     */
    private final List<ActivityController<WatchesListActivity>> opened = new ArrayList<>();

    @Before
    public void openServer() throws Exception {
        server = StandInServer.start().useForApp();
        // party room 9001 of host 2001, whose manager is 3001; guest 4001 on seat 2
        JsonObject room = JsonParser.parseString(("{'host':'2001','v':1,'managers':['3001'],'layout':" + LAYOUT + ",'users':["
                + "{'seat':'1','role':'host','av_flags':3,'link_id':'h1','user':{'uid':'2001','nickname':'Host Anna'}},"
                + "{'seat':'2','role':'guest','av_flags':3,'link_id':'l2','user':{'uid':'4001','nickname':'Guest Bo'}}]}").replace('\'', '"')).getAsJsonObject();
        // openRoom's feed names this room by publicroom 9001 and its live by relateid live-9001;
        // kicks, chats and received gifts are also read under live-9001.
        server.store().put("prooms", "9001", room);
        server.store().put("lives", "live-9001", JsonParser.parseString("{\"title\":\"Party night\",\"watches\":0,\"author\":{\"uid\":\"2001\"}}").getAsJsonObject());
    }

    @After
    public void closeRooms() {
        // the rooms stop following the server as the watch screen's close does
        for (ActivityController<WatchesListActivity> c : opened) {
            c.pause().stop();
        }
        // The sync puller is one shared instance, so it is stopped here after the rooms, whatever
        // the test did.
        MultiSyncPull.Companion.getInstance().stopSync();
        server.stop();
    }

    @Test
    public void aManagerKicksAViewerFromTheCardAndTheRoomRefusesThemAfter() throws Exception {
        // 3001 is in the room's managers list, so the sheet on this user's card offers the kick.
        signIn("3001");
        PlayView manager = openRoom(true);
        // the manager's permissions are in once the guest's mic button takes taps
        waitFor(() -> seatButton(manager.proomLayout, "Guest Bo").isClickable());

        // a tap on the viewer "Top Fan" (3002) in the chat opens their card; its "more" sheet offers the kick
        manager.profileGroup.showProfile("3002", "3002", "Top Fan", null, "chat");
        // The card shows either the eaj or the cav view; the test waits for either one and clicks
        // whichever is visible to open the more sheet.
        waitFor(() -> visible(ShadowDialog.getLatestDialog(), R.id.eaj) || visible(ShadowDialog.getLatestDialog(), R.id.cav));
        Dialog card = ShadowDialog.getLatestDialog();
        card.findViewById(visible(card, R.id.eaj) ? R.id.eaj : R.id.cav).performClick();
        // Runs the click's posted work, so the more sheet is the newest dialog before it is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The kick entry is found by the text of the beans_more_kick string, not by its id.
        View kick = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.beans_more_kick));
        assertNotNull(kick);
        assertEquals(View.VISIBLE, kick.getVisibility());
        kick.performClick();
        // Lets the confirmation, a CustomDialogNew, show before its OK is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((CustomDialogNew) ShadowDialog.getLatestDialog()).okButton.performClick();
        // The server keeps kicks for each live id, with the kicked uids as keys of a users object.
        waitFor(() -> server.store().find("roomKicks", "live-9001") != null
                && server.store().find("roomKicks", "live-9001").getAsJsonObject("users").has("3002"));

        // the kicked viewer comes back; the room refuses their chat and says why
        opened.remove(0).pause().stop();
        // The manager's room is closed and dropped from opened before 3002 signs in, so the next
        // room opens with 3002's token.
        signIn("3002");
        // Opened unseated: the viewer waits only for the PlayView, not for the seats.
        PlayView viewer = openRoom(false);
        PrepareLiveActivityTest.tap(viewer.bottomView.frameContainer);
        EditText edit = first(PrepareLiveActivityTest.shown(viewer.editInputView), EditText.class);
        edit.setText("Let me back in");
        first(viewer.editInputView, Button.class).performClick();
        waitFor(() -> "You were removed from this room".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject chats = server.store().find("roomChats", "live-9001");
        // Passes when the server has no chat record for the live, or has one that lacks the
        // refused line.
        assertTrue(chats == null || !chats.toString().contains("Let me back in"));
    }

    @Test
    public void aViewerSendsAGiftToASeatedGuestThroughTheGiftPanel() throws Exception {
        // the party rooms' gifts (platform 25) are the lives' here
        server.store().put("giftList", "25", server.store().find("giftList", "1").deepCopy());
        signIn("3001");
        PlayView playView = openRoom(true);

        // the bottom bar's gift button opens the panel with the seated users to choose from (until
        // the room's seated users are in, it says the host is on the way, and the user taps again)
        waitFor(() -> {
            // Clicks again on every poll, because until the seated users arrive the panel only
            // says the host is on the way. waitFor checks once more after the loop, so one extra
            // click runs after the list is ready.
            playView.bottomView.giftAreaView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup list = seats(playView);
            return list != null && list.getChildCount() == 2;
        });
        ViewGroup seats = seats(playView);
        waitFor(() -> gift(playView, "Heart") != null);
        // findText returns null while the eqb view is missing, so this can poll before the panel
        // has it.
        waitFor(() -> findText(playView.giftView.findViewById(R.id.eqb), "120") != null);
        // Picks the second seated user; the receiver assert below expects this to be Guest Bo,
        // 4001.
        seats.getChildAt(1).performClick();
        gift(playView, "Heart").performClick();
        ViewGroup send = playView.giftView.findViewById(R.id.eeq);
        // The send control is the second child of eeq; the test waits for it to become enabled
        // once a receiver and a gift are chosen.
        waitFor(() -> send.getChildAt(1).isEnabled());
        send.getChildAt(1).performClick();

        // The server keeps received gifts for each live id. The first entry must name sender 3001,
        // receiver 4001 and gift id 102, and the sender's wallet must then hold 110.
        waitFor(() -> server.store().find("receivedGifts", "live-9001") != null);
        JsonArray gifts = server.store().find("receivedGifts", "live-9001").getAsJsonArray("gifts");
        assertEquals("3001", gifts.get(0).getAsJsonObject().get("sender").getAsString());
        assertEquals("4001", gifts.get(0).getAsJsonObject().get("receiver").getAsString());
        assertEquals("102", gifts.get(0).getAsJsonObject().get("giftid").getAsString());
        assertEquals(110, server.store().find("wallets", "3001").get("balance").getAsLong());
    }

    private void signIn(String uid) {
        PreferenceManagerLite.setString("uid", uid);
        UserUtilsLite.setToken("token-" + uid);
        // The server resolves the token through a session stored under the same key; for example,
        // token-3001 maps to uid 3001.
        JsonObject session = new JsonObject();
        session.addProperty("uid", uid);
        server.store().put("sessions", "token-" + uid, session);
    }

    /** The room opened from its feed card; seated: once its seats show. */
    private PlayView openRoom(boolean seated) throws Exception {
        LiveFeed feed = new LiveFeed();
        feed.relateid = "live-9001";
        feed.publicroom = "9001";
        // Set as a party room card sets them: isPRoom with publicroom 9001, beside the live's
        // relateid.
        feed.isPRoom = true;
        feed.author = new AuchorBean();
        feed.author.uid = "2001";
        // as a card of the main screen's feeds opens its live
        ActivityJumpUtils.jumpFocuse(feed, RuntimeEnvironment.getApplication(), "hot", "", 0, "");
        // Under Robolectric, starting an activity only records its intent; the intent is taken
        // here and the activity is built from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<WatchesListActivity> controller = Robolectric.buildActivity(WatchesListActivity.class, intent).setup();
        opened.add(controller);
        ViewGroup root = controller.get().findViewById(R.id.b9m);
        // With seated false only the PlayView is awaited; with seated true the wait also lasts
        // until seat 2's label reads Guest Bo.
        waitFor(() -> playViewOf(root) != null && (!seated || seatButton(playViewOf(root).proomLayout, "Guest Bo") != null));
        return playViewOf(root);
    }

    /** The mic button beside the seat user's name. */
    private static View seatButton(View v, String name) {
        // Searches depth-first and returns the first match: a group with exactly two children,
        // whose first child is a TextView reading name, yields its second child.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            if (g.getChildCount() == 2 && g.getChildAt(0) instanceof TextView && name.equals(((TextView) g.getChildAt(0)).getText().toString())) {
                return g.getChildAt(1);
            }
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = seatButton(g.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static PlayView playViewOf(ViewGroup root) {
        // Checks only the direct children of root, so a PlayView nested deeper gives null.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof PlayView) {
                return (PlayView) root.getChildAt(i);
            }
        }
        return null;
    }

    /** The seated users to choose from, above the panel's send button. */
    private static ViewGroup seats(PlayView playView) {
        // Null while the panel has no bottom view, which the waits treat as not ready.
        View bottom = playView.giftView.findViewById(R.id.gift_bottom_view);
        return bottom == null ? null : bottom.findViewById(R.id.awx);
    }

    /** The gift cell on show in the panel whose name reads name. */
    private static View gift(PlayView playView, String name) {
        return cell(playView.giftView.findViewById(R.id.axh), name);
    }

    private static View cell(View view, String name) {
        // The search stops at a GiftBaseItemView: it returns that cell if any TextView inside
        // reads name, and it does not look at cells nested below it.
        if (view instanceof com.bralefen.detail.gift.GiftBaseItemView) {
            return find(view, name) != null ? view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = cell(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T first(View v, Class<T> type) {
        // Pre-order depth-first: v itself is checked before its children, so the outermost,
        // earliest match wins.
        if (type.isInstance(v)) {
            return (T) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = first(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean visible(Dialog dialog, int id) {
        // A dialog that is null or not showing counts as not visible, so the waits can poll before
        // any card opens.
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        View v = dialog.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    private static View find(View v, String text) {
        // An exact match through contentEquals with no visibility check, so it also finds hidden
        // views.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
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

    private static View findText(View v, String text) {
        return v == null ? null : find(v, text);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 seconds of wall time, running the main looper's queued work and
        // sleeping 5 ms between checks. The final assert evaluates the condition again, so a
        // timeout fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }
}
