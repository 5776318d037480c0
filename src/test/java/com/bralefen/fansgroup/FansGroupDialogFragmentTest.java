package com.bralefen.fansgroup;

import static com.bralefen.live.PrepareLiveActivityTest.shown;
import static com.bralefen.live.PrepareLiveActivityTest.tap;
import static com.bralefen.fansgroup.mygroup.PersonalFansGroupActivityTest.onScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.bralefen.base.BaseApplication;
import com.bralefen.detail.LiveRoom;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.detail.WatchesListActivityTest;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonParser;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.server.StandInServer;

/** The fans group sheet of a live room's host, opened from the host bar's fans group icon. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FansGroupDialogFragmentTest {

    private StandInServer server;
    /** The live room of the sheet last opened. */
    private ActivityController<WatchesListActivity> room;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The sheet's root, opened by a tap on the host bar's fans group icon of live 1001 (anchor 2001), as viewer uid. */
    private View openFansGroup(String uid) throws Exception {
        PreferenceManagerLite.setString("uid", uid);
        UserUtilsLite.setToken("token-" + uid);
        server.store().put("follows", uid, JsonParser.parseString("{\"users\":[{\"uid\":\"2001\"}]}").getAsJsonObject());
        room = LiveRoom.open(LiveRoom.feed("1001", "2001", null));
        tap(LiveRoom.playView(room.get()).hostFocusView.findViewById(R.id.dsa));
        return sheet(room.get());
    }

    /** The root of the fans group sheet the room shows. */
    private static View sheet(WatchesListActivity activity) throws InterruptedException {
        DialogFragment[] sheet = new DialogFragment[1];
        LiveRoom.until(() -> (sheet[0] = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(FansGroupDialogFragment.TAG)) != null && sheet[0].getDialog() != null);
        return sheet[0].getDialog().getWindow().getDecorView();
    }

    /** The sheet's tab views. */
    private static ViewGroup tabs(View root) {
        return (ViewGroup) ((ViewGroup) root.findViewById(com.bralefen.fansgroup.R.id.Z1)).getChildAt(0);
    }

    /** Taps the tab until its page is selected, as a user taps again when a reload of the sheet replaced the tabs under the finger. */
    public static void selectTab(View root, int index) throws InterruptedException {
        ViewPager pager = root.findViewById(com.bralefen.fansgroup.R.id.E2);
        LiveRoom.until(() -> {
            if (pager.getCurrentItem() != index) {
                tap(tabs(root).getChildAt(index));
            }
            return pager.getCurrentItem() == index;
        });
    }

    /** The sheet opened as uid, its target tab tapped and its tasks listed. */
    private View openTargetTab(String uid) throws Exception {
        return toTargetTab(openFansGroup(uid));
    }

    private View toTargetTab(View root) throws Exception {
        ViewGroup tabs = tabs(root);
        LiveRoom.until(() -> tabs.getChildCount() == 3 && LiveRoom.hasText(tabs.getChildAt(0), "\u56e2\u76ee\u6807"));
        selectTab(root, 0);
        LiveRoom.until(() -> taskRow(root, "Join the fans group") != null);
        // the pager scrolls to the tab as the screen draws its frames
        Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        int[] at = new int[2];
        LiveRoom.until(() -> {
            root.draw(screen);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            joinButton(root).getLocationInWindow(at);
            return at[0] >= 0 && at[0] < root.getWidth();
        });
        return root;
    }

    /** The join task's button. */
    private static TextView joinButton(View root) {
        return taskRow(root, "Join the fans group").findViewById(com.bralefen.fansgroup.R.id.task_btn);
    }

    /** The shown task row whose description is desc. */
    private static View taskRow(View v, String desc) {
        View text = WatchesListActivityTest.find(v, desc);
        return text == null ? null : (View) text.getParent();
    }

    @Test
    public void theTargetTabListsItsTasks() throws Exception {
        server.store().put("receivedGifts", "1001", JsonParser.parseString(
                "{\"gifts\":[{\"sender\":\"2002\",\"receiver\":\"2001\",\"giftid\":\"101\"}]}").getAsJsonObject());
        View root = openTargetTab("3006");
        assertEquals(0, ((ViewPager) root.findViewById(com.bralefen.fansgroup.R.id.E2)).getCurrentItem());

        // Anchor B gave the host a gift; the viewer may join
        assertEquals("Today's target: 0/3 done", shown((TextView) root.findViewById(com.bralefen.fansgroup.R.id.title_desc)).getText().toString());
        assertEquals("Anchor B", ((TextView) root.findViewById(com.bralefen.fansgroup.R.id.title_names)).getText().toString());
        TextView join = shown(joinButton(root));
        assertEquals("Join", join.getText().toString());
        assertTrue(join.isEnabled());
    }

    /**
     * The join task's Join joins for the club's price (the bottom bar shows it): a viewer short of it is
     * offered the recharge, as the gift panel offers it; once recharged the viewer joins and is shown as a member.
     */
    @Test
    public void theJoinTaskJoinsForThePriceOrOffersTheRecharge() throws Exception {
        server.store().put("wallets", "3006", JsonParser.parseString("{\"balance\":5}").getAsJsonObject());
        View root = openTargetTab("3006");
        shown(WatchesListActivityTest.find(root.findViewById(com.bralefen.fansgroup.R.id.O), "Join: 10 beans / 30 days"));
        tap(joinButton(root));
        LiveRoom.until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialogNew);
        tap(((CustomDialogNew) ShadowDialog.getLatestDialog()).confirmButton);
        assertEquals("com.bralefen.payment.PaymentDialogActivity", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(5, server.store().find("wallets", "3006").get("balance").getAsLong());

        server.store().put("wallets", "3006", JsonParser.parseString("{\"balance\":25}").getAsJsonObject());
        tap(joinButton(root));
        LiveRoom.until(() -> taskRow(root, "Join the fans group") != null && "Joined".contentEquals(joinButton(root).getText()));
        assertFalse(joinButton(root).isEnabled());
        assertEquals(15, server.store().find("wallets", "3006").get("balance").getAsLong());
        assertTrue(server.store().find("fansClubs", "2001").getAsJsonObject("members").has("3006"));
        LiveRoom.until(() -> WatchesListActivityTest.find(root.findViewById(com.bralefen.fansgroup.R.id.O), "Quit") != null);
        shown(WatchesListActivityTest.find(root.findViewById(com.bralefen.fansgroup.R.id.O), "Quit"));
    }

    /** The VIP tab lists the club's seats, one held by a member and the open ones. */
    @Test
    public void theVipTabShowsTheSeats() throws Exception {
        View root = openFansGroup("3006");
        ViewGroup tabs = tabs(root);
        LiveRoom.until(() -> tabs.getChildCount() == 3 && LiveRoom.hasText(tabs.getChildAt(2), "VIP"));
        selectTab(root, 2);
        onScreen(root, "Lead Singer  Big Spender");
        onScreen(root, "Harmony (open)");
        onScreen(root, "Chorus (open)");
    }

    /** The room left with the sheet open, its process let go and the room restored from its saved state: the sheet shows its tabs again. */
    @Test
    public void theRestoredRoomShowsTheSheetAgain() throws Exception {
        View before = openFansGroup("3006");
        LiveRoom.until(() -> tabs(before).getChildCount() == 3);
        Bundle saved = new Bundle();
        room.pause().saveInstanceState(saved).stop();

        View root = sheet(Robolectric.buildActivity(WatchesListActivity.class, room.getIntent()).setup(saved).get());
        LiveRoom.until(() -> root.findViewById(com.bralefen.fansgroup.R.id.Z1) != null && tabs(root).getChildCount() == 3
                && LiveRoom.hasText(tabs(root).getChildAt(2), "VIP"));
        shown(tabs(root).getChildAt(2));
    }

    /** The sheet opens on its Members tab; once the viewer joins (on the target tab), it lists the viewer too. */
    @Test
    public void theMembersTabListsTheMembersAndTheViewerOnceJoined() throws Exception {
        server.store().put("accounts", "+8613800003006", JsonParser.parseString("{\"uid\":\"3006\",\"nickname\":\"Dee\"}").getAsJsonObject());
        server.store().put("wallets", "3006", JsonParser.parseString("{\"balance\":25}").getAsJsonObject());
        View root = openFansGroup("3006");
        ViewPager pager = root.findViewById(com.bralefen.fansgroup.R.id.E2);
        LiveRoom.until(() -> tabs(root).getChildCount() == 3 && LiveRoom.hasText(tabs(root).getChildAt(1), "Members (1)")
                && WatchesListActivityTest.find(pager, "Big Spender") != null);
        assertEquals(1, pager.getCurrentItem());

        tap(joinButton(toTargetTab(root)));
        LiveRoom.until(() -> tabs(root).getChildCount() == 3 && LiveRoom.hasText(tabs(root).getChildAt(1), "Members (2)"));
        selectTab(root, 1);
        LiveRoom.until(() -> WatchesListActivityTest.find(pager, "Dee") != null);
        assertEquals(1, pager.getCurrentItem());
        shown(WatchesListActivityTest.find(pager, "Big Spender"));
    }

    /** A member's card offers the group chat (a join request); Quit on the bar leaves the club and the bar offers Join again. */
    @Test
    public void aMemberIsOfferedTheGroupChatAndQuits() throws Exception {
        View root = openTargetTab("3001");
        TextView chat = shown((TextView) root.findViewById(com.bralefen.fansgroup.R.id.Q));
        assertTrue(chat.isEnabled());
        tap(chat);
        LiveRoom.until(() -> server.store().find("chatJoinRequests", "802-3001") != null);

        View bar = root.findViewById(com.bralefen.fansgroup.R.id.O);
        LiveRoom.until(() -> WatchesListActivityTest.find(bar, "Quit") != null);
        tap(WatchesListActivityTest.find(bar, "Quit"));
        LiveRoom.until(() -> WatchesListActivityTest.find(bar, "Join: 10 beans / 30 days") != null);
        assertEquals("You left the fans group Song Lovers", ShadowToast.getTextOfLatestToast());
        assertFalse(server.store().find("fansClubs", "2001").getAsJsonObject("members").has("3001"));
        assertFalse(chat.isShown());
    }

    /** Quit by a viewer who is no member any more (dropped since the sheet opened) is refused, and the sheet says so. */
    @Test
    public void quitByNoMemberIsRefusedAndShown() throws Exception {
        View root = openTargetTab("3001");
        View bar = root.findViewById(com.bralefen.fansgroup.R.id.O);
        LiveRoom.until(() -> WatchesListActivityTest.find(bar, "Quit") != null);
        server.store().find("fansClubs", "2001").getAsJsonObject("members").remove("3001");
        tap(WatchesListActivityTest.find(bar, "Quit"));
        LiveRoom.until(() -> "You are not a member of this fans group".equals(ShadowToast.getTextOfLatestToast()));
    }
}
