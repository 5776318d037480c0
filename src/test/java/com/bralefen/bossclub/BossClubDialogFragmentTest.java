/*
 * Drives the boss club dialog end to end under Robolectric. Each test starts a server, seeds party
 * room 7001 in its store and opens the room's watch screen as a chosen user. It then taps the
 * header's club button, works the dialog's views and checks both the screen and the server's
 * stored records. The uid given to openClub decides which page comes up: a viewer who has not
 * joined (3001, 3006), a member (3003) or the room's host (2001). Server answers arrive off the
 * main thread, so every wait pairs a condition with idling the main looper, through until or an
 * explicit polled loop.
 */
package com.bralefen.bossclub;

import static com.bralefen.detail.LiveRoom.hasText;
import static com.bralefen.detail.LiveRoom.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bralefen.base.BaseApplication;
import com.bralefen.bossclub.modifybossclub.ModifyClubActivity;
import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.detail.LiveRoom;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prinono.zego.PlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.server.StandInServer;

/**
 * A party room's boss club, as the room opens it: the room's header light (LivePRoomNew) shows the
 * club over the watch screen; joining it, and its pages for a member and for the room's anchor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BossClubDialogFragmentTest {

    /**
     * Root node of 375 by 200 holding seat views for seats 0 and 2 only, so the listener that
     * openClub adds on seat 1 changes the user list but has no seat view. Written with single
     * quotes, which setUp turns into double quotes before parsing.
     */
    private static final String LAYOUT = "{'name':'root','id':'root','prop':{'layout':{'left':0,'top':0,'width':375,'height':200}},'child':["
            + seat(0) + "," + seat(2) + "]}";

    /** A seat of the room's layout that shows its user's name. */
    private static String seat(int n) {
        // Seat n sits n*100 from the left and 40 down, 100 square, so seat 0 is at 0 and seat 2 at
        // 200. Its empty and audio states are nested views, and both the audio label's text and
        // the seat's seatInfo are bound by 'sync:' paths to the user entry whose seat equals n.
        // That binding is what lets setUp's room show "Anchor B" in the room layout.
        return "{'name':'seatView','id':'seat" + n + "','prop':{'seat':" + n + ",'layout':{'left':" + n * 100 + ",'top':40,'width':100,'height':100},'states':{"
                + "'empty':{'name':'emptyView','id':'empty" + n + "','prop':{'layout':{'left':0,'top':0,'width':100,'height':100}}},"
                + "'audio':{'name':'audioView','id':'audio" + n + "','prop':{'layout':{'left':0,'top':0,'width':100,'height':100}},'child':["
                + "{'name':'label','id':'name" + n + "','data':{'text':'sync:p_user.users[seat=" + n + "].user.nickname'}}]}}},"
                + "'data':{'seatInfo':'sync:p_user.users[seat=" + n + "]'}}";
    }

    private StandInServer server;
    /**
     * Kept so the restore test can drive the activity's lifecycle; activity is then replaced by
     * the rebuilt screen.
     */
    private ActivityController<WatchesListActivity> screen;
    private WatchesListActivity activity;

    @Before
    public void setUp() throws Exception {
        // useForApp points the app's requests at this server, and every test stops it in tearDown.
        server = StandInServer.start().useForApp();
        // party room 7001 of live 1001: its host 2001 on seat 0 and anchor 2002 on seat 2
        JsonObject room = JsonParser.parseString(("{'host':'2001','v':1,'layout':" + LAYOUT
                + ",'room':{'prid':'7001','liveid':'1001','prname':'Moonlight Hall','cover':''},'users':["
                + "{'seat':'0','role':'host','av_flags':3,'link_id':'h1','user':{'uid':'2001','nickname':'Anchor A'}},"
                + "{'seat':'2','role':'','av_flags':3,'link_id':'h2','user':{'uid':'2002','nickname':'Anchor B'}}]}").replace('\'', '"')).getAsJsonObject();
        // Stored under "prooms" with key 7001, the same id as prid and as the room id that
        // openClub passes to LiveRoom.feed.
        server.store().put("prooms", "7001", room);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The user opens the party room from a feed card and taps its header's club light. */
    private View openClub(String uid) throws InterruptedException {
        // Uid and token are set before LiveRoom.open, so the room and its club load for this user.
        PreferenceManagerLite.setString("uid", uid);
        UserUtilsLite.setToken("token-" + uid);
        screen = LiveRoom.open(LiveRoom.feed("1001", "2001", "7001"));
        activity = screen.get();
        PlayView playView = LiveRoom.playView(activity);
        // the room's name and its seated anchors are in
        until(() -> hasText(playView, "Moonlight Hall") && hasText(playView.proomLayout, "Anchor B"));
        // a listener takes seat 1: the seats' list comes again with the change and reaches the room's
        // data centre (the room is bound twice as it opens, and the second binding's data centre
        // gets the list only with its next change)
        synchronized (server.store()) {
            JsonObject room = server.store().find("prooms", "7001");
            room.getAsJsonArray("users").add(JsonParser.parseString(("{'seat':'1','role':'','av_flags':3,'link_id':'h3',"
                    + "'user':{'uid':'3009','nickname':'Listener'}}").replace('\'', '"')));
            // v goes from 1 to 2 alongside the added user, marking the room document as changed.
            room.addProperty("v", 2);
        }
        // Polls for up to 15 seconds until the data centre holds 3 users, the two seated anchors
        // plus the listener. Each pass advances the main looper by 500 ms so delayed main-thread
        // work runs, then sleeps 10 ms for background threads. On timeout the loop just ends and
        // the click below goes ahead.
        long end = System.currentTimeMillis() + 15000;
        while (playView.proomLinkGroup.getDataCenter().getUsers().size() < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(10);
        }
        // b8x is the header's club button; idling right after runs the fragment transaction so
        // findFragmentByTag can find the dialog.
        playView.findViewById(com.ixvavan.kuaiya.R.id.b8x).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View root = ((BossClubDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("BossClubDialogFragment")).requireView();
        // The page's view s appears only once the club content is in; the tests read the room name
        // from it.
        until(() -> root.findViewById(com.bralefen.bossclub.R.id.s) != null);
        return root;
    }

    private static String text(View root, int id) {
        // A missing id gives a NullPointerException here, not a failed assertion.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aViewerPicksAnAnchorAndJoinsTheClub() throws InterruptedException {
        // User 3001 has not joined, so the page offers the join flow.
        View root = openClub("3001");
        assertEquals("Moonlight Hall", text(root, com.bralefen.bossclub.R.id.s));
        ViewPager pager = root.findViewById(com.bralefen.bossclub.R.id.view_pager);
        // Three pages for a user who has not joined; a member sees two, as the member test checks.
        assertEquals(3, pager.getAdapter().getCount());
        RecyclerView anchors = root.findViewById(com.bralefen.bossclub.R.id.f);
        // Two items, one per seated anchor of setUp; the listener added in openClub does not
        // appear.
        until(() -> anchors.getAdapter() != null && anchors.getAdapter().getItemCount() == 2);
        // A RecyclerView has no child views until it is measured and laid out, so it is sized by
        // hand before getChildAt.
        anchors.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        anchors.layout(0, 0, 1080, 400);
        // The first item is the seat 0 anchor, uid 2001, which is why the stored membership names
        // anchorUid 2001.
        anchors.getChildAt(0).performClick();
        root.findViewById(com.bralefen.bossclub.R.id.n0).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // H1 is the confirm button of the dialog that the join button n0 opened.
        confirm.findViewById(com.ixvavan.kuaiya.R.id.H1).performClick();

        // joined: the page comes back with the member's bottom bar, and the server took the beans
        until(() -> root.findViewById(com.bralefen.bossclub.R.id.privilege_entrance) != null);
        JsonObject room = server.store().find("bossClubs", "7001");
        assertEquals("2001", room.getAsJsonObject("members").getAsJsonObject("3001").get("anchorUid").getAsString());
        // The wallet of 3001 must read 20 once the join has been charged.
        assertEquals(20, server.store().find("wallets", "3001").get("balance").getAsInt());
    }

    @Test
    public void aViewerSeesAllFourPrivilegesOfTheClub() throws InterruptedException {
        // Relies on the store already holding club 7001 with a privileges array; a fourth entry at
        // level 12 is added before the dialog loads it.
        server.store().find("bossClubs", "7001").getAsJsonArray("privileges").add(JsonParser.parseString(("{'id':4,'name':'Gift effect',"
                + "'desc':'','icon':'','level':12,'flag':'gift','toast':'','nameColor':'#FF333333','descColor':'#FF999999',"
                + "'backColor':'#FFF5F5F5','iconText':'Lv.12'}").replace('\'', '"')));
        View root = openClub("3001");
        ViewGroup privileges = root.findViewById(com.bralefen.bossclub.R.id.N0);
        until(() -> privileges.getChildCount() > 0);
        ViewGroup row = (ViewGroup) privileges.getChildAt(0);
        // All four privileges sit in the first row, and the added one, at index 3, must be on
        // screen.
        assertEquals(4, row.getChildCount());
        assertTrue(row.getChildAt(3).isShown());
        assertEquals("Gift effect", text(row.getChildAt(3), com.bralefen.bossclub.R.id.privilege_name));
    }

    @Test
    public void aViewerWithoutEnoughBeansIsRefused() throws InterruptedException {
        // User 3006 goes through the same join steps but must be refused.
        View root = openClub("3006");
        RecyclerView anchors = root.findViewById(com.bralefen.bossclub.R.id.f);
        until(() -> anchors.getAdapter() != null && anchors.getAdapter().getItemCount() == 2);
        anchors.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        anchors.layout(0, 0, 1080, 400);
        anchors.getChildAt(1).performClick();
        root.findViewById(com.bralefen.bossclub.R.id.n0).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.ixvavan.kuaiya.R.id.H1).performClick();
        // Taken after the confirm click, so the wait below ends only when a newer dialog has
        // opened.
        Dialog confirm = ShadowDialog.getLatestDialog();
        until(() -> ShadowDialog.getLatestDialog() != confirm);
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.bralefen.bossclub.privilege.join.NoEnoughDialog);
        // A refused join leaves no member entry for 3006 in the stored club.
        assertTrue(!server.store().find("bossClubs", "7001").getAsJsonObject("members").has("3006"));
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // A 1080 by 1800 layout gives the list room for several rows, so getChildAt can reach row
        // 1 and beyond.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        return list;
    }

    @Test
    public void aMemberSeesHisBarAndOpensHisPrivileges() throws InterruptedException {
        // User 3003 is already a member in the stored club, so the member's bottom bar with
        // privilege_entrance comes up without joining.
        View root = openClub("3003");
        until(() -> root.findViewById(com.bralefen.bossclub.R.id.privilege_entrance) != null);
        assertEquals(2, ((ViewPager) root.findViewById(com.bralefen.bossclub.R.id.view_pager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, root.findViewById(com.bralefen.bossclub.R.id.group_chat).getVisibility());
        root.findViewById(com.bralefen.bossclub.R.id.privilege_entrance).performClick();
        // The list u0 counts as loaded once it holds more than three rows.
        until(() -> root.findViewById(com.bralefen.bossclub.R.id.u0) != null
                && ((android.view.ViewGroup) root.findViewById(com.bralefen.bossclub.R.id.u0)).getChildCount() > 3);
        View firstPrivilege = ((android.view.ViewGroup) root.findViewById(com.bralefen.bossclub.R.id.u0)).getChildAt(0);
        assertEquals("Club label", text(firstPrivilege, com.bralefen.bossclub.R.id.tv_name));
    }

    @Test
    public void aMemberBackOnHisPrivilegesAfterTheSystemEndedTheAppSeesThem() throws InterruptedException {
        View root = openClub("3003");
        until(() -> root.findViewById(com.bralefen.bossclub.R.id.privilege_entrance) != null);
        root.findViewById(com.bralefen.bossclub.R.id.privilege_entrance).performClick();
        until(() -> root.findViewById(com.bralefen.bossclub.R.id.u0) != null);
        // the system ends the app in the background; the user comes back to the screen as it was saved
        Bundle saved = new Bundle();
        // Pause, stop, save and destroy stand in for the system ending the app in the background;
        // the bundle keeps the fragment state.
        screen.pause().stop().saveInstanceState(saved).destroy();
        // Rebuilt with the same intent and the saved bundle, so the fragment manager restores the
        // dialog under its tag and its privileges page with it.
        activity = Robolectric.buildActivity(WatchesListActivity.class, activity.getIntent()).setup(saved).get();
        View restored = ((BossClubDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("BossClubDialogFragment")).requireView();
        until(() -> restored.findViewById(com.bralefen.bossclub.R.id.u0) != null
                && ((ViewGroup) restored.findViewById(com.bralefen.bossclub.R.id.u0)).getChildCount() > 3);
        View chat = ((ViewGroup) restored.findViewById(com.bralefen.bossclub.R.id.u0)).getChildAt(1);
        assertEquals("Club chat", text(chat, com.bralefen.bossclub.R.id.tv_name));
        // The chat privilege's status text must come back as it was before the restore.
        assertEquals("申请入群", text(chat, com.bralefen.bossclub.R.id.tv_status_unlock));
    }

    @Test
    public void theAnchorSeesWhoGaveToHisWishAndSetsANewOne() throws InterruptedException {
        // Feeds the processor a one-gift list under the key the wish screen reads, before the room
        // opens, so the modify page lists exactly that gift.
        ControlDBInfo gifts = new ControlDBInfo();
        gifts.key = "boss_club_author_task_gift_android";
        gifts.value = "[{\"giftId\":\"g2\",\"giftName\":\"Star\",\"giftIcon\":\"\",\"defaultNum\":10,\"minNum\":1,\"maxNum\":99,\"step\":1}]";
        WishItemControlProcessor.INSTANCE.process(gifts);
        // Uid 2001 is the room's host, so the page shows the anchor's wish controls.
        View root = openClub("2001");
        until(() -> root.findViewById(com.bralefen.bossclub.R.id.wish_desc) != null
                && "Rose ×99".equals(text(root, com.bralefen.bossclub.R.id.wish_desc)));

        root.findViewById(com.bralefen.bossclub.R.id.wish_contribute).performClick();
        until(() -> root.findViewById(com.bralefen.bossclub.R.id.back_button) != null);
        RecyclerView givers = root.findViewById(com.ixvavan.kuaiya.R.id.d1);
        until(() -> givers.getAdapter() != null && givers.getAdapter().getItemCount() >= 3);
        // Row 1 of the givers list is checked, after layout makes its rows exist.
        assertEquals("Gold Fan", text(laidOut(givers).getChildAt(1), com.bralefen.bossclub.R.id.F0));
        root.findViewById(com.bralefen.bossclub.R.id.back_button).performClick();

        until(() -> root.findViewById(com.bralefen.bossclub.R.id.wish_modify) != null);
        root.findViewById(com.bralefen.bossclub.R.id.wish_modify).performClick();
        until(() -> root.findViewById(com.bralefen.bossclub.R.id.wish_item_list) != null);
        RecyclerView items = root.findViewById(com.bralefen.bossclub.R.id.wish_item_list);
        until(() -> items.getAdapter().getItemCount() == 1);
        // Picking the single gift g2 starts its count at defaultNum 10; one tap on plus adds step
        // 1, giving 11.
        laidOut(items).getChildAt(0).performClick();
        root.findViewById(com.bralefen.bossclub.R.id.wish_count_plus).performClick();
        root.findViewById(com.bralefen.bossclub.R.id.wish_submit).performClick();
        // Submitting writes giftId g2 and targetNum 11 to the stored wish, and the page then shows
        // "Star ×11".
        until(() -> "g2".equals(server.store().find("bossClubs", "7001").getAsJsonObject("wish").get("giftId").getAsString()));
        assertEquals(11, server.store().find("bossClubs", "7001").getAsJsonObject("wish").get("targetNum").getAsInt());
        until(() -> root.findViewById(com.bralefen.bossclub.R.id.wish_desc) != null
                && "Star ×11".equals(text(root, com.bralefen.bossclub.R.id.wish_desc)));
    }

    @Test
    public void theRoomRankListsTheClubsByTheirMonth() throws InterruptedException {
        View root = openClub("3001");
        // B0 opens the room rank, whose pager R1 must start on its second page (index 1).
        root.findViewById(com.bralefen.bossclub.R.id.B0).performClick();
        until(() -> root.findViewById(com.bralefen.bossclub.R.id.R1) != null);
        ViewPager pages = root.findViewById(com.bralefen.bossclub.R.id.R1);
        assertEquals(1, pages.getCurrentItem());
        until(() -> pages.findViewById(com.bralefen.bossclub.R.id.rank_index) != null);
        View first = (View) pages.findViewById(com.bralefen.bossclub.R.id.rank_index).getParent();
        // The club name is shortened on the rank row and ends in "...".
        assertEquals("Moonlight ...", text(first, com.bralefen.bossclub.R.id.name));
        assertEquals("4200", text(first, com.bralefen.bossclub.R.id.score));
    }

    @Test
    public void backFromTheRoomRankShowsTheClubPageAgain() throws InterruptedException {
        View root = openClub("3001");
        root.findViewById(com.bralefen.bossclub.R.id.B0).performClick();
        until(() -> root.findViewById(com.bralefen.bossclub.R.id.R1) != null);
        // The top bar's left button leaves the rank; the club page must be visible again with its
        // loading view gone.
        root.findViewById(com.ixvavan.kuaiya.R.id.top_bar_left_btn).performClick();
        until(() -> root.findViewById(com.bralefen.bossclub.R.id.content_container) != null);
        assertEquals(View.VISIBLE, root.findViewById(com.bralefen.bossclub.R.id.content_container).getVisibility());
        assertEquals(View.GONE, root.findViewById(com.bralefen.bossclub.R.id.loading_view).getVisibility());
    }

    @Test
    public void theRoomsAnchorRenamesTheClub() throws InterruptedException {
        View root = openClub("2001");
        // The rename button Q must become visible for the host before it is clicked.
        until(() -> root.findViewById(com.bralefen.bossclub.R.id.Q) != null
                && root.findViewById(com.bralefen.bossclub.R.id.Q).getVisibility() == View.VISIBLE);
        root.findViewById(com.bralefen.bossclub.R.id.Q).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModifyClubActivity.class.getName(), started.getComponent().getClassName());
        // The started activity is built from the captured intent, since Robolectric only records
        // starts.
        ModifyClubActivity screen = Robolectric.buildActivity(ModifyClubActivity.class, started).setup().get();
        // The form is the first child of the content view: field at index 0, submit at index 1.
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Moon Bosses");
        form.getChildAt(1).performClick();
        // The screen finishes once the rename is saved; the server's clubName and the result extra
        // club_name must then both hold the new name.
        until(screen::isFinishing);
        assertEquals("Moon Bosses", server.store().find("bossClubs", "7001").get("clubName").getAsString());
        assertEquals("Moon Bosses", shadowOf(screen).getResultIntent().getStringExtra("club_name"));
    }
}
