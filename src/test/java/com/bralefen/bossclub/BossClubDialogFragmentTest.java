package com.bralefen.bossclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bossclub.bean.BossClubIsMemberResultBean;
import com.bralefen.bossclub.main.entity.page.BossClubProomUser;
import com.bralefen.bossclub.wish.bean.BossClubAnchorWishBean;
import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.engine.imageloader.FrescoImageLoader;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** A live room's boss club over the room, as the watch screen opens it: joining it, and its pages for a member. */
@RunWith(RobolectricTestRunner.class)
public class BossClubDialogFragmentTest {

    /** The live room screen (the watch screen in the app): its room 7001 with anchors 2001 (host) and 2002 on the mic. */
    public static class RoomActivity extends FragmentActivity implements IBossClubHelper, BossClubManagerCallback {
        private final BossClubManager manager = BossClubManager.Companion.createManager();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                Field callback = BossClubManager.class.getDeclaredField("callback");
                callback.setAccessible(true);
                callback.set(manager, this);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public BossClubManager getBossClubManager() {
            return manager;
        }

        private static AuchorBean anchor(String uid) {
            AuchorBean bean = new AuchorBean();
            bean.uid = uid;
            return bean;
        }

        private static BossClubProomUser seat(String seat, String uid, String role) {
            BossClubProomUser user = new BossClubProomUser();
            user.setSeat(seat);
            user.setUser(anchor(uid));
            user.setRole(role);
            return user;
        }

        @Override
        public List<AuchorBean> getAnchors() {
            return Arrays.asList(anchor("2001"), anchor("2002"));
        }

        @Override
        public String getRoomId() {
            return "7001";
        }

        @Override
        public List<BossClubProomUser> getProomUsers() {
            return Arrays.asList(seat("0", "2001", "host"), seat("2", "2002", ""));
        }

        @Override
        public long getOwnerId() {
            return -1;
        }

        @Override
        public boolean canSubmitWish(BossClubAnchorWishBean entity) {
            return true;
        }

        @Override
        public void refresh() {
        }

        @Override
        public void onMemberResult(BossClubIsMemberResultBean bean) {
        }
    }

    private StandInServer server;
    private RoomActivity activity;

