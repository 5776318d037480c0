package com.bralefen.newimchat.main;

import static com.bralefen.live.PrepareLiveActivityTest.shown;
import static com.bralefen.live.PrepareLiveActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.api.MsgManager;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.main.message.chatlist.ChatSessionListActivityTest;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.push.service.BusinessHJReceiver;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

import standin.server.StandInServer;

/** The private chat screen's requests to the server stand-in, signed in as user 3001. */
@RunWith(RobolectricTestRunner.class)
public class ImChatServerTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        server = StandInServer.start().useForApp();
        for (String uid : new String[]{"3001", "3002"}) {
            JsonObject a = new JsonObject();
            a.addProperty("uid", uid);
            a.addProperty("token", "token-" + uid);
            server.store().put("accounts", uid, a);
        }
        signIn("3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void signIn(String uid) {
        PreferenceManagerLite.setString("uid", uid);
        UserUtilsLite.setToken("token-" + uid);
        ImApi.getInstance().reset();
    }

    /** The chat with the user, as a user's card opens it. */
    private static ImChatActivity openChat(String uid, String nickname) {
        AuchorBean peer = new AuchorBean();
        peer.uid = uid;
        peer.nickname = nickname;
        ImChatActivity chat = Robolectric.buildActivity(ImChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class)
                        .putExtra("mAuchorBean", peer).putExtra("showType", 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    private static void send(ImChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.a2z)).setText(text);
        chat.findViewById(R.id.a2t).performClick();
    }

    private static void await(Supplier<Boolean> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.get()) {
                return;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.get());
    }

    /** The view with the id and text in the chat list's shown rows (after the screen's next frames), or null. */
    private static View rowShowing(ImChatActivity chat, int id, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        ListView list = chat.findViewById(R.id.a3f);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view instanceof TextView && view.isShown()
                    && (text == null || text.equals(((TextView) view).getText().toString()))) {
                return view;
            }
        }
        return null;
    }

    /**
     * Android's part, which Robolectric leaves to the test: the receiver service that the push connection started
     * (ChatroomHelper hands each push to it) is run with each intent it was started with.
     */
    private static void runStartedReceivers(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (count > 0 && System.currentTimeMillis() < end) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null && BusinessHJReceiver.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(BusinessHJReceiver.class, started).create().startCommand(0, 1);
                count--;
            } else if (started == null) {
                Thread.sleep(20);
            }
        }
        assertEquals("pushes not run by the receiver service", 0, count);
    }

    /*
     * A phone's screen: on Robolectric's 320x470 one the chat's intro card and the sent row do not fit under the
     * follow bar and the play-with card, so the row showed only if the list kept its bottom, which hung on the
     * order in which the chat's answers came (after a full run's earlier classes, often not).
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void aMessageSentFromTheProfilesMessageButtonShowsItsRowInTheLaidOutChat() throws Exception {
        // another user's profile, as a search result row opens it; its message button opens the chat
        PersonalActivity.start(RuntimeEnvironment.getApplication(), "2001", "search", 0);
        PersonalActivity profile = Robolectric.buildActivity(PersonalActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        TextView name = profile.findViewById(R.id.dz5);
        await(() -> name.getText().length() > 0);
        profile.findViewById(R.id.cst).performClick();
        ImChatActivity chat = Robolectric.buildActivity(ImChatActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();

        // the follow bar shows, as the user does not follow the peer
        await(() -> chat.findViewById(R.id.a34).isShown());
        ((EditText) chat.findViewById(R.id.a2z)).setText("Hello Anchor");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // the title, the follow button, the list, the input and the send button stand apart, each shown with a size
        Rect title = shownRect(chat.findViewById(R.id.a3h));
        Rect follow = shownRect(chat.findViewById(R.id.a34));
        Rect list = shownRect(chat.findViewById(R.id.a3f));
        Rect input = shownRect(chat.findViewById(R.id.a2z));
        Rect send = shownRect(chat.findViewById(R.id.a2t));
        assertTrue(title.bottom <= follow.top && follow.bottom <= list.top);
        assertTrue(list.bottom <= input.top && list.bottom <= send.top && input.right <= send.left);
        assertEquals("Follow", ((TextView) chat.findViewById(R.id.a34)).getText().toString());

        chat.findViewById(R.id.a2t).performClick();
        await(() -> {
            View row = rowShowing(chat, R.id.a1q, "Hello Anchor");
            return row != null && row.getWidth() > 0 && row.getHeight() > 0
                    && server.store().find("privateMessages", "1") != null;
        });
        assertTrue(Rect.intersects(list, shownRect(rowShowing(chat, R.id.a1q, "Hello Anchor"))));
        JsonObject kept = server.store().find("privateMessages", "1");
        assertEquals("2001", kept.get("receiver").getAsString());
        assertTrue(kept.get("content").getAsString().contains("Hello Anchor"));

        // the follow button follows the peer, and its bar goes
        chat.findViewById(R.id.a34).performClick();
        await(() -> server.store().find("follows", "3001") != null && !chat.findViewById(R.id.a34).isShown());
        assertTrue(server.store().find("follows", "3001").toString().contains("\"2001\""));
    }

    /** The view's place in its window; it must be shown with a size. */
    private static Rect shownRect(View view) {
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void aMessageRecalledByItsSenderIsGoneForTheReceiver() throws Exception {
        // a phone's screen that the user touches is in touch mode
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        ImChatActivity chat = openChat("3002", "Bo");
        send(chat, "Hello Bo");
        await(() -> rowShowing(chat, R.id.a1q, "Hello Bo") != null && MsgManager.getInstance().getMessageById("1") != null
                && MsgManager.getInstance().getMessageById("1").getStatus() == MessageBean.STATUS_SUCCESS);

        // a long press on the sent message's bubble offers the recall
        rowShowing(chat, R.id.a1q, "Hello Bo").performLongClick();
        ViewGroup menu = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        View recall = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            if ("Recall".equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                recall = menu.getChildAt(i);
            }
        }
        assertNotNull(recall);
        recall.performClick();
        await(() -> MsgManager.getInstance().getMessageById("1").getStatus() == MessageBean.STATUS_RECALL);
        assertTrue(server.store().find("privateMessages", "1").get("recalled").getAsBoolean());
        // the sender's row turns into the recall tip
        assertNull(rowShowing(chat, R.id.a1q, "Hello Bo"));
        assertNotNull(rowShowing(chat, R.id.e3d, null));
        chat.finish();

        // the receiver signs in, the push connection brings the message and its recall
        signIn("3002");
        PushInitManager.getInstance().initPush();
        runStartedReceivers(1);
        await(() -> MsgManager.getInstance().getMessageById("1") != null);
        runStartedReceivers(1);
        await(() -> MsgManager.getInstance().getMessageById("1").getStatus() == MessageBean.STATUS_RECALL);
        assertEquals("This message was recalled", MsgManager.getInstance().getMessageById("1").getDesc());
        ImChatActivity received = openChat("3001", "Al");
        await(() -> rowShowing(received, R.id.e3d, null) != null);
        assertNull(rowShowing(received, R.id.zi, "Hello Bo"));
    }

    @Test
    public void aPresetMessageAddedIsKeptAndListedInTheNextChat() throws Exception {
        ImChatActivity chat = openChat("3002", "Bo");
        chat.findViewById(R.id.eq2).performClick();
        Dialog presets = ShadowDialog.getLatestDialog();
        presets.findViewById(R.id.e1h).performClick();
        ((EditText) presets.findViewById(R.id.af4)).setText("See you at nine");
        presets.findViewById(R.id.eeg).performClick();
        await(() -> server.store().find("imPresets", "3001") != null);
        assertEquals("See you at nine", server.store().find("imPresets", "3001")
                .getAsJsonArray("preMes").get(0).getAsJsonObject().get("content").getAsString());
        chat.finish();

        ImChatActivity again = openChat("3002", "Bo");
        androidx.recyclerview.widget.RecyclerView strip = again.findViewById(R.id.d_u);
        // the strip lists the preset before its two fixed entries
        await(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 3);
        assertEquals(3, strip.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, strip.getVisibility());
    }

    @Test
    public void theChatWithAnAnchorWhoIsLiveShowsTheLiveBadgeAndTheirPlayWithCard() throws Exception {
        ImChatActivity chat = openChat("2001", "Anchor A");
        View living = chat.findViewById(R.id.bva);
        View playWith = chat.findViewById(R.id.csm);
        await(() -> {
            playWith.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
            playWith.layout(0, 0, 1080, playWith.getMeasuredHeight());
            return living.getVisibility() == View.VISIBLE && shows(playWith, "Duet singing");
        });
        assertEquals(View.VISIBLE, living.getVisibility());
        assertTrue(shows(playWith, "Duet singing"));
    }

    @Test
    public void aMessageToTheCustomerServiceIsKept() throws Exception {
        ImChatActivity chat = openChat("26398756", "Service");
        send(chat, "My gift did not arrive");
        await(() -> server.store().find("privateMessages", "1") != null);
        JsonObject kept = server.store().find("privateMessages", "1");
        assertEquals("3001", kept.get("sender").getAsString());
        assertEquals("26398756", kept.get("receiver").getAsString());
        assertTrue(kept.get("content").getAsString().contains("My gift did not arrive"));
    }

    @Test
    public void aVoiceToAnAnchorWhoIsNotAFriendIsRefusedAsForFriendsOnly() throws Exception {
        // Anchor A's page, as a search result row opens it; its message button opens the chat
        PersonalActivity.start(RuntimeEnvironment.getApplication(), "2001", "search", 0);
        PersonalActivity profile = Robolectric.buildActivity(PersonalActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        await(() -> ((TextView) profile.findViewById(R.id.dz5)).getText().length() > 0);
        profile.findViewById(R.id.cst).performClick();
        ImChatActivity chat = Robolectric.buildActivity(ImChatActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        // neither follows the other: the voice button says why no voice can be sent
        shownRect(chat.findViewById(R.id.a3_));
        ShadowToast.reset();
        chat.findViewById(R.id.a3_).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Voice messages are only for friends: follow each other to send one",
                ShadowToast.getTextOfLatestToast());
    }

    /* A phone's screen: on Robolectric's default 320x470 one the voice row does not fit in the list under the play-with card. */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void aVoiceHeldInAnchorAsChatIsKeptAndItsRowShownAlsoFromMessages() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the private chats' store opened for the signed-in user, as the app's sign-in does (updateUserData)
        ImApi.getInstance().relogin(true);
        // Anchor A's page, as a search result row opens it; its message button opens the chat
        PersonalActivity.start(RuntimeEnvironment.getApplication(), "2001", "search", 0);
        PersonalActivity profile = Robolectric.buildActivity(PersonalActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        await(() -> ((TextView) profile.findViewById(R.id.dz5)).getText().length() > 0);
        tap(profile.findViewById(R.id.cst));
        ImChatActivity chat = Robolectric.buildActivity(ImChatActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        // friends: the user follows Anchor A with the chat's follow bar; Anchor A's follow back is the test's own call on the stand-in
        tap(chat.findViewById(R.id.a34));
        await(() -> !chat.findViewById(R.id.a34).isShown());
        server.store().put("follows", "2001", JsonParser.parseString("{\"users\":[{\"uid\":\"3001\"}]}").getAsJsonObject());

        // the voice button's panel: a finger holds its talk area until the panel counts two seconds, then lifts
        tap(chat.findViewById(R.id.a3_));
        View talk = shown(chat.findViewById(com.bralefen.im.R.id.Y));
        assertEquals("Hold to talk", ((TextView) chat.findViewById(com.bralefen.im.R.id.X)).getText().toString());
        Rect at = shownRect(talk);
        // the counter and the kept length both read SystemClock, the counter refreshed every 500 ms of real time; frames
        // wait for the test's clock steps, as unpaused Robolectric moves the clock a frame time per frame (some 225 ms
        // per refresh of the counter's progress animation and again at the lift), past the shown second
        ShadowChoreographer.setPaused(true);
        long t = SystemClock.uptimeMillis();
        talk.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        TextView time = chat.findViewById(com.bralefen.im.R.id.W);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return "2s".contentEquals(time.getText());
        });
        talk.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0));

        // the stand-in keeps the voice (once the lift's frame has run, a frame time on), its file not empty;
        // the row shows its length and no failed mark
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            return server.store().find("privateMessages", "1") != null;
        });
        ShadowChoreographer.setPaused(false);
        JsonObject voice = JsonParser.parseString(JsonParser.parseString(server.store().find("privateMessages", "1")
                .get("content").getAsString()).getAsJsonObject().get("url2").getAsString()).getAsJsonObject();
        String file = voice.get("url").getAsString();
        assertTrue(server.store().find("s3objects", file.substring(file.indexOf("/s3/") + 4)).get("size").getAsInt() > 0);
        assertEquals(2, voice.get("duration").getAsInt());
        await(() -> rowShowing(chat, R.id.a0q, "2\u2033") != null);
        assertFalse(((View) rowShowing(chat, R.id.a0q, "2\u2033").getParent()).findViewById(R.id.a0t).isShown());
        chat.finish();

        // Me -> Messages: the conversation's row shows the voice and opens the chat again, its row bound
        tap(ChatSessionListActivityTest.shownText(ChatSessionListActivityTest.messagesShowing("[Voice]"), "Anchor A"));
        // the list's click comes once the row's pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        ImChatActivity again = Robolectric.buildActivity(ImChatActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        await(() -> rowShowing(again, R.id.a0q, "2\u2033") != null);
    }

    private static boolean shows(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return true;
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
}
