package com.bralefen.profile.ta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.blacklist.BlackManager;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.main.MainActivity;
import com.bralefen.main.MainTabView;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.me.FansActivity;
import com.bralefen.me.FocusActivity;
import com.bralefen.me.ModifyUserActivity;
import com.bralefen.profile.me.MeTab;
import com.bralefen.profile.me.PersonalHeaderInfoView;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.me.ActivityPhotoSourceChoose;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import standin.server.StandInServer;

/**
 * Another user's profile: name and follow state from the server; the avatar opens the big picture; the
 * more menu of its bar blocks the user, which the server keeps; opened from a search result, its bottom bar
 * shows the message and follow buttons, and a tap on the follow button follows the user; dragging its page up
 * slides the header away until the tabs stick under the top bar. Following and Fans, in the header and on the
 * info page, open the user's lists (the fans list holds who followed); opened again it reads Following and its
 * fans group card counts the club's members. Copy ID copies the user's id.
 * One's own profile, from the Me tab: its bar's edit icon opens the profile editor; a picture picked for
 * its avatar is uploaded, kept by the server, and saved as the account's avatar. An author the server knows no shop of
 * has no shop button. The group row's Join asks to join the host's fans chat, which waits for the host.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

    private StandInServer server;
    private final List<ActivityController<PersonalActivity>> pages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        // the fresh server blocks no one: forget a block an earlier test made
        BlackManager.getInstance().clear();
    }

    @After
    public void tearDown() {
        // closed, so they no longer hear the event bus in later tests
        for (ActivityController<PersonalActivity> page : pages) {
            page.pause().stop().destroy();
        }
        server.stop();
    }

    private PersonalActivity open(Intent intent) {
        ActivityController<PersonalActivity> page = Robolectric.buildActivity(PersonalActivity.class, intent).setup();
        pages.add(page);
        return page.get();
    }

    @Test
    public void showsTheUserAndTheAvatarOpensTheBigPicture() throws InterruptedException {
        Intent intent = new Intent().putExtra("userid", "2001").putExtra("from", "fans");
        PersonalActivity activity = open(intent);
        TextView name = activity.findViewById(R.id.dz5);
        long end = System.currentTimeMillis() + 15000;
        while (name.getText().length() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Anchor A", name.getText().toString());
        assertEquals("Follow", ((TextView) activity.findViewById(R.id.apm)).getText().toString());

        PersonalHeaderInfoView header = activity.findViewById(R.id.c2f);
        header.getAvatarView().performClick();
        assertEquals(PersonalBigAvatarActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownProfileFromTheMeTabEditsTheProfile() throws InterruptedException {
        Intent opened = MeTab.tap(R.id.c8u);
        assertEquals("My page", MeTab.label(R.id.c8u));
        assertEquals("3001", opened.getStringExtra("userid"));
        PersonalActivity activity = open(opened);
        View edit = activity.findViewById(R.id.e00);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        assertEquals(ModifyUserActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The view under root showing this text, or null. */
    private static TextView text(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void myPageListsTheUsersOwnPost() throws InterruptedException {
        // Anchor A, signed in (the server holds the session: to an unknown token it answers 1104, on which
        // the app restarts its main screen signed out), with the post the server holds for the user
        JsonObject session = new JsonObject();
        session.addProperty("uid", "2001");
        server.store().put("sessions", "token-2001", session);
        PreferenceManagerLite.setString("uid", "2001");
        UserUtilsLite.setToken("token-2001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrepareLiveActivityTest.tap(((ViewGroup) main.findViewById(R.id.bmt)).getChildAt(MainTabView.TAB_ME));
        PrepareLiveActivityTest.tap(main.findViewById(R.id.c8u));
        PersonalActivity activity = open(shadowOf(main).getNextStartedActivity());
        PrepareLiveActivityTest.tap(text(activity.findViewById(R.id.auo), activity.getString(R.string.bv7)));
        TextView row = null;
        long end = System.currentTimeMillis() + 15000;
        while (row == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            row = text(activity.findViewById(R.id.aur), "Evening song clip");
            Thread.sleep(10);
        }
        PrepareLiveActivityTest.shown(row);
    }

    @Test
    public void ownAvatarPickedIsUploadedAndSaved() throws Exception {
        // the signed-in account, as signing in stores it
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3001");
        account.addProperty("nickname", "Me");
        account.addProperty("token", "token-3001");
        server.store().put("accounts", "+8613800003001", account);
        PersonalActivity activity = open(MeTab.tap(R.id.c8u));
        PersonalHeaderInfoView header = activity.findViewById(R.id.c2f);
        header.getAvatarView().performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActivityPhotoSourceChoose.class.getName(), pick.intent.getComponent().getClassName());

        // the cropped picture the chooser hands back
        File picture = File.createTempFile("avatar", ".jpg");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] bytes = jpeg.size() > 0 ? jpeg.toByteArray() : new byte[]{1, 2, 3};
        Files.write(picture.toPath(), bytes);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("file", picture.getPath()));

        long end = System.currentTimeMillis() + 15000;
        while (account.get("avatar") == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        String url = account.get("avatar").getAsString();
        String prefix = server.baseUrl() + "/s3/";
        assertTrue(url, url.startsWith(prefix + "avatar/3001/"));
        JsonObject kept = server.store().find("s3objects", url.substring(prefix.length()));
        assertArrayEquals(bytes, Base64.getDecoder().decode(kept.get("data").getAsString()));
    }

    @Test
    public void anAuthorWithoutAShopHasNoShopButton() throws InterruptedException {
        Intent intent = new Intent().putExtra("userid", "2001").putExtra("from", "fans");
        PersonalActivity activity = open(intent);
        View shop = activity.findViewById(R.id.ayl);
        long end = System.currentTimeMillis() + 15000;
        while (shop.getVisibility() != View.GONE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.GONE, shop.getVisibility());
    }

    /** Anchor A's profile as a search result row opens it, once the text view loaded shows the user. */
    private PersonalActivity openFromSearch(int loaded) throws InterruptedException {
        PersonalActivity.start(RuntimeEnvironment.getApplication(), "2001", "search", 0);
        PersonalActivity activity = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // the pages (and their views) are made once the user's data has come in and the page shows
        TextView text = activity.findViewById(loaded);
        long end = System.currentTimeMillis() + 15000;
        while ((text == null || text.getText().length() == 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            text = activity.findViewById(loaded);
        }
        return activity;
    }

    @Test
    public void followsTheUserWithTheShownButton() throws InterruptedException {
        PersonalActivity activity = openFromSearch(R.id.dz5);
        PrepareLiveActivityTest.shown(activity.findViewById(R.id.cst));
        // a finger on the follow button's middle, through the window, as the user taps it
        PrepareLiveActivityTest.tap(activity.findViewById(R.id.apn));
        TextView label = activity.findViewById(R.id.apm);
        long end = System.currentTimeMillis() + 15000;
        while (!"Following".contentEquals(label.getText()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Following", label.getText().toString());
        assertEquals("Followed", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().find("follows", "3001").get("users").toString().contains("\"uid\":\"2001\""));
    }

    /* A phone's screen: on Robolectric's 320x470 one the host's header, with his tags, leaves the group row under the bottom bar. */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void theGroupRowsJoinAsksToJoinTheHostsFansChat() throws InterruptedException {
        // a phone's screen that the user touches is in touch mode (the tag row's scroll takes no focus, the page stays at its top)
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        PersonalActivity activity = openFromSearch(R.id.cof);
        View row = activity.findViewById(R.id.azx);
        PrepareLiveActivityTest.tap(row);
        TextView title = row.findViewById(R.id.ckn);
        long end = System.currentTimeMillis() + 15000;
        while (!"Applied".contentEquals(title.getText()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Applied", title.getText().toString());
        assertEquals("Request sent, waiting for approval", ShadowToast.getTextOfLatestToast());
        // the request waits for Anchor A, the owner of the fans chat
        assertEquals(0, server.store().find("chatJoinRequests", "802-3001").get("status").getAsInt());
    }

    @Test
    public void draggingThePageUpCollapsesTheHeaderAndTheTabsStickUnderTheBar() throws InterruptedException {
        PersonalActivity activity = openFromSearch(R.id.cof);
        TextView nickname = activity.findViewById(R.id.cof);
        assertEquals("Anchor A", nickname.getText().toString());
        int[] content = new int[2];
        activity.findViewById(R.id.cvm).getLocationInWindow(content);
        int[] page = new int[2];
        activity.findViewById(R.id.aur).getLocationInWindow(page);
        int[] bar = new int[2];
        activity.findViewById(R.id.kc).getLocationInWindow(bar);
        assertTrue(page[1] > content[1]);

        dragUp(activity, (page[1] + bar[1]) / 2f, content[1]);

        int[] tabs = new int[2];
        activity.findViewById(R.id.auo).getLocationInWindow(tabs);
        assertEquals(content[1], tabs[1]);
        int[] at = new int[2];
        nickname.getLocationInWindow(at);
        assertTrue(nickname.isShown() && nickname.getHeight() > 0 && at[1] < bar[1]);
    }

    /** A finger drags the page's shown part up from y to y to, through the window. */
    private static void dragUp(PersonalActivity activity, float from, float to) {
        View window = activity.getWindow().getDecorView();
        float x = window.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, x, from - Math.min(i, 10) * (from - to) / 10f, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page dragged up from just above the bottom bar to the content's top: the header slides away. */
    private static void dragUnderTheBar(PersonalActivity activity) {
        int[] content = new int[2];
        activity.findViewById(R.id.cvm).getLocationInWindow(content);
        int[] bar = new int[2];
        activity.findViewById(R.id.kc).getLocationInWindow(bar);
        dragUp(activity, bar[1] - 10, content[1]);
    }

    /** The list the tap on the shown view opens: its screen, for the user's uid. */
    private static Intent opens(PersonalActivity activity, int view, Class<?> list) {
        PrepareLiveActivityTest.tap(activity.findViewById(view));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(list.getName(), started.getComponent().getClassName());
        assertEquals("2001", started.getStringExtra("uid"));
        return started;
    }

    @Test
    public void followingAndFansOpenTheirListsAndTheFansListHoldsTheFollower() throws InterruptedException {
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3001");
        account.addProperty("nickname", "Me");
        server.store().put("accounts", "+8613800003001", account);
        PersonalActivity first = openFromSearch(R.id.dz5);
        PrepareLiveActivityTest.tap(first.findViewById(R.id.apn));
        long end = System.currentTimeMillis() + 15000;
        while (!"Following".contentEquals(((TextView) first.findViewById(R.id.apm)).getText()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // opened again: it reads Following; the header's counts, the fans one as the server counts it
        PersonalActivity activity = openFromSearch(R.id.dz5);
        assertEquals("Following", ((TextView) activity.findViewById(R.id.apm)).getText().toString());
        opens(activity, R.id.b4q, FocusActivity.class);
        FansActivity fans = Robolectric.buildActivity(FansActivity.class, opens(activity, R.id.b4p, FansActivity.class)).setup().get();
        ListView list = fans.findViewById(R.id.bv0);
        TextView row = null;
        end = System.currentTimeMillis() + 15000;
        while (row == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.eaw);
                row = name != null && "Me".contentEquals(name.getText()) ? name : row;
            }
            Thread.sleep(10);
        }
        PrepareLiveActivityTest.shown(row);
        fans.finish();

        // the info page's buttons, once the page is dragged up under the bar
        dragUnderTheBar(activity);
        opens(activity, R.id.cv0, FocusActivity.class);
        opens(activity, R.id.cux, FansActivity.class);
        // the fans group card counts the members of the user's club (the signed-in user among them)
        TextView members = null;
        end = System.currentTimeMillis() + 15000;
        while (members == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            members = text(activity.findViewById(R.id.an5), "Members (1)");
            Thread.sleep(10);
        }
        PrepareLiveActivityTest.shown(members);
    }

    @Test
    public void theLiveEntryOfAUserOnAirOpensTheirRoom() throws InterruptedException {
        // Anchor A is live in room 1001
        PersonalActivity activity = openFromSearch(R.id.cof);
        dragUnderTheBar(activity);
        PrepareLiveActivityTest.tap(activity.findViewById(R.id.cb5));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the tap opens no room", started);
        assertEquals(ActivityJumpCenter.class.getName(), started.getComponent().getClassName());
        assertEquals("1001", started.getStringExtra("playtid"));
    }

    @Test
    public void copyIdCopiesTheUsersIdFromTheHeaderAndTheInfoPage() throws InterruptedException {
        PersonalActivity activity = openFromSearch(R.id.cof);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        PrepareLiveActivityTest.tap(activity.findViewById(R.id.e47));
        assertEquals("2001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        clipboard.setPrimaryClip(ClipData.newPlainText("", "-"));
        dragUnderTheBar(activity);
        PrepareLiveActivityTest.tap(activity.findViewById(R.id.cva));
        assertEquals("2001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blockingTheUserFromTheMoreMenuIsKeptByTheServer() throws InterruptedException {
        PersonalActivity.launch(RuntimeEnvironment.getApplication(), "2001", "fans", 0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PersonalActivity activity = open(opened);
        TextView name = activity.findViewById(R.id.dz5);
        long end = System.currentTimeMillis() + 15000;
        while (name.getText().length() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        activity.findViewById(R.id.e04).performClick();
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) menu.getContentView();
        View block = items.getChildAt(items.getChildCount() - 1);
        assertEquals(activity.getString(R.string.personal_more_block), ((TextView) block).getText().toString());
        block.performClick();
        ((CustomDialogNew) ShadowDialog.getLatestDialog()).okButton.performClick();

        end = System.currentTimeMillis() + 15000;
        while (server.store().find("blacklists", "3001") == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("[\"2001\"]", server.store().find("blacklists", "3001").get("list").toString());
        end = System.currentTimeMillis() + 15000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Added to your blacklist", ShadowToast.getTextOfLatestToast());
    }
}
