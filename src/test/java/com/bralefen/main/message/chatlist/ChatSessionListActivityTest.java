/*
 * Tests the message list page that the Me tab's messages row opens. Each test signs user 3001 in
 * against a StandInServer that knows accounts 3001 and 3002, then opens the list page directly.
 * Chat tests first send a text through ImChatActivity and close it. They then build the list page
 * and poll it with await and shownText until the expected row text is laid out. The other tests
 * drive the top bar's delete mode through the more menu and an EventBus post, or recreate the page
 * to count its fragment container's children.
 */
package com.bralefen.main.message.chatlist;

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
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.event.HasSelectedMsgChangedBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.pickimage.PickImageActivity;
import com.bralefen.imchat.pickimage.PickImageActivityTest;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.newimchat.main.ImChatActivity;
import com.bralefen.profile.me.MeTab;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.views.TopBarView;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The message list page, from the Me tab: its fragment under the top bar, a conversation the user started listed,
 * and the delete-selection mode from the more menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSessionListActivityTest {

    private StandInServer server;

    @After
    public void tearDown() {
        // The album's items sit in a static list, so they outlive a test; clearing it keeps one
        // test's photos out of the next album.
        PickImageActivity.galleryItems.clear();
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // The server is made the app's endpoint first, so the accounts stored next are the ones
        // the app's sign-in and chat calls read.
        server = StandInServer.start().useForApp();
        // Two accounts: 3001 is the signed-in user, and 3002 is the peer that chatWithOwl writes
        // to and whose nickname the list row must show.
        for (String uid : new String[]{"3001", "3002"}) {
            JsonObject account = new JsonObject();
            account.addProperty("uid", uid);
            account.addProperty("token", "token-" + uid);
            account.addProperty("nickname", uid.equals("3002") ? "Night Owl" : "Al");
            server.store().put("accounts", uid, account);
        }
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        // the private chats' store opened for the signed-in user, as the app's sign-in does (updateUserData)
        ImApi.getInstance().relogin(true);
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        // Storage permissions are granted up front so that reading photos in the picture test
        // meets no runtime permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The shown text view in the view's tree with this text and a size, or null. */
    public static View shownText(View view, String text) {
        // A TextView with matching text ends this branch: if it is hidden or has no size, null is
        // returned and the caller goes on to the next sibling. The text argument must not be null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 ? view : null;
        }
        // Depth-first search over the children in order; the first laid-out match wins. For
        // example, with two rows reading "Night Owl", the upper one is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The chat a profile's message button opens, with user 3002, after the user's first message in it. */
    private static ImChatActivity chatWithOwl() {
        AuchorBean peer = new AuchorBean();
        peer.uid = "3002";
        peer.nickname = "Night Owl";
        ImChatActivity chat = Robolectric.buildActivity(ImChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class)
                        .putExtra("mAuchorBean", peer).putExtra("showType", 0)).setup().get();
        // Runs the work that setup posted to the main thread, so the input and send views are
        // ready before text is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) chat.findViewById(R.id.a2z)).setText("Hello Owl");
        chat.findViewById(R.id.a2t).performClick();
        // Lets the send's main-thread work finish before the chat is handed back and, in the
        // tests, closed.
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    /** Me -> Messages, once its list shows text. */
    public static ListView messagesShowing(String text) throws InterruptedException {
        // MeTab.tap gives the Intent that the Me tab's messages row starts, so the page is built
        // from the same extras a user would send.
        ChatSessionListActivity activity = Robolectric.buildActivity(ChatSessionListActivity.class, MeTab.tap(R.id.c8v)).setup().get();
        ListView list = activity.findViewById(com.qihoo.qchatkit.R.id.id_stickynavlayout_innerscrollview);
        // The list fills in the background, so the page is returned only once a row with this text
        // is laid out, or await fails after 15 s.
        await(() -> shownText(list, text) != null);
        return list;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for at most 15000 ms. Each pass sleeps 50 ms and then idles the main looper, so
        // results posted from background loads are delivered. If the condition is already true,
        // there is no sleep.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so a timeout fails the test here and
        // not later with a less clear assertion.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aConversationTheUserStartsIsListedBeforeAnyReply() throws InterruptedException {
        // The chat is closed before the list page is built, so the list loads after the message
        // has been sent.
        chatWithOwl().finish();
        // the conversation's row, naming the other user, with the message sent
        assertNotNull(shownText(messagesShowing("Night Owl"), "Hello Owl"));
    }

    @Test
    public void aPictureSentInChatIsTheConversationsLastMessage() throws InterruptedException {
        // Photos is registered under the media store's authority, so the album's image query reads
        // that provider's rows.
        Robolectric.buildContentProvider(PickImageActivityTest.Photos.class).create(MediaStore.AUTHORITY);
        ARouter.init(RuntimeEnvironment.getApplication());
        // after the text, the emoji button's panel, its picture item: the album; its first photo checked and sent
        ImChatActivity chat = chatWithOwl();
        tap(chat.findViewById(R.id.a38));
        tap(chat.findViewById(R.id.eqz));
        PickImageActivity album = Robolectric.buildActivity(PickImageActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        ListView grid = album.findViewById(com.bralefen.im.R.id.h0);
        // Photos load after setup, so the grid is awaited before its first item's check box is
        // tapped; the tap goes to the box's parent.
        await(() -> grid.getChildCount() > 0);
        tap((View) shown(((ViewGroup) grid.getChildAt(0)).getChildAt(0).findViewById(com.bralefen.im.R.id.gallery_item_check)).getParent());
        tap(album.findViewById(com.bralefen.im.R.id.k));
        // Once the album finishes, the picture has been handed back to the chat, which can then be
        // closed.
        await(album::isFinishing);
        chat.finish();
        // the conversation's row shows the picture as its last message
        assertNull(shownText(messagesShowing("[Picture]"), "Hello Owl"));
    }

    @Test
    public void moreMenuEntersDeleteModeWhichFollowsTheSelectionAndCancels() throws InterruptedException {
        // the signed-in user's Me tab, its messages row
        Intent opened = MeTab.tap(R.id.c8v);
        // Checks that the Me tab's row targets this page before the page is built from that
        // Intent.
        assertEquals(ChatSessionListActivity.class.getName(), opened.getComponent().getClassName());
        ChatSessionListActivity activity = Robolectric.buildActivity(ChatSessionListActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(TrendMessageFragment.TAG));
        TopBarView topBar = activity.findViewById(R.id.dzy);
        assertEquals(activity.getString(R.string.bey), topBar.titleView.getText().toString());

        topBar.moreView.performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The menu's second item enters delete mode. The right text view then shows in place of
        // the more view, disabled because nothing is selected yet.
        menu.findViewById(com.qihoo.qchatkit.R.id.tv_item_2).performClick();
        assertEquals(View.VISIBLE, topBar.rightTextView.getVisibility());
        assertEquals(View.GONE, topBar.moreView.getVisibility());
        assertFalse(topBar.rightTextView.isEnabled());

        // The selection change is posted on the event bus as a row's check would post it. The main
        // looper is idled so a subscriber running on the main thread has handled it before the
        // check.
        EventBusManager.getInstance().getEventBus().post(new HasSelectedMsgChangedBean(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(topBar.rightTextView.isEnabled());

        // In delete mode, back only leaves the mode: the more view returns and the activity does
        // not finish.
        topBar.backView.performClick();
        assertEquals(View.GONE, topBar.rightTextView.getVisibility());
        assertEquals(View.VISIBLE, topBar.moreView.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRecreatedPageShowsItsMessageListOnce() throws InterruptedException {
        ActivityController<ChatSessionListActivity> page = Robolectric.buildActivity(ChatSessionListActivity.class, MeTab.tap(R.id.c8v)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // the page rebuilt from its saved state, as after the system took it down
        page.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) page.get().findViewById(R.id.a3n)).getChildCount());
    }
}
