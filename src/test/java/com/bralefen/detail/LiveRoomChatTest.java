/*
 * Each test signs a uid in, opens live 1001 the way a feed card opens it, and drives the room
 * through its PlayView. It then checks both the server's stored chats and silences and what the
 * screen shows. openLive returns only once the room's chat history has appeared in the chat list.
 * type repeats a user's steps of opening the chat input, filling it and pressing send. idleUntil
 * drives the main looper and fails after 10 s, and the view searches walk the whole tree depth
 * first.
 */
package com.bralefen.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.Relay;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.PlayView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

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
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The chat of a live room opened as a feed card opens it: a viewer's message from the room's input
 * reaches the room; the bottom bar's share button opens the share menu, which shares the live (its link, its title, its text); a controller of the host silences a viewer from the viewer's card, and the
 * room refuses that viewer's chat after.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveRoomChatTest {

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
    public void aViewersMessageFromTheChatEntrysInputShowsInTheRoomsChatAndAnEmptyOneIsNotSent() throws Exception {
        signIn("3001");
        PlayView playView = openLive();
        // The assertions poll this array's size, so they rely on it being the list the server
        // appends to. before marks where new lines start.
        JsonArray chat = server.store().find("roomChats", "1001").getAsJsonArray("messages");
        int before = chat.size();

        // an empty message (only spaces) is not sent
        type(playView, "   ");
        // Idles, pauses 300 ms for any request in flight, then idles again, so a message that was
        // sent would reach the array before the size check.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, chat.size());

        type(playView, "Hello from a new viewer");
        idleUntil(() -> chat.size() == before + 1);
        // The new line sits at index before, the old size. Its content and its userinfo uid show
        // what was sent and by whom.
        JsonObject line = chat.get(before).getAsJsonObject();
        assertEquals("Hello from a new viewer", line.get("content").getAsString());
        assertEquals("3001", line.getAsJsonObject("userinfo").get("uid").getAsString());
        // The line must also be laid out in the room's chat list, not only stored on the server.
        idleUntil(() -> chatShows(playView.gradualLayout.getRecyclerView(), "Hello from a new viewer"));
    }

    @Test
    public void theBottomBarsShareButtonOpensTheRoomsShareMenuWhichSharesTheLive() throws Exception {
        signIn("3001");
        PlayView playView = openLive();
        PrepareLiveActivityTest.tap(playView.bottomView.shareBtnView);
        assertTrue(playView.shareGroup != null && playView.shareGroup.isShowing());
        // Copy link copies the live's own link
        Application app = RuntimeEnvironment.getApplication();
        // The share menu is a popup window, so the copy entry is found by its label in the latest
        // popup's content.
        PrepareLiveActivityTest.tap(find(shadowOf(app).getLatestPopupWindow().getContentView(), "Copy link"));
        ClipData clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // The copied link must end with the live's share path and id 1001.
        assertTrue(clip.getItemAt(0).getText().toString().endsWith("/share/liveUrl?liveid=1001"));
        // on a phone with WeChat, WeChat is handed the live's title and its share text for a live by its host
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wx);
        PrepareLiveActivityTest.tap(playView.bottomView.shareBtnView);
        PrepareLiveActivityTest.tap(find(shadowOf(app).getLatestPopupWindow().getContentView(), "WeChat"));
        // The SDK request is rebuilt from the started activity's extras, which gives access to the
        // title and description that were handed over.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(shadowOf(app).getNextStartedActivity().getExtras());
        assertEquals("Evening songs", req.message.title);
        // The description joins the host's nickname, the title and a fixed invitation, all taken
        // from the feed that openLive builds.
        assertEquals("Anchor A is live now: Evening songs Come and watch!", req.message.description);
    }

    @Test
    public void aControllerSilencesAViewerFromTheCardAndTheRoomRefusesTheirChat() throws Exception {
        // 3001 is a controller of the host's rooms
        JsonObject controllers = new JsonObject();
        JsonObject controller = new JsonObject();
        controller.addProperty("uid", "3001");
        controllers.add("3001", controller);
        server.store().put("fieldControls", "2001", controllers);
        signIn("3001");
        PlayView playView = openLive();

        // a tap on the viewer "Top Fan" (3002) opens their card; its management icon shows for a controller
        playView.profileGroup.showProfile("3002", "3002", "Top Fan", null, "chat");
        idleUntil(() -> visible(ShadowDialog.getLatestDialog(), R.id.cav));
        ShadowDialog.getLatestDialog().findViewById(R.id.cav).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The mute entry is found by its string resource in the menu the icon opened. Its choice
        // is then confirmed in the CustomDialogNew that follows.
        View mute = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.beans_more_mute));
        assertNotNull(mute);
        mute.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CustomDialogNew) ShadowDialog.getLatestDialog()).okButton.performClick();
        // The silence is in place once the server's roomSilences entry for live 1001 lists 3002.
        // The entry may be absent until then, hence the null check first.
        idleUntil(() -> server.store().find("roomSilences", "1001") != null
                && server.store().find("roomSilences", "1001").getAsJsonObject("users").has("3002"));

        // the silenced viewer's message is refused, and the room says why
        JsonObject session = new JsonObject();
        session.addProperty("uid", "3002");
        server.store().put("sessions", "token-3002", session);
        signIn("3002");
        PlayView viewer = openLive();
        // The count is read fresh from the server, so it can later show that the refused message
        // was not stored.
        int before = server.store().find("roomChats", "1001").getAsJsonArray("messages").size();
        type(viewer, "Can anyone hear me");
        // The refusal shows as a toast, and the count check after it proves nothing was added.
        idleUntil(() -> "You are silenced in this room".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, server.store().find("roomChats", "1001").getAsJsonArray("messages").size());
    }

    /**
     * The "token-" plus uid form matches the session keys the tests give the server.
     */
    private static void signIn(String uid) {
        PreferenceManagerLite.setString("uid", uid);
        UserUtilsLite.setToken("token-" + uid);
    }

    /**
     * Builds the card's feed with its stream, relay channel and signature, then hands it to
     * jumpFocuse. It then waits up to 10 s for a PlayView among the container's children and
     * throws if none appears.
     */
    private static PlayView openLive() throws InterruptedException {
        // as the home tab's live card has it, and opens it (ActivityJumpUtils.jumpFocuse)
        LiveFeed feed = new LiveFeed();
        feed.relateid = "1001";
        feed.title = "Evening songs";
        feed.setSn("stream_1001");
        feed.relay = new Relay();
        feed.relay.channel = "live_stream";
        feed.relay.setUsign("usign_1001");
        feed.author = new AuchorBean();
        feed.author.uid = "2001";
        feed.author.nickname = "Anchor A";
        ActivityJumpUtils.jumpFocuse(feed, RuntimeEnvironment.getApplication(), "hot", "", 0, "");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WatchesListActivity activity = Robolectric.buildActivity(WatchesListActivity.class, intent).setup().get();
        ViewGroup root = activity.findViewById(R.id.b9m);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < root.getChildCount(); i++) {
                if (root.getChildAt(i) instanceof PlayView) {
                    PlayView playView = (PlayView) root.getChildAt(i);
                    // the room's chat history is in: the room is ready
                    idleUntil(() -> chatShows(playView.gradualLayout.getRecyclerView(), "Hello everyone, the songs start soon"));
                    return playView;
                }
            }
            Thread.sleep(5);
        }
        throw new AssertionError("no play view");
    }

    /** Taps the bottom bar's chat entry, types the text in the input it shows and taps its send button. */
    private static void type(PlayView playView, String text) {
        // Tapping the chat entry shows the input view. The text goes into the first EditText found
        // in it, and the first Button in it is the send button.
        PrepareLiveActivityTest.tap(playView.bottomView.frameContainer);
        first(PrepareLiveActivityTest.shown(playView.editInputView), EditText.class).setText(text);
        PrepareLiveActivityTest.tap(first(playView.editInputView, Button.class));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T first(View v, Class<T> type) {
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
        // A missing or closed dialog counts as not showing the view.
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        View v = dialog.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /** Whether a line that the chat list has laid out (shown, with a size) shows the text, as a user sees it. */
    private static boolean chatShows(RecyclerView list, String text) {
        // Only the list's attached children are checked, so a line without a current row view does
        // not count.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.isShown() && row.getWidth() > 0 && row.getHeight() > 0 && hasText(row, text)) {
                return true;
            }
        }
        return false;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls every 5 ms for up to 10 s and fails the test if the condition is still false.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    private static View find(View v, String text) {
        // Needs an exact text match and does not check visibility, unlike hasText, which matches
        // substrings.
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

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