    @Before
    public void setUp() throws Exception {
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        server = StandInServer.start().useForApp();
        activity = Robolectric.buildActivity(RoomActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private View openClub(String uid) throws InterruptedException {
        PreferenceManagerLite.setString("uid", uid);
        UserUtilsLite.setToken("token-" + uid);
        BossClubDialogFragment.show(activity.getSupportFragmentManager(),
                new BossClubDialogFragment.Companion.BossClubDialogArgs("7001", "Moonlight Hall", "", "1001", false));
        shadowOf(Looper.getMainLooper()).idle();
        View root = ((BossClubDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("BossClubDialogFragment")).requireView();
        until(() -> root.findViewById(com.bralefen.bossclub.R.id.s) != null);
        return root;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aViewerPicksAnAnchorAndJoinsTheClub() throws InterruptedException {
        View root = openClub("3001");
        assertEquals("Moonlight Hall", text(root, com.bralefen.bossclub.R.id.s));
        ViewPager pager = root.findViewById(com.bralefen.bossclub.R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        RecyclerView anchors = root.findViewById(com.bralefen.bossclub.R.id.f);
        until(() -> anchors.getAdapter() != null && anchors.getAdapter().getItemCount() == 2);
        anchors.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        anchors.layout(0, 0, 1080, 400);
        anchors.getChildAt(0).performClick();
        root.findViewById(com.bralefen.bossclub.R.id.n0).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(com.ixvavan.kuaiya.R.id.H1).performClick();

        // joined: the page comes back with the member's bottom bar, and the server took the beans
        until(() -> root.findViewById(com.bralefen.bossclub.R.id.privilege_entrance) != null);
        JsonObject room = server.store().find("bossClubs", "7001");
        assertEquals("2001", room.getAsJsonObject("members").getAsJsonObject("3001").get("anchorUid").getAsString());
        assertEquals(20, server.store().find("wallets", "3001").get("balance").getAsInt());
    }

    @Test
    public void aViewerWithoutEnoughBeansIsRefused() throws InterruptedException {
        View root = openClub("3006");
        RecyclerView anchors = root.findViewById(com.bralefen.bossclub.R.id.f);
        until(() -> anchors.getAdapter() != null && anchors.getAdapter().getItemCount() == 2);
        anchors.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        anchors.layout(0, 0, 1080, 400);
        anchors.getChildAt(1).performClick();
        root.findViewById(com.bralefen.bossclub.R.id.n0).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.ixvavan.kuaiya.R.id.H1).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        until(() -> ShadowDialog.getLatestDialog() != confirm);
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.bralefen.bossclub.privilege.join.NoEnoughDialog);
        assertTrue(!server.store().find("bossClubs", "7001").getAsJsonObject("members").has("3006"));
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        return list;
    }

    @Test
    public void aMemberSeesHisBarAndOpensHisPrivileges() throws InterruptedException {
        View root = openClub("3003");
        until(() -> root.findViewById(com.bralefen.bossclub.R.id.privilege_entrance) != null);
        assertEquals(2, ((ViewPager) root.findViewById(com.bralefen.bossclub.R.id.view_pager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, root.findViewById(com.bralefen.bossclub.R.id.group_chat).getVisibility());
        root.findViewById(com.bralefen.bossclub.R.id.privilege_entrance).performClick();
        until(() -> root.findViewById(com.bralefen.bossclub.R.id.u0) != null
                && ((android.view.ViewGroup) root.findViewById(com.bralefen.bossclub.R.id.u0)).getChildCount() > 3);
        View firstPrivilege = ((android.view.ViewGroup) root.findViewById(com.bralefen.bossclub.R.id.u0)).getChildAt(0);
        assertEquals("Club label", text(firstPrivilege, com.bralefen.bossclub.R.id.tv_name));
    }

    @Test
    public void theAnchorSeesWhoGaveToHisWishAndSetsANewOne() throws InterruptedException {
        ControlDBInfo gifts = new ControlDBInfo();
        gifts.key = "boss_club_author_task_gift_android";
        gifts.value = "[{\"giftId\":\"g2\",\"giftName\":\"Star\",\"giftIcon\":\"\",\"defaultNum\":10,\"minNum\":1,\"maxNum\":99,\"step\":1}]";
        WishItemControlProcessor.INSTANCE.process(gifts);
        View root = openClub("2001");
        until(() -> root.findViewById(com.bralefen.bossclub.R.id.wish_desc) != null
                && "Rose ×99".equals(text(root, com.bralefen.bossclub.R.id.wish_desc)));

        root.findViewById(com.bralefen.bossclub.R.id.wish_contribute).performClick();
        until(() -> root.findViewById(com.bralefen.bossclub.R.id.back_button) != null);
        RecyclerView givers = root.findViewById(com.ixvavan.kuaiya.R.id.d1);
        until(() -> givers.getAdapter() != null && givers.getAdapter().getItemCount() >= 3);
        assertEquals("Gold Fan", text(laidOut(givers).getChildAt(1), com.bralefen.bossclub.R.id.F0));
        root.findViewById(com.bralefen.bossclub.R.id.back_button).performClick();

        until(() -> root.findViewById(com.bralefen.bossclub.R.id.wish_modify) != null);
        root.findViewById(com.bralefen.bossclub.R.id.wish_modify).performClick();
        until(() -> root.findViewById(com.bralefen.bossclub.R.id.wish_item_list) != null);
        RecyclerView items = root.findViewById(com.bralefen.bossclub.R.id.wish_item_list);
        until(() -> items.getAdapter().getItemCount() == 1);
        laidOut(items).getChildAt(0).performClick();
        root.findViewById(com.bralefen.bossclub.R.id.wish_count_plus).performClick();
        root.findViewById(com.bralefen.bossclub.R.id.wish_submit).performClick();
        until(() -> "g2".equals(server.store().find("bossClubs", "7001").getAsJsonObject("wish").get("giftId").getAsString()));
        assertEquals(11, server.store().find("bossClubs", "7001").getAsJsonObject("wish").get("targetNum").getAsInt());
        until(() -> root.findViewById(com.bralefen.bossclub.R.id.wish_desc) != null
                && "Star ×11".equals(text(root, com.bralefen.bossclub.R.id.wish_desc)));
    }

    @Test
    public void theRoomRankListsTheClubsByTheirMonth() throws InterruptedException {
        View root = openClub("3001");
        root.findViewById(com.bralefen.bossclub.R.id.B0).performClick();
        until(() -> root.findViewById(com.bralefen.bossclub.R.id.R1) != null);
        ViewPager pages = root.findViewById(com.bralefen.bossclub.R.id.R1);
        assertEquals(1, pages.getCurrentItem());
        until(() -> pages.findViewById(com.bralefen.bossclub.R.id.rank_index) != null);
        View first = (View) pages.findViewById(com.bralefen.bossclub.R.id.rank_index).getParent();
        assertEquals("Moonlight ...", text(first, com.bralefen.bossclub.R.id.name));
        assertEquals("4200", text(first, com.bralefen.bossclub.R.id.score));
    }

    @Test
    public void theAnchorsBossesAndAMembersJoinedClubsAreListed() throws InterruptedException {
        View root = openClub("2001");
        ((ViewPager) root.findViewById(com.bralefen.bossclub.R.id.view_pager)).setCurrentItem(2);
        until(() -> root.findViewById(com.bralefen.bossclub.R.id.my_boss_list) != null);
        RecyclerView bosses = root.findViewById(com.bralefen.bossclub.R.id.my_boss_list).findViewById(com.ixvavan.kuaiya.R.id.d1);
        until(() -> laidOut(bosses).findViewById(com.bralefen.bossclub.R.id.tv_nickname) != null);
        assertEquals("Gold Fan", text(bosses.getChildAt(0), com.bralefen.bossclub.R.id.tv_nickname));

        PreferenceManagerLite.setString("uid", "3003");
        com.bralefen.bossclub.joined.BossClubJoinedFragment joined = com.bralefen.bossclub.joined.BossClubJoinedFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, joined).commitNow();
        RecyclerView clubs = joined.requireView().findViewById(com.ixvavan.kuaiya.R.id.d1);
        until(() -> laidOut(clubs).findViewById(com.bralefen.bossclub.R.id.club_name) != null);
        assertEquals("Moonlight Hall", text(clubs.getChildAt(0), com.bralefen.bossclub.R.id.club_name));
    }
}
